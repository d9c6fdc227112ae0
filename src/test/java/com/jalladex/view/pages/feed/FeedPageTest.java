package com.jalladex.view.pages.feed;

import static org.junit.Assert.assertTrue;

import com.jalladex.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The community wall from the feed tab: reading and filtering it, commenting, writing a post. */
@RunWith(RobolectricTestRunner.class)
public class FeedPageTest {

	/** J22: the campus wall shows the seeded thread; the channels drawer switches to a group's wall. */
	@Test
	public void readsTheCampusWallAndFiltersByGroup() throws Exception {
		try (AppHost host = AppHost.start()) {
			host.signIn("alex@oakridge.edu", "correct-horse").tap("main_view_tab_feed");
			assertTrue(host.visibleTexts().toString(), host.waitForText("Anyone up for a study group for CS101?", 5000));

			host.tap("Channels").tap("Chess Club");
			assertTrue(host.visibleTexts().toString(), host.waitForText("Tournament on Friday.", 5000));
		}
	}

	/** J23: a thread's comments page lists its comments, and a written comment joins them. */
	@Test
	public void commentsOnAThread() throws Exception {
		try (AppHost host = AppHost.start()) {
			host.signIn("alex@oakridge.edu", "correct-horse").tap("main_view_tab_feed");
			host.waitForText("Anyone up for a study group for CS101?", 5000);
			host.tap("Comment");
			assertTrue(host.visibleTexts().toString(), host.waitForText("Count me in!", 5000));

			host.type("Write a comment", "I'll bring snacks").tap("Send");
			assertTrue(host.visibleTexts().toString(), host.waitForText("I'll bring snacks", 5000));
		}
	}

	/** J24: a new post written in a category shows on the campus wall. */
	@Test
	public void writesAPostInACategory() throws Exception {
		try (AppHost host = AppHost.start()) {
			host.signIn("alex@oakridge.edu", "correct-horse").tap("main_view_tab_feed");
			host.waitForText("Anyone up for a study group for CS101?", 5000);
			host.tap("What's on your mind?").tap("Share something");
			host.type("new_message_textfield", "Selling my bike, barely used").tap("header_validate_button");
			assertTrue(host.visibleTexts().toString(), host.waitForText("Selling my bike, barely used", 5000));
		}
	}
}
