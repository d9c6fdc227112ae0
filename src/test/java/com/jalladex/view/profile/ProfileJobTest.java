package com.jalladex.view.profile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalladex.testing.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J28: the profile tab, the friends list, another user's profile, block and unblock.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	private void openFriendsProfile() {
		host = startSignedIn();
		host.tap("main_view_tab_profile");
		assertTrue(host.visibleTexts().toString(), host.waitForText("My friends", 3000));
		host.tap("My friends");
		assertTrue(host.visibleTexts().toString(), host.waitForText("sam", 3000));
		host.tap("sam");
	}

	private static AppHost startSignedIn() {
		try {
			return AppHost.start().chooseSchoolAndSignIn("Oakridge University", "Student", "alex@oakridge.edu", "correct-horse");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void theProfileTabListsFriendsAndOpensAFriendsProfile() throws Exception {
		openFriendsProfile();

		assertTrue(host.visibleTexts().toString(), host.waitForText("Message", 3000));
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("sam"));
	}

	@Test
	public void aBlockedUserIsListedUnderBlockedUsersAndCanBeUnblocked() throws Exception {
		openFriendsProfile();
		host.tap("header_more_button");
		host.tap("Block this user");
		host.tap("BLOCK");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Added to blocklist", 3000));

		host.back();
		host.back();
		host.tap("header_settings_button");
		host.tap("Privacy");
		host.tap("Blocked users");
		assertTrue(host.visibleTexts().toString(), host.waitForText("sam", 3000));
		host.tap("sam");
		host.tap("YES");
		host.waitMs(500);
		assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("sam"));
	}
}
