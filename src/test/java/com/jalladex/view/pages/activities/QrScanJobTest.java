package com.jalladex.view.pages.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jalladex.androidutils.view.uicomponents.ratingbar.RETintableRatingBar;
import com.jalladex.testing.AppHost;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.pages.rating.RatingPrompt;

import app.chat.AttendanceScanner;

import backend.StandInData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Scanning attendance codes with the camera (campus event, orientation event, service
 * provider check-in and check-out), the scanner's prefixes and refusals, and rating what was
 * attended.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanJobTest {

	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	private void signIn() throws Exception {
		host = AppHost.start().chooseSchoolAndSignIn("Oakridge University", "Student", "alex@oakridge.edu", "correct-horse");
	}

	private void scan(String text) {
		// Feeds the code as the camera would; the callback ignores the result because the tests
		// read the result page instead.
		host.activity().getController().getAttendanceScanner().scanText(text, new ResultCallback2<AttendanceScanner.ScanResult>() {
			@Override
			public void result(AttendanceScanner.ScanResult result) {
			}
		});
	}

	@Test
	public void aProviderCodeShownToTheCameraChecksInThenOut() throws Exception {
		signIn();
		host.tap("header_qr_button");
		host.waitMs(800);
		// The code may arrive inside a URL; this first scan checks the provider in.
		host.showToCamera("https://oakridge.example.org/sp$ADV-HOPPER");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Checked in successfully: Dr. Grace Hopper", 4000));

		host.tap("subpage_qr_scanning_result_close_button");
		host.tap("header_qr_button");
		host.waitMs(800);
		// The same code, bare, shown a second time checks the provider out.
		host.showToCamera("sp$ADV-HOPPER");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Checked out successfully: Dr. Grace Hopper", 4000));
	}

	@Test
	public void thePrefixChoosesTheKindOfAttendance() throws Exception {
		signIn();
		// Each prefixed code checks in to a different kind of item, named on the result page; back
		// closes it before the next scan.
		scan("oe$GAME-2026-09");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Checked in successfully: Home game vs. Riverside", 3000));
		host.back();

		scan("ea$WWF-2026");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Checked in successfully: Welcome Week Fair", 3000));
	}

	@Test
	public void anUnknownCodeCannotBeProcessed() throws Exception {
		signIn();
		// An unprefixed code that matches no event is refused.
		scan("WWF-2025");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Could not process the QR code", 3000));
	}

	@Test
	public void anEventIsNotAttendedAgainAfterItsCheckOut() throws Exception {
		signIn();
		// Two scans of the same code, the first checking in and the second out, closing the result
		// page each time; a third scan is then refused.
		for (int i = 0; i < 2; i++) {
			scan("WWF-2026");
			host.waitMs(300).back();
		}
		scan("WWF-2026");

		assertTrue(host.visibleTexts().toString(), host.waitForText("You have already checked out", 3000));
	}

	@Test
	public void anAttendedEventIsRatedOnce() throws Exception {
		signIn();
		scan("WWF-2026");
		host.waitMs(300).back();

		// With an attended event not yet rated, the prompt shows it; after an 80% rating is
		// submitted, a second call must not show it again.
		RatingPrompt.promptForForcedRatingIfNeeded(host.activity().getController().getMainView());
		assertTrue(host.visibleTexts().toString(), host.waitForText("Welcome Week Fair", 3000));
		RETintableRatingBar stars = host.activity().findViewById(com.dub.app.ou.R.id.subpage_item_rating_ratingbar);
		stars.setRatingPercent(80);
		host.tap("subpage_item_rating_submit_button");
		host.waitMs(500);

		RatingPrompt.promptForForcedRatingIfNeeded(host.activity().getController().getMainView());
		host.waitMs(500);
		assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("Welcome Week Fair"));
	}

	/** The rating reminder push, tapped, prompts for the attended orientation event; the rating is kept. */
	@Test
	public void anAttendedOrientationEventIsRatedFromTheReminder() throws Exception {
		signIn();
		scan("oe$GAME-2026-09");
		host.waitMs(300).back();

		host.push("{\"oll_notification_tag\": \"CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION\", \"oll_notification_id\": \"9\","
				+ " \"oll_intent_message\": \"Rate what you attended\"}");
		android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		android.content.Intent click = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// The tapped reminder's extras are passed to handleNotification, which must prompt for the
		// attended orientation event.
		host.activity().handleNotification(1, click.getExtras(), false);
		assertTrue(host.visibleTexts().toString(), host.waitForText("Home game vs. Riverside", 3000));
		RETintableRatingBar stars = host.activity().findViewById(com.dub.app.ou.R.id.subpage_item_rating_ratingbar);
		stars.setRatingPercent(60);
		host.tap("subpage_item_rating_submit_button");
		host.waitMs(500);

		// The 60% rating is stored on calendar event 101 under user 1's settings, and the prompt
		// closes.
		assertEquals(60, StandInData.find(host.backend(), "school_calendar_events", 101).getJSONObject("user_settings").getJSONObject("1").getInt("user_rating_percent"));
		assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("Home game vs. Riverside"));
	}
}
