/*
 * Signs up from launch and checks how the registration page answers four cases: an address of the
 * school's domain, an address outside its allowed domains, an address that already has an account,
 * and a password that is too short.
 */
package com.jalladex.view.pages.login.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalladex.testing.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A new account by e-mail for a school and persona that require one; the school's allowed
 * e-mail domains and an address already taken (409) are answered as the page shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {

	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	/**
	 * Each sign-up uses the same password and first and last name, so the address alone decides
	 * the outcome of a test.
	 */
	private void signUp(String email) throws Exception {
		host = AppHost.start().signUp(email, "secret-pass", "Pat", "Lee");
	}

	@Test
	public void aNewAddressOfTheSchoolCreatesTheAccountAndSignsIn() throws Exception {
		signUp("pat@oakridge.edu");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Your account has been created.", 3000));
		// The short wait lets the sign-in that follows account creation finish before the
		// session's current user is read.
		host.waitMs(500);
		assertEquals("pat@oakridge.edu", host.activity().getController().getSessionManager().getCurrentUser().email);
	}

	@Test
	public void anAddressOutsideTheAllowedDomainsIsRefused() throws Exception {
		signUp("pat@gmail.com");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Use an address ending in oakridge.edu, alumni.oakridge.edu", 3000));
		// A refused domain leaves no one signed in, so the session's current user is null.
		assertEquals(null, host.activity().getController().getSessionManager().getCurrentUser());
	}

	@Test
	public void anAddressThatHasAnAccountAsksToLogIn() throws Exception {
		signUp("alex@oakridge.edu");

		assertTrue(host.visibleTexts().toString(), host.waitForText("An account already exists for alex@oakridge.edu. Log in instead.", 3000));
	}

	@Test
	public void aShortPasswordIsCaughtBeforeAnyRequest() throws Exception {
		// A five-character password is rejected on the page itself; the text is read at once,
		// without waiting for any response.
		host = AppHost.start().signUp("pat@oakridge.edu", "12345", "Pat", "Lee");

		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("The password is too short."));
	}
}
