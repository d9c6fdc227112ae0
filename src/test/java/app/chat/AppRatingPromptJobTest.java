/*
 * Tests the app-rating prompt by counting openings through AppHost. The start counts as one and
 * each resume adds one. The prompt must be absent after four openings and shown at the fifth. Each
 * test then taps through one branch of the dialog and checks the intent Robolectric recorded as
 * started.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalladex.testing.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app-rating prompt, counted on each opening of MainActivity (the launch, then each
 * return to the app).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRatingPromptJobTest {

	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	/** The launch and three returns: four openings. */
	private void openFourTimes() throws Exception {
		host = AppHost.start();
		// Three resumes after the start give four openings.
		host.resume().resume().resume();
	}

	@Test
	public void theFifthOpeningAsksAndRatingOpensTheStore() throws Exception {
		openFourTimes();
		assertFalse(host.visibleTexts().contains("Do you like Campus?"));

		host.resume();
		// The visible texts are the failure message, so a failed check shows what was on screen.
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Do you like Campus?"));

		// Agreeing and then choosing to rate must start an intent for the app's store page.
		host.tap("YES").tap("RATE THE APP");

		Intent store = shadowOf(host.activity()).getNextStartedActivity();
		assertEquals("market://details?id=com.dub.app.ou", store.getDataString());
	}

	@Test
	public void agreeingToGiveFeedbackWritesToSupport() throws Exception {
		openFourTimes();
		host.resume();

		// Declining and then agreeing to give feedback must start a mail intent of type
		// message/rfc822.
		host.tap("NO").tap("YES");

		Intent mail = shadowOf(host.activity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
	}
}
