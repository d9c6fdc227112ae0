package com.jalladex.controller.service.schedule.model.dates;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A calendar day (no time of day) in the device's time zone, as the schedule snapshot's current
 * day or the day selected in the schedule. Month is zero-based as in Calendar (January is 0).
 */
public final class SnapshotDate {
	public final int year;
	public final int month;
	public final int day;
	
	public SnapshotDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}
	
	/** The day of the calendar's date; its time of day is ignored. */
	public SnapshotDate(GregorianCalendar gc) {
		this(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH));
	}
	
	/** The device-time-zone day that contains the instant. */
	public SnapshotDate(long timeMillis) {
		this(calendarAt(timeMillis));
	}
	
	private static GregorianCalendar calendarAt(long timeMillis) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(timeMillis);
		return gc;
	}
	
	/**
	 * Midnight at the start of this day. Out-of-range fields roll over (day + 1 on the last of the
	 * month is the 1st of the next), which callers use to get the end of a day.
	 */
	public GregorianCalendar getGregorianCalendar() {
		return new GregorianCalendar(year, month, day);
	}
	
	/** Same day: compared by value, so a freshly built "today" matches the stored one. */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SnapshotDate)) return false;
		SnapshotDate other = (SnapshotDate) o;
		return year == other.year && month == other.month && day == other.day;
	}
	
	@Override
	public int hashCode() {
		return (year * 12 + month) * 31 + day;
	}
}
