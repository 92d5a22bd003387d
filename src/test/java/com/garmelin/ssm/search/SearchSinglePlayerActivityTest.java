package com.garmelin.ssm.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

/** Job 31: recorded video plays back through the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchSinglePlayerActivityTest {

    @After
    public void tearDown() {
        closePlayers();
        Fixture.stop();
    }

    /** Closes the players a test leaves open, so that no stream outlives it. */
    public static void closePlayers() {
        while (Host.top() instanceof SearchSinglePlayerActivity) {
            Host.top().finish();
            Host.settle(200);
        }
    }

    /**
     * Logs in (on the stand-in a test started, or a new one), picks Lobby on the Search tab and
     * opens the player as FragTimeline.openPlayer does: today from hour:00.
     */
    public static SearchSinglePlayerActivity play(int hour, int seconds) throws Exception {
        if (Fixture.server == null) {
            Fixture.startServer();
        }
        Fixture.logIn("admin", "admin1234");
        Host.top().findViewById(R.id.rlSearchView).performClick();
        Host.waitFor(SearchListActivity.class, 5000);
        for (String name : new String[] {"Headquarters", "East Wing", "East NVR", "Lobby"}) {
            until(() -> tapRow(R.id.DeviceListView, name));
        }
        Activity calendar = Host.waitFor(SearchCalendarActivity.class, 5000);
        GregorianCalendar start = new GregorianCalendar();
        start.set(Calendar.HOUR_OF_DAY, hour);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        calendar.startActivity(new Intent(calendar, SearchSinglePlayerActivity.class)
                .putExtra("CameraInfo", calendar.getIntent().getSerializableExtra("CameraInfo"))
                .putExtra("Time", start.getTimeInMillis())
                .putExtra("StartTime", day.format(start.getTime()))
                .putExtra("EndTime", day.format(new Date(start.getTimeInMillis() + seconds * 1000L)))
                .putExtra("Overlap", 11)
                .putExtra("TranscodeIndex", 0));
        SearchSinglePlayerActivity player = Host.waitFor(SearchSinglePlayerActivity.class, 5000);
        // A tap on the picture shows the controls.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            player.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 200, 0));
        }
        return player;
    }

    /** Runs the app until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out on " + Host.top() + " " + Host.texts(), System.currentTimeMillis() < end);
            Host.settle(50);
        }
    }

    /** Taps the row of the list that shows the text; false while there is none. */
    public static boolean tapRow(int listId, String text) {
        ListView list = Host.top().findViewById(listId);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return true;
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** A user can only tap what is shown and enabled. */
    public static void click(Activity activity, int id) {
        View button = activity.findViewById(id);
        assertTrue(button.isShown());
        assertTrue(button.isEnabled());
        button.performClick();
    }

    private static void drag(SearchSinglePlayerActivity player, int to) {
        SeekBar bar = player.findViewById(R.id.Time_SeekBar);
        player.onStartTrackingTouch(bar);
        bar.setProgress(to);
        player.onStopTrackingTouch(bar);
    }

    @Test
    public void playbackPausesSeeksAndChangesSpeed() throws Exception {
        SearchSinglePlayerActivity player = play(10, 600);
        assertTrue(player.findViewById(R.id.Time_SeekBar).isShown());
        SeekBar bar = player.findViewById(R.id.Time_SeekBar);
        TextView time = player.findViewById(R.id.PlayTime_TextView);
        until(() -> bar.getProgress() >= 2);
        assertTrue(time.getText().toString().startsWith("10:00:0"));

        click(player, R.id.Pause_Button);
        until(() -> player.findViewById(R.id.Play_Button).isShown() && player.findViewById(R.id.Play_Button).isEnabled());
        assertFalse(player.findViewById(R.id.Bookmark_Button).isEnabled());
        int paused = bar.getProgress();
        Host.settle(600);
        assertEquals(paused, bar.getProgress());

        // Past the end of the recorded period Play stays off; back inside it plays from the spot.
        drag(player, 700);
        assertEquals(player.getString(R.string.No_Record_Period), ShadowToast.getTextOfLatestToast());
        assertFalse(player.findViewById(R.id.Play_Button).isEnabled());
        drag(player, 120);
        click(player, R.id.Play_Button);
        until(() -> bar.getProgress() > 120 && player.findViewById(R.id.FF_Button).isEnabled());
        assertTrue(time.getText().toString().startsWith("10:02:0"));

        click(player, R.id.FF_Button);
        ListView speeds = player.findViewById(R.id.Speed_Change_ListView);
        assertEquals(2, speeds.getItemAtPosition(1));
        speeds.performItemClick(null, 1, 1);
        TextView speed = player.findViewById(R.id.Speed_TextView);
        until(() -> "x2".equals(speed.getText().toString()));
        int from = bar.getProgress();
        Host.settle(1500);
        assertTrue(bar.getProgress() - from >= 2);
    }

    @Test
    public void endOfRangeEndsPlaybackAndPlayStartsOver() throws Exception {
        SearchSinglePlayerActivity player = play(10, 4);
        SeekBar bar = player.findViewById(R.id.Time_SeekBar);
        until(() -> player.findViewById(R.id.Play_Button).isShown());
        assertEquals(player.getString(R.string.End_Playback), ShadowToast.getTextOfLatestToast());
        assertFalse(player.findViewById(R.id.Bookmark_Button).isEnabled());
        assertFalse(bar.isEnabled());

        click(player, R.id.Play_Button);
        until(() -> bar.getProgress() >= 1 && player.findViewById(R.id.Pause_Button).isEnabled());
        assertTrue(bar.getProgress() < 4);
    }

    @Test
    public void transcodeNeedsTheGatewaysLicenceThenRestartsAtTheSamePosition() throws Exception {
        SearchSinglePlayerActivity unlicensed = play(10, 600);
        SeekBar playing = unlicensed.findViewById(R.id.Time_SeekBar);
        until(() -> playing.getProgress() >= 2 && unlicensed.findViewById(R.id.Pause_Button).isEnabled());
        assertFalse(unlicensed.findViewById(R.id.Transcode_Button).isEnabled());
        closePlayers();
        Fixture.stop();

        Fixture.startServer();
        Fixture.server.setTranscoderLicensed(true);
        SearchSinglePlayerActivity player = play(10, 600);
        SeekBar bar = player.findViewById(R.id.Time_SeekBar);
        until(() -> bar.getProgress() >= 3 && player.findViewById(R.id.Transcode_Button).isEnabled());
        click(player, R.id.Transcode_Button);
        ((ListView) player.findViewById(R.id.Transcode_Change_ListView)).performItemClick(null, 3, 3);
        until(() -> Host.top() != player && Host.top() instanceof SearchSinglePlayerActivity);
        SearchSinglePlayerActivity low = (SearchSinglePlayerActivity) Host.top();
        assertEquals(3, low.getIntent().getIntExtra("TranscodeIndex", 0));
        SeekBar lowBar = low.findViewById(R.id.Time_SeekBar);
        until(() -> lowBar.getProgress() > 3);

        Host.back();
        Host.waitFor(SearchCalendarActivity.class, 5000);
    }
}
