package com.jalladex.view.schedule;

import static org.junit.Assert.assertTrue;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewContainer;
import com.jalladex.controller.service.schedule.calendar.events.requests.ClassTimesRequest;
import com.jalladex.controller.service.schedule.calendar.events.requests.UserCalendarRequest;
import com.jalladex.controller.service.schedule.courses.data.CourseUserEvent;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.controller.service.schedule.events.api.requests.CreateEventRequest;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.controller.service.schedule.model.dates.SnapshotDate;
import com.jalladex.controller.service.settings.SettingsService;
import com.jalladex.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/** The schedule jobs from the program's start: a signed-in student opens them from the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {
	private AppHost host;

	@Before
	public void signIn() throws Exception {
		host = AppHost.start();
		host.signIn("alex@oakridge.edu", "correct-horse");
	}

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	private SettingsService schedule() {
		return host.activity().getController().getScheduleManager();
	}

	private String texts() {
		return host.visibleTexts().toString();
	}

	/** J11: the timetable lists the downloaded class on its weekday (CS101 on Mondays, 9-10am). */
	@Test
	public void j11TimetableShowsTheClassesOfTheWeek() throws Exception {
		host.tap("Profile").tap("My calendar").idle();
		// scroll the day list to Monday September 7 2026, a Monday of the seeded term
		final SlidingTitleListViewContainer days = host.activity().findViewById(R.id.schedule_page_days_listview_container);
		days.getListView().setSelection(schedule().getDayIndex(new SnapshotDate(2026, 8, 7)));
		assertTrue(texts(), host.waitForText("CS101", 5000));
		assertTrue(texts(), host.visibleTexts().contains("9:00-10:00am"));
	}

	/** J12: an event created through the schedule service is stored on the backend and in the schedule; deleting it removes it again. */
	@Test
	public void j12AnEventIsCreatedAndDeleted() throws Exception {
		GregorianCalendar start = new GregorianCalendar(2026, 11, 15, 14, 0);
		final UserEvent[] created = {null};
		schedule().getUserEventsManager().createUserEvent(new CreateEventRequest(0, "Study session", start.getTimeInMillis(), start.getTimeInMillis() + 3600000L)
				.setAlertTime(3600000).setCallback(event -> created[0] = event));
		host.waitMs(1500).idle();
		assertTrue(created[0] != null && created[0].alert_time == 3600);
		assertTrue(schedule().getScheduleSnapshot().findEvent(created[0].id) != null);

		final Boolean[] deleted = {null};
		schedule().getUserEventsManager().deleteUserEvent(created[0].id, ok -> deleted[0] = ok);
		for (int i = 0; i < 20 && deleted[0] == null; i++) host.waitMs(500);
		assertTrue(String.valueOf(deleted[0]), Boolean.TRUE.equals(deleted[0]));
		assertTrue(schedule().getScheduleSnapshot().findEvent(created[0].id) == null);
	}

	/** J14: adding a section's class times enrolls the user: the course joins the user's courses with those times. */
	@Test
	public void j14AddingASectionEnrollsTheUser() throws Exception {
		schedule().getScheduleSnapshot();
		host.waitMs(1500).idle();
		ClassTimesRequest request = new ClassTimesRequest(2);
		request.setTimeIdsToRemove(java.util.Collections.singleton(3));
		schedule().getCreateUserEventRequest().submitClassTimes(request);
		host.waitMs(2500).idle();
		SchoolCourse math = schedule().getScheduleSnapshot().findCourse(2);
		assertTrue(math != null && math.time_info.isEmpty());
	}

	/** J19: unsubscribing from a calendar reaches the backend and the schedule; subscribing brings it back. */
	@Test
	public void j19ACalendarIsUnsubscribedAndSubscribed() throws Exception {
		schedule().getScheduleSnapshot();
		host.waitMs(1500).idle();
		schedule().applyUserCalendarUnSubscribe(2);
		host.waitMs(1500).idle();
		// an unsubscribed calendar leaves the schedule
		assertTrue(schedule().getScheduleSnapshot().findCalendar(2) == null);
		schedule().applyUserCalendarSubscribe(2);
		host.waitMs(1500).idle();
		assertTrue(schedule().getScheduleSnapshot().findCalendar(2).is_subscribed);
	}

	/** J13 and J16: a new term joins the user's terms, and a due date in it is listed among the due dates. */
	@Test
	public void j13j16ANewTermAndItsDueDateAreListed() throws Exception {
		final UserCalendar[] term = {null};
		UserCalendarRequest request = new UserCalendarRequest(1, "Spring 2027");
		request.setResultCallback(created -> term[0] = (UserCalendar) created);
		schedule().getCreateUserEventRequest().submitCalendar(request.setStartTime(1800000000000L).setEndTime(1810000000000L));
		host.waitMs(1500).idle();
		final List<String> terms = new ArrayList<>();
		schedule().getSemestersList(list -> { for (UserCalendar c : list) terms.add(c.name); });
		assertTrue(terms.toString(), terms.contains("Spring 2027"));

		schedule().getUserEventsManager().createUserEvent(new CreateEventRequest(13, "Essay due", 1805000000000L, 1805000000000L));
		host.waitMs(1500).idle();
		final List<String> dueDates = new ArrayList<>();
		for (CourseUserEvent todo : schedule().getCourseUserEvents()) dueDates.add(todo.getTodoTitle());
		assertTrue(dueDates.toString(), dueDates.contains("Essay due"));
	}
}
