package com.jalladex.view.userprofile.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalladex.testing.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J29: editing the profile from the settings: a name is typed and saved on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileJobTest {

	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	private void openFirstNameEditor() throws Exception {
		host = AppHost.start().chooseSchoolAndSignIn("Oakridge University", "Student", "alex@oakridge.edu", "correct-horse");
		host.tap("main_view_tab_profile");
		host.tap("header_settings_button");
		host.tap("Edit profile");
		host.tap("Alex");
	}

	@Test
	public void aNewFirstNameIsSavedAndShown() throws Exception {
		openFirstNameEditor();
		host.type("subpage_update_status_edittext", "Alexandra");
		host.tap("header_validate_button");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Alexandra", 3000));
		assertEquals("Alexandra", host.activity().getController().getSessionManager().getCurrentUser().firstname);
	}

	@Test
	public void anEmptyFirstNameIsNotSent() throws Exception {
		openFirstNameEditor();
		host.type("subpage_update_status_edittext", "  ");
		host.tap("header_validate_button");

		assertEquals("Alex", host.activity().getController().getSessionManager().getCurrentUser().firstname);
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Save"));
	}
}
