/*
 * Drives the search timeline screen end to end under Robolectric. Each test reaches a camera's
 * calendar, taps a marked day and waits for the loading dialog to close. It then reads, by
 * reflection, the spans the timeline view holds, and checks the intent that the single player or
 * the event list opens with. The helpers keep no state of their own; they act on whatever screen
 * Host reports on top, and tearDown stops the Fixture after every test. The tests cover dragging
 * the dial's arrow, searching by event type within an end time, choosing an overlap track, the
 * repeated hour on a daylight-saving end day, months and days without recordings, and pixel-to-dip
 * rounding.
 */
package com.garmelin.ssm.search;

import static com.garmelin.ssm.Fixture.calendar;
import static com.garmelin.ssm.Fixture.dialog;
import static com.garmelin.ssm.Fixture.ok;
import static com.garmelin.ssm.Fixture.string;
import static com.garmelin.ssm.Fixture.tapRow;
import static com.garmelin.ssm.Fixture.until;
import static com.garmelin.ssm.search.SearchCalendarTest.tapDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.util.Tools;
import com.samsung.techwin.ssm.information.TIMELINE;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;

/** Jobs 29 and 30: a start time on the day's timeline, events by type, up to the player's hand-over. */
@RunWith(RobolectricTestRunner.class)
public class SearchTimeLineTest {

    /**
     * The ten spans expected for a recorded day, in the exact form spans() builds, with no span
     * between 19:59:59 and 21:00:00. The same string is expected again for the previous day after
     * LastDay.
     */
    private static final String DAY = "00:00:00-07:59:59 08:00:00-08:14:59 08:15:00-11:59:59 12:00:00-12:04:59 "
            + "12:05:00-17:59:59 18:00:00-18:09:59 18:10:00-19:59:59 21:00:00-21:04:59 21:05:00-21:09:59 21:10:00-23:59:59";

    @After
    public void tearDown() {
        // JUnit runs this after every test, a failing one included.
        Fixture.stop();
    }

    /** Opens the camera's timeline of the given day and waits until it loaded. */
    private static SearchTimeLineActivity timeline(LocalDate day, String... rows) throws Exception {
        // The rows are the names calendar() is given to reach the camera's calendar.
        calendar(rows);
        // Steps back one month per pass. For a day in October 2025 seen in January 2026,
        // MONTHS.between gives 3, so three LastMonth clicks follow. A day in the current month
        // gives 0 and no click.
        for (long n = ChronoUnit.MONTHS.between(YearMonth.from(day), YearMonth.now()); n > 0; n--) {
            Host.top().findViewById(R.id.LastMonth_Button).performClick();
            Host.settle(200);
        }
        // Waits for the day's mark before tapping it, so the tap lands on a day the calendar has
        // already loaded as recorded.
        until(() -> SearchCalendarTest.marked().contains(day.getDayOfMonth()));
        tapDay(day.getDayOfMonth());
        SearchTimeLineActivity screen = Host.waitFor(SearchTimeLineActivity.class, 5000);
        // Loaded means a dialog has appeared and is no longer showing. The non-null check keeps
        // the wait from passing before any dialog has opened.
        until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** The spans the timeline view holds and draws, as start-end clock times. */
    private static String spans() {
        // mTimeList is the private array that the view draws from, read here by reflection.
        TIMELINE[] list = ReflectionHelpers.getField(Host.top().findViewById(R.id.view01), "mTimeList");
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss");
        List<String> out = new ArrayList<>();
        for (TIMELINE t : list) {
            // Each span becomes "HH:mm:ss-HH:mm:ss" in the JVM's default zone, and the spans are
            // joined with single spaces so the result compares directly with DAY.
            out.add(clock.format(t.getStartTime().getTime()) + "-" + clock.format(t.getEndTime().getTime()));
        }
        return String.join(" ", out);
    }

    private static Button button(int id) {
        return Host.top().findViewById(id);
    }

    /** Taps Play, gives the intent the player opened with, and goes back to the timeline. */
    private static Intent play() {
        button(R.id.Play_Button).performClick();
        // The intent is taken while the player is on top. Going back and waiting for the timeline
        // leaves the screen ready for the caller's next step.
        Intent intent = Host.waitFor(SearchSinglePlayerActivity.class, 10000).getIntent();
        Host.back();
        Host.waitFor(SearchTimeLineActivity.class, 10000);
        return intent;
    }

    private static String time(LocalDate day, String clock) {
        // Builds the stamp that the player's StartTime and EndTime extras carry: day 2025-10-26
        // and "023000" give "20251026T023000".
        return day.toString().replace("-", "") + "T" + clock;
    }

    private static String format(int hour, int minute) {
        // Formats in the locale's short time style, as the buttons show it. The date 2000-01-01 is
        // fixed because only the time part is printed.
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new GregorianCalendar(2000, 0, 1, hour, minute).getTime());
    }

