package com.jalladex.view.inbox;

import static org.junit.Assert.assertTrue;

import com.jalladex.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The inbox lists the user's conversations with their last message, and opens one. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

	@Test
	public void listsConversationsAndOpensOne() throws Exception {
		try (AppHost host = AppHost.start()) {
			host.signIn("alex@oakridge.edu", "correct-horse").tap("main_view_tab_feed").tap("Messages");
			// the newest message of the conversation with Sam is Alex's reply
			assertTrue(host.visibleTexts().toString(), host.waitForText("Sure, second floor.", 5000));

			host.tap("Sure, second floor.");
			assertTrue(host.visibleTexts().toString(), host.waitForText("See you at the library at 6?", 5000));
		}
	}

	/** A new message from a listed conversation's user keeps the conversation in the list. */
	@Test
	public void aNewMessageKeepsItsConversationListed() throws Exception {
		try (AppHost host = AppHost.start()) {
			host.signIn("alex@oakridge.edu", "correct-horse").tap("main_view_tab_feed").tap("Messages");
			assertTrue(host.visibleTexts().toString(), host.waitForText("Sure, second floor.", 5000));

			// A NEW_CHAT_MESSAGE push for user 2, whose conversation is already listed; the extra
			// data is JSON inside a JSON string, hence the double escaping.
			host.push("{\"oll_notification_tag\": \"NEW_CHAT_MESSAGE\", \"oll_notification_id\": \"8\","
					+ " \"oll_intent_message\": \"Sam Okafor sent you a message\", \"oll_intent_extra_data\": \"{\\\"user_id\\\": 2}\"}");
			// There is no new text to wait for, so a fixed wait lets the push be handled before
			// checking that the row is still there.
			host.waitMs(1000);
			assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Sure, second floor."));
		}
	}
}
