package com.jalladex.view.schedule;

import static org.junit.Assert.assertTrue;

import com.jalladex.testing.AppHost;
import com.jalladex.view.MainViewController;
import com.jalladex.view.schoolcourse.CourseMaterialsPage;
import com.jalladex.view.schoolcourse.ExamTimesPage;
import com.jalladex.view.schoolcourse.examtimes.CourseMaterialDetailPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Course home, exam times and materials, grades and integration settings, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {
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

	private String texts() {
		return host.visibleTexts().toString();
	}

	private AppHost openCourseHome() {
		mainView().showPage(new CourseMaterialDetailPage(mainView(), 1));
		return host.waitMs(1000);
	}

	/** J15: the course home lists the course's announcements, and opens its discussions and roster. */
	@Test
	public void j15CourseHomeShowsAnnouncementsAndRoster() throws Exception {
		openCourseHome();
		assertTrue(texts(), host.visibleTexts().contains("Lab moved"));
		// the course group has a thread, so its discussions are offered
		assertTrue(texts(), host.visibleTexts().contains("Discussions"));
		host.tap("Course roster").waitMs(500);
		assertTrue(texts(), host.visibleTexts().contains("Dr. Ada Byron") && host.visibleTexts().contains("Sam Okafor"));
	}

	/** J17: the exam times of a course are listed and one is added to the schedule. */
	@Test
	public void j17AnExamTimeIsAddedToTheSchedule() throws Exception {
		mainView().showPage(new ExamTimesPage(mainView()));
		host.waitMs(1500);
		host.tap("CS101").waitMs(1000);
		// the exam runs 10am to noon (its end time is in Unix seconds like its start)
		assertTrue(texts(), host.visibleTexts().contains("Dec 3 at 10:00am - 12:00pm"));
		host.tap("subpage_school_course_exam_time_list_element_add_button").waitMs(1500);
		assertTrue(texts(), host.visibleTexts().contains("remove"));
	}

	/** J17: the course materials catalogue lists the courses that have materials and opens one. */
	@Test
	public void j17CourseMaterialsListTheCourse() throws Exception {
		mainView().showPage(new CourseMaterialsPage(mainView()));
		host.waitMs(1500);
		host.tap("CS101").waitMs(1000);
		assertTrue(texts(), host.visibleTexts().contains("Course roster"));
	}

	/** J18: My grades lists the term's grades; the course's grades open a grade's detail. */
	@Test
	public void j18GradesPerTermAndCourseWithDetail() throws Exception {
		host.tap("Profile").tap("My grades").waitMs(1000);
		assertTrue(texts(), host.visibleTexts().contains("A-"));
		openCourseHome().tap("Grades").waitMs(1000);
		host.tap("Midterm CS101").waitMs(1000);
		assertTrue(texts(), host.visibleTexts().contains("Chapters 1 to 4") && host.visibleTexts().contains("A-"));
	}

	/** J20: the profile's integration row opens the integration settings, which offer to connect. */
	@Test
	public void j20IntegrationSettingsOfferToConnect() throws Exception {
		host.tap("Profile").tap("enrollment").waitMs(1000);
		assertTrue(texts(), host.visibleTexts().contains("Connect with enrollment"));
	}
}