    private static void pickTime(int id, int hour, int minute) {
        button(id).performClick();
        ((TimePickerDialog) dialog()).updateTime(hour, minute);
        ok();
    }

    private static void choose(int item) {
        ListView list = dialog().getListView();
        // The position is also passed as the row id.
        list.performItemClick(list.getChildAt(item), item, item);
    }

    /** Ticks the given item of the event types and confirms. */
    private static void searchEvents(int item) {
        // The event-type list opens as a dialog. In these tests item 1 selects motion, so the
        // start then moves to 08:00.
        button(R.id.Event_Button).performClick();
        choose(item);
        ok();
    }

    private static void drag(ViewGroup frame, float... xy) {
        // Every event shares one down time and takes the array index as its offset, so the times
        // rise in order. The first pair is ACTION_DOWN, the last is ACTION_UP and the others are
        // ACTION_MOVE, so at least two pairs are needed for an ACTION_UP to be sent.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            frame.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, xy[i], xy[i + 1], 0));
        }
    }

    @Test
    public void timelineDrawsDaySpansAndPlayHandsOverStartAndEnd() throws Exception {
        LocalDate today = LocalDate.now();
        // The last row names the camera, whose UID is checked below as "cam-lobby".
        SearchTimeLineActivity screen = timeline(today, "Headquarters", "East Wing", "East NVR", "Lobby");
        assertEquals(DAY, spans());
        ArrowView arrow = screen.findViewById(R.id.view02);
        assertTrue(arrow.isShow() && button(R.id.Play_Button).isEnabled() && button(R.id.StartTime_Button).isEnabled());

        // Drag the arrow's knob from 0 o'clock to 9 o'clock on the dial: 17:59, truncated to the minute.
        float x = ReflectionHelpers.getField(arrow, "mCenterX");
        float y = ReflectionHelpers.getField(arrow, "mCenterY");
        // The arrow's line length plus the knob's radius puts the knob's centre at that distance
        // from the dial's centre.
        float reach = (float) ReflectionHelpers.getField(arrow, "mLineLength") + (float) ReflectionHelpers.getField(arrow, "mRadius");
        // The drag runs from straight above the centre, through the upper-left diagonal, to
        // straight left. The last point is repeated so that it arrives as the ACTION_UP.
        drag((ViewGroup) arrow.getParent(), x, y - reach, x - reach / 2, y - reach / 2, x - reach, y, x - reach, y);
        Host.settle(200);
        // The button shows the short locale format, so the expected text goes through format()
        // too.
        assertEquals(format(17, 59), button(R.id.StartTime_Button).getText().toString());
        Intent player = play();
        assertEquals("cam-lobby", ((CameraInfo) player.getSerializableExtra("CameraInfo")).getUID());
        // The end: the last recording end before start + 1 h, or start + 1 h inside a recording.
        assertEquals(List.of(time(today, "175900"), time(today, "185900")),
                List.of(player.getStringExtra("StartTime"), player.getStringExtra("EndTime")));

        // Waiting for Play to be enabled again marks the end of the previous day's reload.
        button(R.id.LastDay_Button).performClick();
        until(() -> button(R.id.Play_Button).isEnabled());
        // GregorianCalendar months start at zero, hence the -1. It is lenient by default, so on
        // the 1st, day 0 rolls back to the last day of the previous month.
        assertTrue(Host.texts().contains(DateFormat.getDateInstance(DateFormat.MEDIUM).format(
                new GregorianCalendar(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth() - 1).getTime())));
        assertEquals(DAY, spans());
    }

    @Test
    public void eventSearchFiltersByTypeAndPlaysEvent() throws Exception {
        LocalDate today = LocalDate.now();
        timeline(today, "Headquarters", "East Wing", "East NVR", "Lobby");
        searchEvents(1);
        // The start moves to the first motion span, and Play becomes Search.
        until(() -> format(8, 0).equals(button(R.id.StartTime_Button).getText().toString()));
        assertEquals(string(R.string.Search), button(R.id.Play_Button).getText().toString());
        assertTrue(button(R.id.EndTime_Button).isEnabled());

        pickTime(R.id.EndTime_Button, 9, 30);
        // An end of 9:30 is refused with a toast, and the button keeps 9:00. The next pick, 8:30,
        // is accepted.
        assertEquals(string(R.string.Invalid_End_Time), ShadowToast.getTextOfLatestToast());
        assertEquals(format(9, 0), button(R.id.EndTime_Button).getText().toString());
        pickTime(R.id.EndTime_Button, 8, 30);
        assertEquals(format(8, 30), button(R.id.EndTime_Button).getText().toString());

        button(R.id.Play_Button).performClick();
        SearchEventListActivity events = Host.waitFor(SearchEventListActivity.class, 5000);
        ListView list = events.findViewById(R.id.EventListView);
        // The 08:00 to 08:30 window holds exactly one motion event.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Host.texts().containsAll(List.of(format(8, 0) + " ~ " + format(8, 30),
                string(R.string.Motion_Detection))));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping the event opens the player at the event's own start.
        assertEquals(time(today, "080000"), Host.waitFor(SearchSinglePlayerActivity.class, 10000).getIntent().getStringExtra("StartTime"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(string(R.string.Motion_Detection)));
    }

    @Test
    public void overlapTrackReloadsItsSpans() throws Exception {
        // The last row names the camera that has overlap tracks on this day.
        timeline(LocalDate.now(), "Branch Office", "Branch NVR", "Counter");
        assertTrue(button(R.id.Overlap_Button).isEnabled());
        button(R.id.Overlap_Button).performClick();
        // Picks the second track in the overlap dialog. Its only span is 09:00:00-09:29:59, and
        // Play passes Overlap 1.
        choose(1);
        until(() -> button(R.id.Play_Button).isEnabled() && "09:00:00-09:29:59".equals(spans()));
        assertEquals(1, play().getIntExtra("Overlap", -1));

        // That track holds no motion: an event search there finds nothing.
        searchEvents(1);
        assertEquals(string(R.string.No_Record), ShadowToast.getTextOfLatestToast());
        // With nothing found, Play stays disabled.
        assertFalse(button(R.id.Play_Button).isEnabled());

        // Tomorrow has no tracks to choose from: its first is read.
        ShadowToast.reset();
        // ShadowToast was reset just before, so the wait below can pass only on the toast the next
        // day's load shows.
        button(R.id.NextDay_Button).performClick();
        until(() -> string(R.string.No_Record).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(button(R.id.Overlap_Button).isEnabled());
    }

    @Test
    public void repeatedHourOnDstEndDayAsksWhichSide() throws Exception {
        // The device's rule ends daylight saving time on the last Sunday of October at 03:00.
        LocalDate day = LocalDate.of(2025, 10, 26);
        timeline(day, "Branch Office", "Branch NVR", "Counter");
        // Two rounds. "Z" picks the dialog's item 0 and expects "20251026T023000Z". The empty side
        // picks item 1 and expects the bare "20251026T023000".
        for (String side : new String[] {"Z", ""}) {
            pickTime(R.id.StartTime_Button, 2, 30);
            assertTrue(Host.texts().contains(string(R.string.Duplicate_Overlap)));
            choose(side.isEmpty() ? 1 : 0);
            assertEquals(time(day, "023000") + side, play().getStringExtra("StartTime"));
        }
    }

    @Test
    public void noRecordingsInMonthOrDay() throws Exception {
        // The last row names a camera with no recordings this month, so a toast shows and no day
        // is marked.
        calendar("Headquarters", "East Wing", "East NVR", "Hallway");
        until(() -> string(R.string.No_Record).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SearchCalendarTest.marked().isEmpty());
        // Reset so the later wait can see only the next-day toast.
        ShadowToast.reset();

        Host.back();
        // until retries tapRow until it finds the row and returns true.
        until(() -> tapRow(R.id.DeviceListView, "Lobby"));
        Host.waitFor(SearchCalendarActivity.class, 5000);
        until(() -> SearchCalendarTest.marked().contains(LocalDate.now().getDayOfMonth()));
        tapDay(LocalDate.now().getDayOfMonth());
        Host.waitFor(SearchTimeLineActivity.class, 5000);
        until(() -> button(R.id.Play_Button).isEnabled());
        // The day after today has no recording, so both Play and StartTime end up disabled.
        button(R.id.NextDay_Button).performClick();
        until(() -> string(R.string.No_Record).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(button(R.id.Play_Button).isEnabled() || button(R.id.StartTime_Button).isEnabled());
    }

    /** The dial is sized in dip from the view's pixels: 15 px at density 1.5 is 10 dip. */
    @Test
    @Config(qualifiers = "hdpi")
    public void pixelsToDipRoundToTheNearest() {
        // The hdpi qualifier sets the 1.5 density that the doc comment works from.
        assertEquals(10, Tools.getDipFromPixel(RuntimeEnvironment.getApplication(), 15));
    }
}
