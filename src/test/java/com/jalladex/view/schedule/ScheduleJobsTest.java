package com.jalladex.view.schedule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewContainer;
import com.jalladex.controller.service.schedule.events.api.requests.CreateEventRequest;
import com.jalladex.controller.service.schedule.model.dates.SnapshotDate;
import com.jalladex.controller.service.settings.SettingsService;
import com.jalladex.testing.AppHost;
import com.jalladex.view.MainViewController;
import com.jalladex.view.schedule.subpages.StorePage;
import com.jalladex.view.schoolcourse.search.CoursesPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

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

	private MainViewController mainView() {
		return host.activity().getController().getMainView();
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

	/** J12: an event created through the schedule service shows on its page, and deleting it removes it from the backend. */
	@Test
	public void j12AnEventIsCreatedShownAndDeleted() throws Exception {
		GregorianCalendar start = new GregorianCalendar(2026, 11, 15, 14, 0);
		final int[] created = {0};
		schedule().getUserEventsManager().createUserEvent(new CreateEventRequest(0, "Study session", start.getTimeInMillis(), start.getTimeInMillis() + 3600000L)
				.setDescription("Chapter 4").setCallback(event -> created[0] = event == null ? -1 : event.id));
		host.waitMs(1500);
		assertTrue(created[0] > 0);
		mainView().showPage(new StorePage(mainView(), created[0]));
		host.idle();
		System.out.println("PAGES: " + mainView().getPagesContainer().getPagesList());
		assertTrue(texts(), host.waitForText("Study session", 5000));

		host.tap("Delete").tap("Delete");
		host.waitMs(1500).idle();
		assertTrue(host.backend().toString(), schedule().getScheduleSnapshot().findEvent(created[0]) == null);
	}

	/** J14: my courses lists the courses of the current term. */
	@Test
	public void j14MyCoursesListsTheCurrentCourses() throws Exception {
		mainView().showPage(new CoursesPage(mainView()));
		assertTrue(texts(), host.waitForText("CS101", 5000));
		assertTrue(texts(), host.visibleTexts().toString().contains("MATH200"));
	}

	/** J15: a course opens on its home page. */
	@Test
	public void j15ACourseOpensOnItsHome() throws Exception {
		mainView().showPage(new CoursesPage(mainView()));
		host.waitForText("CS101", 5000);
		host.tap("CS101");
		assertTrue(texts(), host.waitForText("Course info", 5000));
		assertFalse(texts(), host.visibleTexts().contains("Loading"));
	}
}
