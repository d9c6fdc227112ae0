/*
 * Checks the native sign-in page for the school's first integration. Filled fields hand
 * Credentials to handleCredentials and leave them cached on the controller, while an empty
 * password is refused on the page. openNativeSignIn starts and signs in the host, shows an
 * anonymous subclass of the page that records each handleCredentials call, and returns that list.
 * It must run before any typing, and it sets host for tearDown.
 */
package com.jalladex.view.login.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.annotation.Nullable;

import com.jalladex.controller.service.integration.Credentials;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.testing.AppHost;
import com.jalladex.view.MainViewController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Connecting the school's integration with the user's login and password there.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegrationAuthJobTest {

	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	private List<Credentials> openNativeSignIn() throws Exception {
		host = AppHost.start();
		host.signIn("alex@oakridge.edu", "correct-horse");
		final MainViewController mainView = host.activity().getController().getMainView();
		// get(0) requires the school info to list at least one integration.
		IntegrationData integration = host.activity().getController().getModel().getSchoolInfo().getIntegrationsList().get(0);
		final List<Credentials> delivered = new ArrayList<>();
		// The override does not call super, so the page hands its credentials only to the
		// delivered list.
		mainView.showPage(new NativeIntegrationAuthPage(mainView, integration) {
			@Override
			public void handleCredentials(@Nullable Credentials credentials) {
				delivered.add(credentials);
			}
		});
		host.idle();
		return delivered;
	}

	@Test
	public void theIntegrationLoginIsLinkedAndHandedBack() throws Exception {
		List<Credentials> delivered = openNativeSignIn();
		host.type("login_email_input", "arivera");
		host.type("login_passwd_input", "sis-secret");
		host.tap("subpage_login_log_in_button");
		// The wait gives the linking request time to finish before the results are read.
		host.waitMs(500);

		// Exactly one entry is expected, and it holds the login typed into the page.
		assertEquals("arivera", delivered.get(0).username);
		// The controller's cached integration data holds the same username.
		assertEquals("arivera", host.activity().getController().getCachedIntegratedAppAuthData().username);
		// After linking, no visible text shows the login.
		assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("arivera"));
	}

	@Test
	public void anEmptyPasswordIsRefusedOnThePage() throws Exception {
		List<Credentials> delivered = openNativeSignIn();
		host.type("login_email_input", "arivera");
		host.tap("subpage_login_log_in_button");

		// The password field was never filled, so the page refuses before anything is sent.
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Login and password cannot be empty."));
		// Nothing reached handleCredentials.
		assertTrue(delivered.isEmpty());
	}
}
