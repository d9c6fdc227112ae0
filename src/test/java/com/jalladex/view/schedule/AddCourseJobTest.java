package com.jalladex.view.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalladex.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.StandInData;

/** Adding a section's class times from the program's start, as a student of a school with no course integration, where My courses offers Add. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the course rows are drawn at their size, as on a phone
public class AddCourseJobTest {

	/** A search with no hit lists nothing; a course found by its code is added with its section, at its own hours. */
	@Test
	@Config(qualifiers = "w411dp-h891dp") // a phone's height: My courses lists the course below its tiles
	public void aCourseFoundByItsCodeIsAddedFromMyCourses() throws Exception {
		try (AppHost host = AppHost.start()) {
			// the school's one persona is chosen without asking
			host.tap("Get started").tap("Oakridge Downtown").tap("Next").signIn("drew@oakridge.edu", "city-lights");
			// Each tap opens the next step, ending at the course search.
			host.tap("Profile").tap("My calendar").tap("Add").tap("New class").tap("header_add_button");
			// A code that matches nothing must first show the empty-results text.
			host.type("subpage_search_add_course_search_edittext", "ZZZ");
			assertTrue(host.visibleTexts().toString(), host.waitForText("No search results", 5000));
			host.type("subpage_search_add_course_search_edittext", "ECON");
			assertTrue(host.visibleTexts().toString(), host.waitForText("Microeconomics", 5000));

			host.tap("Microeconomics").tap("Fall 2026 classes");
			assertTrue(host.visibleTexts().toString(), host.waitForText("11:00am-12:00pm", 5000));
			// Confirming adds the section. The wait lets the save finish before going back.
			host.tap("Section A").tap("YES").waitMs(1500);
			host.back();
			// My courses lists the course, whose section's times are in the user's term calendar
			assertTrue(host.visibleTexts().toString(), host.waitForText("Microeconomics", 5000));
			// The section's first class time must now be linked to the user's term calendar, which
			// is stored with id 4.
			assertEquals(4, StandInData.find(host.backend(), "school_courses", 4).getJSONArray("time_info").getJSONObject(0).getInt("calendar_id"));
		}
	}
}
