/*
 * Checks the exact text RETimeFormatter builds for one-day and multi-day events, recurring events,
 * event-list ranges and due dates, under a US English locale. setUp forces the 12-hour clock
 * before each test, and one test switches to 24-hour partway through. Every instant comes from at
 * in the JVM's default time zone. Each expected string therefore depends on the locale qualifier,
 * the clock setting and the date arithmetic traced in each test.
 */
package com.jalladex.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jalladex.controller.service.schedule.model.dates.RecurringPattern;
import com.jalladex.utils.RETimeFormatter.Timestamp;
import com.jalladex.utils.tuple.Pair;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class RETimeFormatterTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The 12-hour setting is reapplied before every test because the 24-hour test changes it.
		ShadowSettings.set24HourTimeFormat(false);
	}

	/**
	 * month is a zero-based Calendar constant (Calendar.MARCH is 2), and the time is read in the
	 * default zone.
	 */
	private static long at(int year, int month, int day, int hour, int minute) {
		return new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis();
	}

	@Test
	public void eventOnOneDayGivesDateAndHoursWhileEventSpanningDaysGivesBothDateTimes() {
		// Start and end fall on the same day, so the date goes in the first string and the hours
		// in the second.
		Pair<String, String> sameDay = RETimeFormatter.dateTimeWithDurationToTwoString(context,
				at(2025, Calendar.MARCH, 5, 9, 0), at(2025, Calendar.MARCH, 5, 10, 30), false);
		assertEquals("Mar 5, 2025", sameDay.getFirst());
		// Both ends are before noon, so one "am" marker at the end covers the whole range.
		assertEquals("9:00-10:30am", sameDay.getSecond());

		// This range passes midnight, from 22:00 on the 5th to 01:00 on the 6th, so the hours
		// can't share one date.
		Pair<String, String> overnight = RETimeFormatter.dateTimeWithDurationToTwoString(context,
				at(2025, Calendar.MARCH, 5, 22, 0), at(2025, Calendar.MARCH, 6, 1, 0), false);
		assertEquals("Mar 5, 2025 at 10:00pm - Mar 6, 2025 at 1:00am", overnight.getFirst());
		// The whole span goes in the first string, and the second is empty rather than null.
		assertEquals("", overnight.getSecond());
	}

	@Test
	public void twelveHourRangeKeepsBothMarkersAcrossNoonAndTwentyFourHourUsesPlainHours() {
		long start = at(2025, Calendar.MARCH, 5, 11, 0);
		long end = at(2025, Calendar.MARCH, 5, 13, 5);
		// The range crosses noon, so each end keeps its own marker ("am" then "pm").
		assertEquals("11:00am-1:05pm", RETimeFormatter.timeWithDurationToString(context, start, end));

		ShadowSettings.set24HourTimeFormat(true);
		// With the 24-hour setting the same instants print as plain hours with no markers.
		assertEquals("11:00-13:05", RETimeFormatter.timeWithDurationToString(context, start, end));
	}

	@Test
	public void recurringEventListsDaysMondayFirstUntilTheEndDate() {
		// Judging by the expected text, the first argument is the "until" date, and the true flags
		// in the first, third and seventh places give Mon, Wed and Sun, in that order.
		RecurringPattern pattern = new RecurringPattern(at(2025, Calendar.MARCH, 26, 0, 0), true, false, true, false, false, false, true);

		Pair<String, String> lines = RETimeFormatter.dateTimeWithDurationToTwoString(context,
				Timestamp.fromMillis(at(2025, Calendar.MARCH, 5, 9, 0)), Timestamp.fromMillis(at(2025, Calendar.MARCH, 26, 10, 30)), false, pattern);

		// The end instant is on Mar 26, yet the first line shows only the start day with the start
		// and end hours. The later day appears only in the "until" part.
		assertEquals("Mar 5, 2025 at 9:00-10:30am", lines.getFirst());
		assertEquals("Repeats every Mon, Wed, Sun until Mar 26, 2025", lines.getSecond());
	}

	@Test
	public void eventListShowsYearOnBothEndsOnlyWhenTheRangeLeavesTheCurrentYear() {
		long now = at(2025, Calendar.JUNE, 1, 12, 0);

		// now is in 2025 and both ends are in 2025, so no year is printed.
		assertEquals("Jun 3 at 9:00am - Jun 4 at 5:00pm", RETimeFormatter.dateTimeWithDurationToString(context, now,
				at(2025, Calendar.JUNE, 3, 9, 0), at(2025, Calendar.JUNE, 4, 17, 0), false));
		// The range ends in 2026, so both ends get their year. The all-day flag replaces the times
		// with "(All day)".
		assertEquals("Dec 31, 2025 - Jan 1, 2026 (All day)", RETimeFormatter.dateTimeWithDurationToString(context, now,
				at(2025, Calendar.DECEMBER, 31, 0, 0), at(2026, Calendar.JANUARY, 1, 0, 0), true));
	}

	@Test
	public void dueDatesUseRelativeDayWordsAcrossAMonthEnd() {
		long now = at(2025, Calendar.MARCH, 1, 12, 0);

		// now is Mar 1, so Feb 28 is the previous calendar day across the month end and reads
		// "Yesterday".
		assertEquals("Yesterday at 6:00pm", RETimeFormatter.readyHomeDueDateTimeToString(context, now, at(2025, Calendar.FEBRUARY, 28, 18, 0)));
		// 23:59 is still the same calendar day as now, so it reads "Today".
		assertEquals("Today at 11:59pm", RETimeFormatter.readyHomeDueDateTimeToString(context, now, at(2025, Calendar.MARCH, 1, 23, 59)));
		assertEquals("Tomorrow at 8:00am", RETimeFormatter.readyHomeDueDateTimeToString(context, now, at(2025, Calendar.MARCH, 2, 8, 0)));
		// A later day in the same year falls back to a month and day without the year.
		assertEquals("Apr 10 at 9:00am", RETimeFormatter.readyHomeDueDateTimeToString(context, now, at(2025, Calendar.APRIL, 10, 9, 0)));
		// A day in another year adds the year.
		assertEquals("Jan 3, 2026 at 9:00am", RETimeFormatter.readyHomeDueDateTimeToString(context, now, at(2026, Calendar.JANUARY, 3, 9, 0)));
	}
}
