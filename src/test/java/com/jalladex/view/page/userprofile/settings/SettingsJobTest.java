package com.jalladex.view.page.userprofile.settings;

import static org.junit.Assert.assertTrue;

import com.jalladex.testing.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J30: settings: changing the password (and its checks), licences.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	private void openChangePassword() throws Exception {
		host = AppHost.start().chooseSchoolAndSignIn("Oakridge University", "Student", "alex@oakridge.edu", "correct-horse");
		host.tap("main_view_tab_profile");
		host.tap("header_settings_button");
		host.tap("Privacy");
		host.tap("Change password");
	}

	private void submit(String current, String fresh, String confirm) {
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
		submit("correct-horse", "battery-staple", "battery-stable");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Passwords do not match", 3000));
	}

	@Test
	public void theLicencesAreListed() throws Exception {
		host = AppHost.start().chooseSchoolAndSignIn("Oakridge University", "Student", "alex@oakridge.edu", "correct-horse");
		host.tap("main_view_tab_profile");
		host.tap("header_settings_button");
		host.tap("Licenses");

		assertTrue(host.visibleTexts().toString(), host.waitForText("ZXing (core)", 3000));
	}
}
