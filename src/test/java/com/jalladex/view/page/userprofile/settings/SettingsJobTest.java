package com.jalladex.view.page.userprofile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalladex.testing.AppHost;
import com.jalladex.view.page.userprofile.edit.posts.ShowWallPostsPage;
import com.jalladex.view.social.WallCategoryPage;

import backend.StandInData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings: changing the password (and its checks), licences, notifications of a campus
 * feed channel (also reached from a category's wall) and of group feeds, closing the account.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	/** Signs in and opens the settings from the profile tab. */
	private void openSettings() throws Exception {
		// The school and role are chosen before signing in, as a new install would.
		host = AppHost.start().chooseSchoolAndSignIn("Oakridge University", "Student", "alex@oakridge.edu", "correct-horse");
		host.tap("main_view_tab_profile");
		host.tap("header_settings_button");
	}

	private void openChangePassword() throws Exception {
		openSettings();
		host.tap("Privacy");
		host.tap("Change password");
	}

	private void submit(String current, String fresh, String confirm) {
		// The current, new and confirmation fields are typed in that order, then validated; each
		// test changes one value to trigger one outcome.
		host.type("subpage_user_profile_edit_password_current_textview", current);
		host.type("subpage_user_profile_edit_password_new_textview", fresh);
		host.type("subpage_user_profile_edit_password_confirm_textview", confirm);
		host.tap("header_validate_button");
	}

	@Test
	public void thePasswordIsChangedWithTheRightCurrentOne() throws Exception {
		openChangePassword();
		submit("correct-horse", "battery-staple", "battery-staple");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Password successfully changed", 3000));
	}

	@Test
	public void aWrongCurrentPasswordIsRefused() throws Exception {
		openChangePassword();
		submit("not-my-password", "battery-staple", "battery-staple");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Incorrect password", 3000));
	}

	@Test
	public void aConfirmationThatDiffersIsCaughtBeforeSending() throws Exception {
		openChangePassword();
		// Only the confirmation differs from the new password, so the app must refuse before any
		// request.
		submit("correct-horse", "battery-staple", "battery-stable");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Passwords do not match", 3000));
	}

	@Test
	public void theLicencesAreListed() throws Exception {
		openSettings();
		host.tap("Licenses");

		// One known entry stands for the whole licence list having loaded.
		assertTrue(host.visibleTexts().toString(), host.waitForText("ZXing (core)", 3000));
	}

	@Test
	public void aCampusFeedChannelsNotificationsAreTurnedOff() throws Exception {
		openSettings();
		host.tap("Notifications");
		// Opens the campus feed channels; tapping General toggles its notifications.
		host.tap("subpage_user_profile_notification_settings_campus_feed_notifications_button");
		assertTrue(host.visibleTexts().toString(), host.waitForText("General", 3000));
		host.tap("General");
		host.waitMs(500);

		// The setting is stored per user: category 1's user_settings, keyed by user id 1.
		assertFalse(StandInData.find(host.backend(), "social_post_categories", 1).getJSONObject("user_settings").getJSONObject("1").getBoolean("receive_notification"));
	}

	@Test
	public void aGroupsNotificationsAndThenAllGroupNotificationsAreTurnedOff() throws Exception {
		host = AppHost.start();
		// User 1 is added to group 2's members before signing in, so the group is listed among the
		// user's groups.
		StandInData.find(host.backend(), "social_groups", 2).getJSONArray("user_ids").put(1);
		host.chooseSchoolAndSignIn("Oakridge University", "Student", "alex@oakridge.edu", "correct-horse");
		host.tap("main_view_tab_profile");
		host.tap("header_settings_button");
		host.tap("Notifications");
		host.tap("subpage_user_profile_notification_settings_groups_feed_notifications_button");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Student Union Club", 3000));
		host.tap("Student Union Club");
		host.waitMs(500);
		assertFalse(StandInData.find(host.backend(), "social_groups", 2).getJSONObject("user_settings").getJSONObject("1").getBoolean("receive_notification"));

		// The root switch turns off all group notifications: the user's group flag goes false, the
		// campus flag stays true, and the group list is hidden.
		host.tap("subpage_tree_root_settings_onoffsettingsview");
		host.waitMs(500);

		assertFalse(StandInData.find(host.backend(), "users", 1).getBoolean("group_wall_notify"));
		assertTrue(StandInData.find(host.backend(), "users", 1).getBoolean("campus_wall_notify"));
		assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("Student Union Club"));
	}

	@Test
	public void aWallCategorysSettingsButtonOpensItsNotificationSettings() throws Exception {
		host = AppHost.start().chooseSchoolAndSignIn("Oakridge University", "Student", "alex@oakridge.edu", "correct-horse");
		// Posts a campus wall thread push; the posted notification's content intent extras are
		// then passed to handleNotification, as tapping it would, which opens the category's wall.
		host.push("{\"oll_notification_tag\": \"NEW_CAMPUS_WALL_THREAD\", \"oll_notification_id\": \"5\","
				+ " \"oll_intent_message\": \"New post in General\","
				+ " \"oll_intent_extra_data\": \"{\\\"related_obj_id\\\": 1, \\\"extra_obj_id\\\": 1}\"}");
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent click = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		host.activity().handleNotification(1, click.getExtras(), false);
		host.idle();
		assertTrue(String.valueOf(topPage()), topPage() instanceof WallCategoryPage);
		// On a category wall the header settings button leads to the campus feed notification
		// settings listing that category.
		host.tap("header_settings_button");

		assertTrue(String.valueOf(topPage()), topPage() instanceof ShowWallPostsPage);
		assertTrue(host.visibleTexts().toString(), host.waitForText("Campus feed notifications", 3000));
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("General"));
	}

	@Test
	public void theAccountIsClosedWithAReason() throws Exception {
		openSettings();
		host.tap("Privacy");
		host.tap("Close account");
		// The reason is typed into the dialog before YES confirms the closure.
		host.type("dialog_content_edittext", "Graduated");
		host.tap("YES");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Account closed", 5000));
		assertTrue(StandInData.find(host.backend(), "users", 1) == null);
		assertTrue(host.activity().getController().getSessionManager().getCurrentUser() == null);
	}

	/** A user with access level 1 switches the app to the client's sandbox: its school group and school are used; leaving it goes back to production. */
	@Test
	public void theAppEnvironmentIsSwitchedToTheSandboxAndBack() throws Exception {
		host = AppHost.start().chooseSchoolAndSignIn("Oakridge University", "Student", "sandra@oakridge.edu", "sand-castle");
		// tap and waitMs return the host, so the steps chain.
		host.tap("main_view_tab_profile").tap("header_settings_button").tap("App environment");
		// Choosing the test radio button and updating switches to sandbox mode, where school group
		// 2 and the sandbox school replace group 1.
		host.tap("subpage_app_environment_rb_test").tap("subpage_app_environment_rb_update_button").waitMs(1000);
		assertTrue(host.activity().getController().getSettingsManager().isSandboxMode());
		assertEquals(Integer.valueOf(2), host.activity().getController().getCurrentSchoolGroupId());
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Oakridge Sandbox"));

		// Leaving the test environment restores production: group 1 and the regular school name.
		host.tap("Exit test environment").waitMs(1000);
		assertFalse(host.activity().getController().getSettingsManager().isSandboxMode());
		assertEquals(Integer.valueOf(1), host.activity().getController().getCurrentSchoolGroupId());
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Oakridge University"));
	}

	private Object topPage() {
		return host.activity().getController().getMainView().getPagesContainer().getTopPage();
	}
}
