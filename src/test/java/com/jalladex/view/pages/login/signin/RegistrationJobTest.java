package com.jalladex.view.pages.login.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalladex.testing.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J3: a new account by e-mail for a school and persona that require one; the school's allowed
 * e-mail domains and an address already taken (409) are answered as the page shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {

	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	private void signUp(String email) throws Exception {
		host = AppHost.start();
		host.tap("Get started");
		host.tap("Oakridge University");
		host.tap("Next");
		host.tap("Student");
		host.tap("Next");
		host.type("E-mail", email);
		host.type("Password", "secret-pass");
		host.type("First name", "Pat");
		host.type("Last name", "Lee");
		host.tap("subpage_create_new_profile_done_button");
	}

	@Test
	public void aNewAddressOfTheSchoolCreatesTheAccountAndSignsIn() throws Exception {
		signUp("pat@oakridge.edu");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Your account has been created.", 3000));
		host.waitMs(500);
		assertEquals("pat@oakridge.edu", host.activity().getController().getSessionManager().getCurrentUser().email);
	}

	@Test
	public void anAddressOutsideTheAllowedDomainsIsRefused() throws Exception {
		signUp("pat@gmail.com");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Use an address ending in oakridge.edu, alumni.oakridge.edu", 3000));
		assertEquals(null, host.activity().getController().getSessionManager().getCurrentUser());
	}

	@Test
	public void anAddressThatHasAnAccountAsksToLogIn() throws Exception {
		signUp("alex@oakridge.edu");

		assertTrue(host.visibleTexts().toString(), host.waitForText("An account already exists for alex@oakridge.edu. Log in instead.", 3000));
	}

	@Test
	public void aShortPasswordIsCaughtBeforeAnyRequest() throws Exception {
		host = AppHost.start();
		host.tap("Get started");
		host.tap("Oakridge University");
		host.tap("Next");
		host.tap("Student");
		host.tap("Next");
		host.type("E-mail", "pat@oakridge.edu");
		host.type("Password", "12345");
		host.type("First name", "Pat");
		host.type("Last name", "Lee");
		host.tap("subpage_create_new_profile_done_button");

		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("The password is too short."));
	}
}
