/*
 * Robolectric tests cover the Search tab: picking a camera, its recording calendar and a camera
 * that needs several passwords. marked reads the days the calendar grid flags as recorded.
 * recorded computes the days the server should report from RECORDED for a given month, and the
 * tests poll until the two lists match. tapDay clicks a day cell, and enter types passwords into
 * the multi-password prompt. tearDown stops the fixture after each test.
 */
package com.garmelin.ssm.search;

import static com.garmelin.ssm.Fixture.calendar;
import static com.garmelin.ssm.Fixture.search;
import static com.garmelin.ssm.Fixture.string;
import static com.garmelin.ssm.Fixture.tapRow;
import static com.garmelin.ssm.Fixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.garmelin.ssm.Fixture;
import com.garmelin.ssm.R;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.MultiPasswordActivity;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

/** Jobs 26 to 28: pick a camera on the Search tab, its calendar, the extra passwords of a camera. */
@RunWith(RobolectricTestRunner.class)
public class SearchCalendarTest {

    /** The stand-in's default recording days, in days from today. */
    private static final int[] RECORDED = {0, -1, -2, -4, -7, -12, -20};

    @After
    public void tearDown() {
        Fixture.stop();
    }

    /** The days of the shown month that the calendar marks as recorded. */
    static List<Integer> marked() {
        GridView grid = Host.top().findViewById(R.id.Calendar_GridView);
        List<Integer> days = new ArrayList<>();
        // Cells outside the shown month are skipped, so only this month's recorded days are kept,
        // in grid order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            DayInfo day = (DayInfo) grid.getAdapter().getItem(i);
            if (day.isThisMonth() && day.isRecord()) {
                days.add(day.getDay());
            }
        }
        return days;
    }

    static List<Integer> recorded(YearMonth month) {
        List<Integer> days = new ArrayList<>();
        // The offsets run from today backwards, and each match is inserted at index 0, so the list
        // comes out ascending like the grid. On the 15th, offsets 0, -1, -2, -4, -7 and -12 give
        // [3, 8, 11, 13, 14, 15], and -20 falls in the month before.
        for (int offset : RECORDED) {
            LocalDate day = LocalDate.now().plusDays(offset);
            if (YearMonth.from(day).equals(month)) {
                days.add(0, day.getDayOfMonth());
            }
        }
        return days;
    }

    /** Taps the given day of the shown month. */
    static void tapDay(int dayOfMonth) {
        GridView grid = Host.top().findViewById(R.id.Calendar_GridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            DayInfo day = (DayInfo) grid.getAdapter().getItem(i);
            if (day.isThisMonth() && day.getDay() == dayOfMonth) {
                // The position is passed as both the position and the row id. If no cell of the
                // shown month has that day, the method throws an AssertionError.
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no day " + dayOfMonth);
    }

    @Test
    public void calendarMarksRecordedDays() throws Exception {
        SearchCalendarActivity screen = calendar("Headquarters", "East Wing", "East NVR", "Lobby");
        assertTrue(Host.texts().containsAll(List.of("East NVR", "Lobby")));
        YearMonth month = YearMonth.now();
        until(() -> marked().equals(recorded(month)));

        screen.findViewById(R.id.LastMonth_Button).performClick();
        // The header shows the year and the two-digit month, and the marks must match the previous
        // month's recorded days.
        until(() -> Host.texts().contains(String.format("%d / %02d", month.minusMonths(1).getYear(),
                month.minusMonths(1).getMonthValue())) && marked().equals(recorded(month.minusMonths(1))));
        screen.findViewById(R.id.NextMonth_Button).performClick();
        until(() -> marked().equals(recorded(month)));

        // A day without recordings says so; a recorded day opens its timeline.
        int empty = 1;
        // The loop finds the smallest day with no recording. At most seven recorded days fall in a
        // month, so a free day is always found. On the 15th example above, it stops at 1.
        while (recorded(month).contains(empty)) {
            empty++;
        }
        tapDay(empty);
        assertEquals(string(R.string.Cannot_Connect_To_Server), ShadowToast.getTextOfLatestToast());
        int today = LocalDate.now().getDayOfMonth();
        tapDay(today);
        Intent day = Host.waitFor(SearchTimeLineActivity.class, 5000).getIntent();
        // The Month extra is zero-based, so it is compared with getMonthValue() - 1.
        assertEquals(List.of(month.getYear(), month.getMonthValue() - 1, today),
                List.of(day.getIntExtra("Year", 0), day.getIntExtra("Month", 0), day.getIntExtra("Day", 0)));
    }

    private static void enter(String... passwords) {
        Activity prompt = Host.top();
        EditText edit = prompt.findViewById(R.id.Multi_Password_EditText);
        for (String password : passwords) {
            edit.setText(password);
            // Each password is typed into the same field and submitted with the Next editor
            // action. The button is pressed only after the last one.
            edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
            Host.settle(100);
        }
        prompt.findViewById(R.id.Multi_Password_Button).performClick();
    }

    @Test
    public void multiPasswordPromptThenSuccess() throws Exception {
        search("Branch Office", "Branch NVR", "Vault");
        Host.waitFor(MultiPasswordActivity.class, 10000);
        // Leaving the prompt closes the calendar.
        Host.back();
        Host.waitFor(SearchListActivity.class, 5000);

        until(() -> tapRow(R.id.DeviceListView, "Vault"));
        Activity prompt = Host.waitFor(MultiPasswordActivity.class, 10000);
        // The spinner has three entries, one for each of the three passwords entered below.
        assertEquals(3, ((Spinner) prompt.findViewById(R.id.Multi_Password_Spinner)).getCount());
        enter("vault-1", "vault-2", "wrong");
        // A wrong third password makes a new prompt open in place of the old one, and the test
        // waits for that new instance.
        until(() -> Host.top() instanceof MultiPasswordActivity && Host.top() != prompt);
        assertEquals(string(R.string.No_Match_Password), ShadowToast.getTextOfLatestToast());

        enter("vault-1", "vault-2", "vault-3");
        Activity calendar = Host.waitFor(SearchCalendarActivity.class, 5000);
        until(() -> marked().equals(recorded(YearMonth.now())));
        // The gateway read the passwords above; the same password is sent differently each time.
        CameraInfo vault = (CameraInfo) calendar.getFragmentManager().findFragmentById(R.id.llFragment)
                .getArguments().getSerializable("CameraInfo");
        assertNotEquals(vault.getMultiPassword()[0], vault.getMultiPassword()[0]);
    }
}
