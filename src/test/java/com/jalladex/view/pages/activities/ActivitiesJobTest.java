/*
 * Checks My activities on the profile: a code is checked in the way a scan would, then the list
 * opened from the profile must show the check-in, and tapping it must open what was attended, an
 * event for one code and a service provider's attendance for the other.
 */
package com.jalladex.view.pages.activities;

import static org.junit.Assert.assertTrue;

import com.jalladex.testing.AppHost;
import com.jalladex.utils.ResultCallback2;

import app.chat.AttendanceScanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * My activities: what the user checked in to, opened from the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesJobTest {

	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	/** Checks in with the code (as a scan does), then opens My activities from the profile. */
	private void checkInAndOpenMyActivities(String code) throws Exception {
		host = AppHost.start().chooseSchoolAndSignIn("Oakridge University", "Student", "alex@oakridge.edu", "correct-horse");
		// The code goes straight to the scanner as text, without the camera; the callback ignores
		// the result because the outcome is checked on the activities list.
		host.activity().getController().getAttendanceScanner().scanText(code, new ResultCallback2<AttendanceScanner.ScanResult>() {
			@Override
			public void result(AttendanceScanner.ScanResult result) {
			}
		});
		// The short wait lets the scan result page show before back closes it, so the profile tab
		// can be reached.
		host.waitMs(300).back();
		host.tap("main_view_tab_profile");
		host.tap("My activities");
	}

	@Test
	public void aCheckInIsListedAndOpensItsEvent() throws Exception {
		checkInAndOpenMyActivities("ea$WWF-2026");
		// The check-in row is labelled by its kind; tapping it opens the event it belongs to.
		assertTrue(host.visibleTexts().toString(), host.waitForText("Event", 3000));
		host.tap("Event");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Welcome Week Fair", 3000));
	}

	@Test
	public void aProviderCheckInOpensTheServicesAttendance() throws Exception {
		checkInAndOpenMyActivities("sp$ADV-HOPPER");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Service visit", 3000));
		// A provider check-in is listed as a service visit and opens that provider's attendance
		// page.
		host.tap("Service visit");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Attendance for Dr. Grace Hopper", 3000));
	}
}
