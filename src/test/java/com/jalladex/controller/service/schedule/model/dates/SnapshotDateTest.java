package com.jalladex.controller.service.schedule.model.dates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.GregorianCalendar;

import org.junit.Test;

/** The day rules the schedule and attendance lists rest on: day headers and day windows. */
public class SnapshotDateTest {

	/**
	 * GregorianCalendar months count from 0, so month 2 is March and 11 is December; the time is
	 * in the default zone.
	 */
	private static long millis(int year, int month, int day, int hour, int minute) {
		return new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis();
	}

	@Test
	public void instantsOfOneLocalDayAreTheSameDay() {
		// Attendance lists start a new header only when the check-in day changes.
		assertEquals(new SnapshotDate(millis(2026, 2, 14, 0, 1)), new SnapshotDate(millis(2026, 2, 14, 23, 59)));
		// One minute apart but across midnight, so these are different days.
		assertNotEquals(new SnapshotDate(millis(2026, 2, 14, 23, 59)), new SnapshotDate(millis(2026, 2, 15, 0, 0)));
	}

	@Test
	public void dayWindowEndRollsOverMonthAndYear() {
		// A day's window ends at the midnight of day + 1, also on the last day of a month/year.
		SnapshotDate lastDay = new SnapshotDate(millis(2026, 11, 31, 15, 0));
		// Day 32 of December is passed as it is; it must come out as midnight on January 1 of the
		// next year.
		long end = new SnapshotDate(lastDay.year, lastDay.month, lastDay.day + 1).getGregorianCalendar().getTimeInMillis();
		assertEquals(millis(2027, 0, 1, 0, 0), end);
		// The time of day is dropped: 15:00 on the last day maps to that day's midnight.
		assertEquals(millis(2026, 11, 31, 0, 0), lastDay.getGregorianCalendar().getTimeInMillis());
	}
}
