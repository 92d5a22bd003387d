/*
 * Checks how DstInfo reads a device's daylight saving rule into change times, and how
 * TimeLineDstCalc.getDstTimeLine turns a day's recorder spans into spans split and labelled by DST
 * state. getDstTimeLine takes the spans, the day's bounds and the rule's change times for the
 * year. The default time zone is set to UTC for each test so that calendars built from clock times
 * are not shifted by the machine's own DST. calc formats every result span as start-end plus its
 * type, joined by commas.
 */
package com.samsung.techwin.ssm.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garmelin.ssm.search.DstInfo;
import com.samsung.techwin.ssm.information.TIMELINE;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The timeline around a device's daylight saving changes, by its rule as DstInfo reads it. */
@RunWith(RobolectricTestRunner.class)
public class TimeLineDstCalcTest {

    /** Last Sunday of March at 02:00 to last Sunday of October at 03:00. */
    private static final DstInfo RULE = new DstInfo("true", "3,5,0,2", "10,5,0,3", "+01:00");

    /**
     * Saved so that tearDown can restore the machine's default zone for later tests.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** A span of the day as the recorder reports it: clock times, each flagged 1 when in DST. */
    private static TIMELINE span(int month, int day, int startHour, int startDst, int endHour, int endMinute, int endDst) {
        TIMELINE t = new TIMELINE();
        // GregorianCalendar months count from 0, hence month - 1, and end times get second 59 so a
        // span covers its whole last minute.
        t.setStartTime(new GregorianCalendar(2025, month - 1, day, startHour, 0, 0));
        t.setEndTime(new GregorianCalendar(2025, month - 1, day, endHour, endMinute, 59));
        t.setStratTimeType(startDst);
        t.setEndTimeType(endDst);
        return t;
    }

    private static String calc(int month, int day, TIMELINE... spans) {
        GregorianCalendar start = new GregorianCalendar(2025, month - 1, day, 0, 0, 0);
        GregorianCalendar end = new GregorianCalendar(2025, month - 1, day, 23, 59, 59);
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss");
        List<String> out = new ArrayList<>();
        // The rule's 2025 change times mark where the missing or repeated hour falls; on other
        // days they lie outside the day's range.
        for (TIMELINE t : TimeLineDstCalc.getDstTimeLine(spans, start, end, RULE.getStartCalendar(2025), RULE.getEndCalendar(2025))) {
            out.add(clock.format(t.getStartTime().getTime()) + "-" + clock.format(t.getEndTime().getTime()) + " " + t.getStartTimeType());
        }
        return String.join(", ", out);
    }

    @Test
    public void deviceRuleGivesTheChangeTimes() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The rule fields read as month, week of month with 5 meaning last, weekday with 0 for
        // Sunday, and hour, so 3,5,0,2 gives Sunday 30 March 2025 at 02:00, and the US rule
        // 3,2,0,2 gives the second Sunday, 8 March 2026.
        assertEquals("2025-03-30 02:00", format.format(RULE.getStartCalendar(2025).getTime()));
        assertEquals("2025-10-26 03:00", format.format(RULE.getEndCalendar(2025).getTime()));
        DstInfo us = new DstInfo("1", "3,2,0,2", "11,1,0,2", "-05:00");
        assertEquals("2026-03-08 02:00", format.format(us.getStartCalendar(2026).getTime()));
        assertEquals("2026-11-01 02:00", format.format(us.getEndCalendar(2026).getTime()));
        // A disabled rule and a rule with only three fields both give null, so callers must handle
        // a missing change time.
        assertNull(new DstInfo("false", "3,5,0,2", "10,5,0,3", "+01:00").getStartCalendar(2025));
        assertNull(new DstInfo("true", "3,5,0,2", "10,5,0", "+01:00").getStartCalendar(2025));
    }

    @Test
    public void dstStartDaySkipsTheMissingHour() {
        // On 30 March the clock jumps from 02:00 to 03:00, so the span 00:00-07:59, which starts
        // in normal time, is cut at 01:59:59 and resumes at 03:00 as DST; the spans also come back
        // in start order although they were passed in reverse.
        assertEquals("00:00:00-01:59:59 Normal, 03:00:00-07:59:59 DST, 08:00:00-08:14:59 DST",
                calc(3, 30, span(3, 30, 8, 1, 8, 14, 1), span(3, 30, 0, 0, 7, 59, 1)));
    }

    @Test
    public void dstEndDayTellsTheRepeatedHourApart() {
        // DST1 is the repeated hour on daylight saving time, DST2 the same clock hour on standard time.
        assertEquals("00:00:00-01:59:59 DST, 02:00:00-02:59:59 DST1, 02:00:00-02:59:59 DST2, 03:00:00-07:59:59 Normal, "
                + "08:00:00-08:14:59 Normal", calc(10, 26, span(10, 26, 0, 1, 7, 59, 0), span(10, 26, 8, 0, 8, 14, 0)));
    }

    @Test
    public void otherDaysAreOnlySorted() {
        // No change falls on 1 July, so both spans keep their DST flag and are only put in start
        // order.
        assertEquals("00:00:00-07:59:59 DST, 08:00:00-08:14:59 DST",
                calc(7, 1, span(7, 1, 8, 1, 8, 14, 1), span(7, 1, 0, 1, 7, 59, 1)));
    }
}
