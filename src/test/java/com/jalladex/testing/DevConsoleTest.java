/*
 * Signs in either as a user flagged for developer access or as an ordinary user, then goes to the
 * settings page from the profile tab. The dev user must find a "Dev Console" entry whose options
 * appear when it is tapped; the ordinary user must not see the entry. Each test owns its host, and
 * tearDown closes it.
 */
package com.jalladex.testing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The developer console, opened where the code opens it: the settings page of a user flagged as dev.
 */
@RunWith(RobolectricTestRunner.class)
public class DevConsoleTest {

	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	/**
	 * The order is required: the settings button is tapped in the profile tab's header, so that
	 * tab must be opened first.
	 */
	private void openSettings(String email, String password) throws Exception {
		host = AppHost.start();
		host.signIn(email, password);
		host.tap("main_view_tab_profile");
		host.tap("header_settings_button");
	}

	@Test
	public void aDevUserOpensTheConsoleFromTheSettings() throws Exception {
		openSettings("dev@oakridge.edu", "dev-console");

		// The entry is tapped by its visible text rather than by a view id.
		host.tap("Dev Console");

		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Overwrite WL config"));
		assertTrue(host.visibleTexts().contains("Force close top page"));
	}

	@Test
	public void otherUsersAreNotOfferedTheConsole() throws Exception {
		openSettings("alex@oakridge.edu", "correct-horse");

		assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("Dev Console"));
	}
}
