/*
 * Builds ScheduleSnapshots from JSON resources and asks DaySchedule.eventsOfDay which events fall
 * on a day. It covers weekly recurrence bounded by the series' end, a course time limited by its
 * calendar's active window, and hiding an unchecked calendar's events. The helper at gives epoch
 * seconds for a day and hour, snapshot feeds resources and an optional unchecked calendar id to
 * the builder, and calendar makes a subscribed calendar with an active window. The last test
 * checks the week-start and day-count helpers.
 */
package com.jalladex.controller.service.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalladex.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.jalladex.controller.service.schedule.model.dates.SnapshotDate;
import com.jalladex.controller.service.schedule.snapshot.ScheduleSnapshot;
import com.jalladex.controller.service.schedule.snapshot.ScheduleSnapshotBuilder;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The rules of what a day of the timetable shows: recurrence, class times, unchecked calendars. */
@RunWith(RobolectricTestRunner.class)
public class DayScheduleTest {

	/** Seconds since the epoch of the day at the given hour (device time zone) */
	private static long at(SnapshotDate day, int hour) {
		// Milliseconds become seconds, and then hour × 3600 is added. For example, hour 10 adds
		// 36000, the same figure as the recurring_start_time used below.
		return day.getGregorianCalendar().getTimeInMillis() / 1000L + hour * 3600L;
	}

	private static final SnapshotDate MONDAY = new SnapshotDate(2026, 8, 7);      // Monday September 7 2026
	/**
	 * Going by the checks at the end, WEDNESDAY is two days after MONDAY, and NEXT_MONDAY is seven
	 * days after it.
	 */
	private static final SnapshotDate WEDNESDAY = new SnapshotDate(2026, 8, 9);
	private static final SnapshotDate NEXT_MONDAY = new SnapshotDate(2026, 8, 14);

	private static ScheduleSnapshot snapshot(String unchecked, Object... resources) throws Exception {
		ScheduleSnapshotBuilder builder = new ScheduleSnapshotBuilder(1, MONDAY);
		// The varargs arrive as Object, so each resource is cast before it is added.
		for (Object r : resources) builder.addResource((com.jalladex.studentlifemobileapi.resource.AbstractResource) r);
		// A null id passes a null set. Otherwise the single id, as a string, becomes a one-element
		// set of unchecked calendar ids.
		builder.setContext(new ScheduleSnapshotBuilder.ServiceContext(null, null, unchecked == null ? null : new HashSet<>(Arrays.asList(unchecked))));
		return builder.build();
	}

	private static UserCalendar calendar(int id, long from, long until) throws Exception {
		return new UserCalendar(new JSONObject().put("id", id).put("type", 1).put("name", "Term").put("active_from", from).put("active_until", until).put("is_subscribed", true));
	}

	@Test
	public void aWeeklyEventOccursOnItsDaysUntilItsLastDayOnly() throws Exception {
		// Mondays and Wednesdays 10:00-11:00 (day codes 1 and 3), from Monday Sep 7 to Wednesday Sep 9
		UserEvent weekly = new UserEvent(new JSONObject().put("id", 5).put("calendar_id", 0).put("title", "Lab").put("is_recurring", true)
				.put("start", at(MONDAY, 10)).put("end", at(WEDNESDAY, 11))
				.put("recurring_time_info", new org.json.JSONArray()
						.put(new JSONObject().put("recurring_day_of_week", 1).put("recurring_start_time", 36000).put("recurring_end_time", 39600))
						.put(new JSONObject().put("recurring_day_of_week", 3).put("recurring_start_time", 36000).put("recurring_end_time", 39600))));
		// The event's calendar_id is 0 and no calendar is unchecked, so nothing hides it.
		ScheduleSnapshot s = snapshot(null, weekly);

		List<ScheduledEventInfo> monday = DaySchedule.eventsOfDay(s, MONDAY, 0);
		assertEquals(1, monday.size());
		// eventsOfDay reports times in milliseconds, hence the × 1000 on at's seconds.
		assertEquals(at(MONDAY, 10) * 1000L, monday.get(0).eventStartTimeMillis);
		assertEquals(at(MONDAY, 11) * 1000L, monday.get(0).eventEndTimeMillis);
		assertEquals(1, DaySchedule.eventsOfDay(s, WEDNESDAY, 0).size());
		// The day between MONDAY and WEDNESDAY has neither of the day codes 1 or 3, so it shows
		// nothing.
		assertEquals(0, DaySchedule.eventsOfDay(s, new SnapshotDate(2026, 8, 8), 0).size());
		// past the series' last day
		assertEquals(0, DaySchedule.eventsOfDay(s, NEXT_MONDAY, 0).size());
	}

	@Test
	public void aClassTimeShowsOnItsWeekdayWhileItsTermRunsAndAnUncheckedCalendarHidesItsEvents() throws Exception {
		// The term's active window runs from MONDAY at hour 0 to WEDNESDAY at hour 23.
		UserCalendar term = calendar(1, at(MONDAY, 0), at(WEDNESDAY, 23));
		SchoolCourse course = new SchoolCourse(new JSONObject().put("id", 3).put("course_code", "CS101")
				.put("time_info", new org.json.JSONArray().put(new JSONObject().put("id", 9).put("calendar_id", 1).put("day_of_week", 1)
						.put("start_time", 32400).put("end_time", 36000).put("active_from", -1).put("active_until", -1))));
		UserEvent exam = new UserEvent(new JSONObject().put("id", 6).put("calendar_id", 1).put("title", "Exam").put("start", at(MONDAY, 14)).put("end", at(MONDAY, 16)));

		List<ScheduledEventInfo> monday = DaySchedule.eventsOfDay(snapshot(null, term, course, exam), MONDAY, 0);
		// CS101 starts at 32400 s, which is 9:00, and the exam at 14:00, and the list gives CS101
		// first.
		assertEquals(Arrays.asList("CS101", "Exam"), Arrays.asList(monday.get(0).eventName, monday.get(1).eventName));
		assertEquals(ScheduledEventInfo.EVENT_INFO_TYPE_SCHOOL_COURSE, monday.get(0).eventInfoType);
		// the next Monday is after the term's end
		assertTrue(DaySchedule.eventsOfDay(snapshot(null, term, course, exam), NEXT_MONDAY, 0).isEmpty());
		// calendar 1 unchecked: its event goes, the class (the course's own time) stays
		List<ScheduledEventInfo> unchecked = DaySchedule.eventsOfDay(snapshot("1", term, course, exam), MONDAY, 0);
		// Only the exam goes. The course time stays even though its time_info also names calendar
		// 1.
		assertEquals(1, unchecked.size());
		assertEquals("CS101", unchecked.get(0).eventName);
	}

	@Test
	public void weekStartAndDayCountsCrossMonthAndDaylightSavingChanges() {
		// A day six days after MONDAY still maps back to MONDAY as its week start.
		assertEquals(MONDAY, DaySchedule.weekStartOf(new SnapshotDate(2026, 8, 13)));
		// Here the week start falls in the previous month.
		assertEquals(new SnapshotDate(2026, 9, 26), DaySchedule.weekStartOf(new SnapshotDate(2026, 10, 1)));
		assertEquals(7, DaySchedule.daysBetweenDates(MONDAY, NEXT_MONDAY));
		// This is a whole-day count of 56, which is eight weeks. An hour gained or lost in between
		// must not shift it.
		assertEquals(56, DaySchedule.daysBetweenDates(new SnapshotDate(2026, 9, 5), new SnapshotDate(2026, 10, 30)));
	}
}
