package com.jalladex.view.pages.community.channels;

import static org.junit.Assert.assertTrue;

import com.dub.app.ou.R;
import com.jalladex.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A channel opened from its notification shows its posts, and a member leaves it; a reply's notification opens its post. */
@RunWith(RobolectricTestRunner.class)
public class CommunityChannelPageTest {

	@Test
	public void opensAChannelAndLeavesIt() throws Exception {
		try (AppHost host = AppHost.start()) {
			host.signIn("sam@oakridge.edu", "blue-river");
			// the tap on a "join request accepted" notification for channel 1
			host.activity().handleNotification(1, AppHost.bundle("oll_notification_tag", "CHANNEL_JOIN_REQUEST_ACCEPTED",
					"oll_intent_extra_data", "{\"extra_obj_id\": 1}"), false);
			assertTrue(host.visibleTexts().toString(), host.waitForText("Library open late this week.", 5000));

			// the leave button shows once the channel has loaded
			assertTrue(host.visibleTexts().toString(), host.waitForText("Leave channel", 5000));
			host.tap("Leave channel").tap("LEAVE");
			String join = RuntimeEnvironment.getApplication().getString(R.string.action_join_channel);
			assertTrue(host.visibleTexts().toString(), host.waitForText(join, 5000));
		}
	}

	@Test
	public void aReplyNotificationOpensThePostItAnswers() throws Exception {
		try (AppHost host = AppHost.start()) {
			host.signIn("sam@oakridge.edu", "blue-river");
			// the tap on a "new reply" notification: reply 2 to post 1 of channel 1
			host.activity().handleNotification(1, AppHost.bundle("oll_notification_tag", "NEW_CHANNEL_SUB_LEVEL_POST",
					"oll_intent_extra_data", "{\"related_obj_id\": 2, \"extra_obj_id\": 1}"), false);
			assertTrue(host.visibleTexts().toString(), host.waitForText("Library open late this week.", 5000));
		}
	}
}
