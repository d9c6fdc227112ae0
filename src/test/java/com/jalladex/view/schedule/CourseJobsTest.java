package com.jalladex.view.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dub.app.ou.R;
import com.jalladex.testing.AppHost;
import com.jalladex.view.MainViewController;
import com.jalladex.view.schoolcourse.CourseMaterialsPage;
import com.jalladex.view.schoolcourse.ExamTimesPage;
import com.jalladex.view.schoolcourse.examtimes.CourseMaterialDetailPage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.StandInData;

/** Course home, exam times and materials, grades and integration settings, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {
	private AppHost host;

	@Before
	public void signIn() throws Exception {
		// Every test starts signed in. A test that needs another user signs in again on top of
		// this.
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

	private String texts() {
		return host.visibleTexts().toString();
	}

	private AppHost openCourseHome() {
		// The course home for course 1 is opened directly, skipping the menus. The wait lets it
		// load.
		mainView().showPage(new CourseMaterialDetailPage(mainView(), 1));
		return host.waitMs(1000);
	}

	/** The course home lists the course's announcements, and opens its info (a section at its own hours), its roster and its discussions with their thread. */
	@Test
	@Config(qualifiers = "w411dp-h891dp") // a phone's height: the announcements sit below the header and the course's tiles
	public void courseHomeShowsAnnouncementsRosterAndDiscussions() throws Exception {
		openCourseHome();
		assertTrue(texts(), host.visibleTexts().contains("Lab moved"));
		host.tap("Course info");
		assertTrue(texts(), host.waitForText("9:00-10:00am", 5000));
		host.back().tap("Course roster").waitMs(500);
		assertTrue(texts(), host.visibleTexts().contains("Dr. Ada Byron") && host.visibleTexts().contains("Sam Okafor"));
		host.back();
		// the course group has a thread, so its discussions are offered and list it
		host.tap("Discussions");
		assertTrue(texts(), host.waitForText("Who has the lab notes?", 5000));
		host.tap("Who has the lab notes?").waitMs(500);
		assertTrue(texts(), host.visibleTexts().contains("Threads"));
	}

	/** The exam times of a course are listed and one is added to the schedule. */
	@Test
	public void anExamTimeIsAddedToTheSchedule() throws Exception {
		mainView().showPage(new ExamTimesPage(mainView()));
		host.waitMs(1500);
		host.tap("CS101").waitMs(1000);
		// the exam runs 10am to noon (its end time is in Unix seconds like its start), on a day years ahead, so shown with its year
		assertTrue(texts(), host.visibleTexts().stream().anyMatch(text -> text.matches("[A-Z][a-z]{2} \\d+, \\d{4} at 10:00am - 12:00pm")));
		host.tap("subpage_school_course_exam_time_list_element_add_button");
		// The add button turns into remove once the exam is on the schedule.
		assertTrue(texts(), host.waitForText("remove", 5000));
	}

	/** The course materials catalogue lists the courses that have materials and opens one. */
	@Test
	public void courseMaterialsListTheCourse() throws Exception {
		mainView().showPage(new CourseMaterialsPage(mainView()));
		host.waitMs(1500);
		host.tap("CS101").waitMs(1000);
		assertTrue(texts(), host.visibleTexts().contains("Course roster"));
	}

	/** My grades lists the term's grades; the course's grades open a grade's detail. */
	@Test
	public void gradesPerTermAndCourseWithDetail() throws Exception {
		host.tap("Profile").tap("My grades").waitMs(1000);
		assertTrue(texts(), host.visibleTexts().contains("A-"));
		openCourseHome().tap("Grades").waitMs(1000);
		host.tap("Midterm CS101").waitMs(1000);
		assertTrue(texts(), host.visibleTexts().contains("Chapters 1 to 4") && host.visibleTexts().contains("A-"));
	}

	/** From the profile's integration row the account is connected and its data synced (the synced course is the user's), then unlinked. */
	@Test
	public void theIntegrationIsConnectedSyncedAndUnlinked() throws Exception {
		host.tap("Profile").tap("enrollment").waitMs(1000);
		host.tap("Connect with enrollment").waitMs(1500);
		// Connecting stores a single account, named by the signed-in user's address.
		JSONObject account = StandInData.all(host.backend(), "academic_accounts").get(0);
		assertEquals("alex@oakridge.edu", account.getString("username"));
		assertTrue(texts(), host.visibleTexts().contains("alex@oakridge.edu"));

		// connecting syncs the data at once; "Sync data" syncs again
		host.waitMs(3000);
		// After the sync, user 1 must be the synced course's only member.
		assertTrue(StandInData.find(host.backend(), "school_courses", 3).getJSONArray("user_ids").toString().equals("[1]"));
		host.tap("Sync data");
		assertTrue(texts(), host.waitForText("Synced. Last sync: ", 8000));
		host.tap("Account").tap("Unlink account").tap("YES").waitMs(1000);
		assertTrue(StandInData.all(host.backend(), "academic_accounts").isEmpty());
		assertTrue(texts(), host.waitForText("Connect with enrollment", 5000));
		host.back().tap("My courses").waitMs(1000);
		// the course rows are under the menu: the list is scrolled through
		ListView courses = host.activity().findViewById(R.id.subpage_my_courses_main_listview);
		boolean listed = false;
		// Rows are selected one at a time and the UI is settled after each, stopping at the first
		// row that shows the course. Selecting a row scrolls it into view.
		for (int i = 0; i < courses.getCount() && !listed; i++) {
			courses.setSelection(i);
			listed = host.idle().visibleTexts().contains("HIST110");
		}
		assertTrue(texts(), listed);
	}

	/** The school's current term (type 10) opens from the integration settings with its curricula; a curriculum opens. */
	@Test
	public void theCurrentSchoolTermOpensFromTheIntegrationSettings() throws Exception {
		// Signs in as a second user on top of the session opened before the test.
		host.signIn("taylor@oakridge.edu", "green-field");
		host.tap("Profile").tap("enrollment").waitMs(1000);
		host.tap("Current term").waitMs(1500);
		assertTrue(texts(), host.visibleTexts().contains("Fall 2026 term") && host.visibleTexts().contains("Curricula"));
		host.tap("BA").waitMs(1000);
		assertTrue(texts(), host.visibleTexts().contains("History") && host.visibleTexts().contains("Arts"));
	}
}
