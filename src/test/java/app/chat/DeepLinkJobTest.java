/*
 * Drives the whole app through AppHost: each test starts it, may sign in, opens a custom-scheme
 * link, then reads the visible texts, taps labelled controls and checks the session and the
 * activity the app started. The host is kept in a field so tearDown can close it whatever the
 * test's outcome.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalladex.testing.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A link opened into the app opens its campus link; a link of another campus of the client
 * offers to switch campus first.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {

	private AppHost host;

	@After
	public void tearDown() {
		// The null check covers a test that fails before AppHost.start returns.
		if (host != null) host.close();
	}

	private void open(String link) {
		// The 500 ms wait gives the app time to handle the link before assertions read the screen.
		host.open(link).waitMs(500);
	}

	@Test
	public void aLinkOfAnotherCampusSwitchesCampusThenOpens() throws Exception {
		host = AppHost.start();
		host.signIn("alex@oakridge.edu", "correct-horse");
		open("oakridge://open/links/downtown-shuttle");

		// Passing the visible texts as the message shows what was on screen when the text is
		// missing.
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("This link belongs to Oakridge Downtown. Switch to that campus?"));
		host.tap("YES");
		host.tap("Downtown student");
		host.tap("Next");
		host.waitMs(500);

		// After the three taps the signed-in user belongs to school 3, the campus the link came
		// from.
		assertEquals(3, host.activity().getController().getSessionManager().getCurrentUser().school_id);
		// The intent the app started for the link carries the link's target as its data string.
		Intent opened = shadowOf(host.activity()).getNextStartedActivity();
		assertEquals("http://127.0.0.1:8765/shuttle", opened.getDataString());
	}

	@Test
	public void aLinkNeedsASignedInUser() throws Exception {
		host = AppHost.start();
		open("oakridge://open/links/library");

		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Sign in to open this link."));
	}
}
