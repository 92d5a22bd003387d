package com.garmelin.ssm.search;

import com.samsung.techwin.ssm.util.Utils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Daylight saving rule of a device, from the "timeZone" block of its component detail.
 * <p>
 * useDst is "true" or "1" when the device uses daylight saving time; anything else means it does
 * not. startDst and endDst are rules of the form {@code month,week,weekday,hour}, four integers
 * separated by commas:
 * <ul>
 * <li>month: 1 (January) to 12,</li>
 * <li>week: 1 to 4 for the first to fourth such weekday of the month, 5 for the last one,</li>
 * <li>weekday: 0 (Sunday) to 6 (Saturday),</li>
 * <li>hour: 0 to 23, the local clock hour at which the change happens, read on the clock in force
 * before it (so the start is a standard time and the end a daylight saving time).</li>
 * </ul>
 * For example "3,2,0,2" is the second Sunday of March at 02:00 and "11,1,0,2" the first Sunday of
 * November at 02:00; "3,5,0,2" and "10,5,0,3" are the last Sundays of March and October. gmt is the
 * device's UTC offset as the server gives it; it is kept but not needed here, because the
 * calendars are local clock times like the recording times they are compared with.
 */
public class DstInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "DstInfo";

	private boolean useDst;
	private String startDst;
	private String endDst;
	private String gmt;

	public DstInfo(String useDst, String startDst, String endDst, String gmt) {
		// A null value or any other text means no daylight saving. "TRUE" counts in any case, but
		// "1" only exactly.
		this.useDst = "true".equalsIgnoreCase(useDst) || "1".equals(useDst);
		this.startDst = startDst;
		this.endDst = endDst;
		this.gmt = gmt;
	}

	/**
	 * A new calendar with the local clock time daylight saving time starts in the given year, or
	 * null when it is not used or either rule cannot be read.
	 */
	public GregorianCalendar getStartCalendar(int year) {
		// Each call builds new calendars, so the caller may change the one it gets.
		return getCalendars(year)[0];
	}

	/**
	 * A new calendar with the local clock time daylight saving time ends in the given year, or null
	 * when it is not used or either rule cannot be read.
	 */
	public GregorianCalendar getEndCalendar(int year) {
		return getCalendars(year)[1];
	}

	/**
	 * Both calendars, or both null, so that a half-read rule is not taken for daylight saving time.
	 */
	private GregorianCalendar[] getCalendars(int year) {
		GregorianCalendar[] calendars = new GregorianCalendar[2];
		if (useDst) {
			calendars[0] = getRuleCalendar(startDst, year);
			calendars[1] = getRuleCalendar(endDst, year);
			// Dropping both keeps a year from having a start without an end.
			if (calendars[0] == null || calendars[1] == null) {
				calendars[0] = null;
				calendars[1] = null;
			}
		}
		return calendars;
	}

	private static GregorianCalendar getRuleCalendar(String rule, int year) {
		try {
			// A null rule throws here; it is caught below and gives null like any other unreadable
			// rule.
			String[] fields = rule.split(",");
			if (fields.length != 4) {
				throw new IllegalArgumentException("four fields expected");
			}
			int month = Integer.parseInt(fields[0].trim());
			int week = Integer.parseInt(fields[1].trim());
			int weekday = Integer.parseInt(fields[2].trim());
			int hour = Integer.parseInt(fields[3].trim());
			if (month < 1 || month > 12 || week < 1 || week > 5 || weekday < 0 || weekday > 6 || hour < 0 || hour > 23) {
				throw new IllegalArgumentException("field out of range");
			}

			// GregorianCalendar months are 0-based. The time is in the device's default zone, as a
			// local clock time.
			GregorianCalendar cal = new GregorianCalendar(year, month - 1, 1, hour, 0, 0);
			// The milliseconds stay at 0, so two calendars from the same rule and year compare
			// equal.
			cal.set(Calendar.MILLISECOND, 0);
			// First such weekday of the month, then whole weeks on while they stay in the month.
			int offset = (weekday + Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK) + 7) % 7;
			int day = 1 + offset + (week - 1) * 7;
			int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Only week 5 can overshoot. It then steps back to the last such weekday: the 31st in
			// a 30-day month becomes the 24th. The largest start is 35, so one step is always
			// enough.
			while (day > lastDay) {
				day -= 7;
			}
			// Only the day changes here; the time stays at hour:00:00.
			cal.set(Calendar.DAY_OF_MONTH, day);
			return cal;
		} catch (Exception e) {
			Utils.dLog(TAG, "getRuleCalendar() invalid rule : " + rule + " (" + e.getMessage() + ")");
			return null;
		}
	}
}
