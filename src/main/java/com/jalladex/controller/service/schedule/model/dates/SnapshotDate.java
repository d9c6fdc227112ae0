package com.jalladex.controller.service.schedule.model.dates;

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
