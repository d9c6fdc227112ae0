package com.jalladex.view.userprofile.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalladex.testing.AppHost;

import backend.StandInData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Editing the profile from the settings: a name is typed and saved on the server, a school
 * e-mail address is added and removed, the persona is changed, the campus is changed.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileJobTest {

	/**
	 * Set by each test; it stays null if a test fails before assigning it, hence the check in
	 * tearDown.
	 */
	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	/** Signs in and opens the settings from the profile tab. */
	private void openSettings() throws Exception {
		host = AppHost.start().chooseSchoolAndSignIn("Oakridge University", "Student", "alex@oakridge.edu", "correct-horse");
		host.tap("main_view_tab_profile");
		host.tap("header_settings_button");
	}

	private void openFirstNameEditor() throws Exception {
		openSettings();
		host.tap("Edit profile");
		// The row showing the current first name, Alex, opens its editor.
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
		// Only spaces: the name must stay Alex and the Save text is still shown.
		host.type("subpage_update_status_edittext", "  ");
		host.tap("header_validate_button");

		assertEquals("Alex", host.activity().getController().getSessionManager().getCurrentUser().firstname);
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Save"));
	}

	@Test
	public void aSchoolEmailIsAddedThenRemoved() throws Exception {
		openSettings();
		host.tap("Account email addresses");
		host.tap("subpage_user_account_emails_add_school_email_button");
		host.type("subpage_add_school_email_text_input", "a.rivera@oakridge.edu");
		host.tap("subpage_add_school_email_save_button");

		assertTrue(host.visibleTexts().toString(), host.waitForText("a.rivera@oakridge.edu", 3000));
		assertTrue(StandInData.find(host.backend(), "users", 1).getJSONArray("secondary_emails").toString().contains("a.rivera@oakridge.edu"));

		host.tap("a.rivera@oakridge.edu");
		host.tap("REMOVE");
		// Gives the removal time to reach the backend before it is read.
		host.waitMs(500);

		// An empty array means the address is gone from the server, not just hidden on screen.
		assertEquals("[]", StandInData.find(host.backend(), "users", 1).getJSONArray("secondary_emails").toString());
		assertTrue(host.visibleTexts().toString(), !host.visibleTexts().contains("a.rivera@oakridge.edu"));
	}

	@Test
	public void thePersonaIsChanged() throws Exception {
		openSettings();
		host.tap("Edit profile");
		host.tap("subpage_user_profile_edit_school_persona_button");
		host.tap("Visitor");
		host.tap("subpage_user_school_persona_selection_update_button");
		host.waitMs(500);

		// Visitor is persona 2, checked both on the server and in the session's user.
		assertEquals(2, StandInData.find(host.backend(), "users", 1).getInt("school_persona_id"));
		assertEquals(2, host.activity().getController().getSessionManager().getCurrentUser().school_persona_id);
	}

	@Test
	public void theCampusIsChangedWithAPersonaOfTheNewCampus() throws Exception {
		// Signs in here rather than through openSettings, as the campus is changed from the
		// profile tab, not the settings.
		host = AppHost.start().chooseSchoolAndSignIn("Oakridge University", "Student", "alex@oakridge.edu", "correct-horse");
		host.tap("main_view_tab_profile");
		host.tap("My campus");
		host.tap("Oakridge Downtown");
		host.tap("subpage_user_school_selection_next_button");
		// The personas of the new campus are loaded after the next button, so the test waits for
		// one of them.
		assertTrue(host.visibleTexts().toString(), host.waitForText("Downtown student", 3000));
		host.tap("Downtown student");
		host.tap("subpage_user_school_persona_selection_update_button");
		host.waitMs(500);

		// Campus, persona and the app model's school all become id 3.
		assertEquals(3, StandInData.find(host.backend(), "users", 1).getInt("school_id"));
		assertEquals(3, StandInData.find(host.backend(), "users", 1).getInt("school_persona_id"));
		assertEquals(3, host.activity().getController().getModel().getSchoolInfo().getSchool().id);
	}
}
