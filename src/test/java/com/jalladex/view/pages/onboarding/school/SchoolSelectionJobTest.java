/*
 * Walks through the welcome flow before sign-in. chooseSchool starts the host, picks the school
 * and moves on to the persona step, and then each test picks a persona. The visitor persona is
 * saved and ends the flow without an account. A persona that needs an account opens the sign-in
 * dialog, which lists the school's allowed e-mail domains.
 */
package com.jalladex.view.pages.onboarding.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalladex.testing.AppHost;
import com.jalladex.view.MainViewPagesContainer;
import com.jalladex.view.pages.login.signin.VisitorSignInDialog;
import com.jalladex.view.welcome.school.WelcomeSchoolSelectionPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Before signing in, the user picks a school of the client and a persona.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolSelectionJobTest {

	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	private MainViewPagesContainer pages() {
		return host.activity().getController().getMainView().getPagesContainer();
	}

	/**
	 * Must run first in each test, because it assigns host, which pages() and tearDown both rely
	 * on.
	 */
	private void chooseSchool() throws Exception {
		host = AppHost.start();
		host.tap("Get started");
		assertTrue(host.visibleTexts().toString(), pages().getTopPage() instanceof WelcomeSchoolSelectionPage);
		host.tap("Oakridge University");
		host.tap("Next");
	}

	@Test
	public void aVisitorPersonaEndsTheWelcomeWithoutSigningIn() throws Exception {
		chooseSchool();
		host.tap("Visitor");
		host.tap("Next");

		assertEquals("Visitor", host.activity().getController().getSettingsManager().getSelectedSchoolPersona().name);
		// findPage returns null once the school selection page has left the page stack, which
		// shows the welcome flow has ended.
		assertTrue(host.visibleTexts().toString(), pages().findPage(SchoolSelectionPage.class) == null);
	}

	@Test
	public void aPersonaThatRequiresAnAccountOpensTheSignUp() throws Exception {
		chooseSchool();
		host.tap("Student");
		host.tap("Next");

		assertTrue(host.visibleTexts().toString(), pages().getTopPage() instanceof VisitorSignInDialog);
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Only oakridge.edu, alumni.oakridge.edu e-mail addresses are allowed."));
	}
}
