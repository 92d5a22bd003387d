package com.garmelin.ssm.search;

/**
 * One day of the search calendar. The month is stored as the caller gives it (the calendar grid
 * keeps Calendar's 0-based month, the timeline keeps a 1-based one). thisMonth is false for the
 * filler days of the neighbouring months; record marks a day with recordings.
 */
public class DayInfo {
	private int year;
	/**
	 * Month numbers from the grid and from the timeline differ by one, so only compare months from
	 * the same source.
	 */
	private int month;
	private int day;
	private boolean thisMonth;
	private boolean record;

	/**
	 * Leaves every number at 0 and both flags false.
	 */
	public DayInfo() {
	}

	public DayInfo(int year, int month, int day, boolean thisMonth, boolean record) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.thisMonth = thisMonth;
		this.record = record;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public boolean isThisMonth() {
		return thisMonth;
	}

	public void setThisMonth(boolean thisMonth) {
		this.thisMonth = thisMonth;
	}

	public boolean isRecord() {
		return record;
	}

	public void setRecord(boolean record) {
		this.record = record;
	}
}
