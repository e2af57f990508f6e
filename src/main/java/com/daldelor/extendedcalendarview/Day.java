package com.daldelor.extendedcalendarview;

/**
 * One cell of the month grid: a date (month 0-based, as in java.util.Calendar), or a filler cell
 * before the first or after the last day of the month, whose day is 0.
 */
public class Day {

	private final int day;
	private final int year;
	private final int month;

	public Day(int day, int year, int month) {
		this.day = day;
		this.year = year;
		this.month = month;
	}

	/** Day of the month, 1-based; 0 for a filler cell. */
	public int getDay() {
		return day;
	}

	public int getYear() {
		return year;
	}

	/** Month, 0-based (Calendar.JANUARY is 0). */
	public int getMonth() {
		return month;
	}

	/**
	 * The Julian day number of this date (the days since 1 January 4713 BC in the proleptic
	 * Julian calendar; 2440588 is 1 January 1970), from the Gregorian date.
	 */
	public int getStartDay() {
		int a = (14 - (month + 1)) / 12;
		int y = year + 4800 - a;
		int m = (month + 1) + 12 * a - 3;
		return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
	}
}
