/*
 * Runs the sign-in and password-reset flows through AppHost, then checks the session manager's
 * connection state, the loaded user and the texts on screen. The right password leaves connection
 * state 2 with the first name loaded, and a wrong one leaves 0 with the credentials dialog shown.
 * One reset test drives the forgot-password dialog from the login page, and the other calls
 * sendPasswordReset directly with an address that has no account.
 */
package com.jalladex.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalladex.testing.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Signing in with e-mail and password, a wrong password, and the forgotten-password request.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	/**
	 * Each test starts its own host, and tearDown closes it when set.
	 */
	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	@Test
	public void theRightPasswordOpensASession() throws Exception {
		host = AppHost.start();
		host.signIn("alex@oakridge.edu", "correct-horse");

		// The right password gives 2 here, compared with 0 after a wrong password.
		assertEquals(2, host.activity().getController().getSessionManager().getConnectionState());
		// The current user is loaded as part of signing in.
		assertEquals("Alex", host.activity().getController().getSessionManager().getCurrentUser().firstname);
	}

	@Test
	public void aWrongPasswordShowsTheBadCredentialsDialog() throws Exception {
		host = AppHost.start();
		host.signIn("alex@oakridge.edu", "wrong-horse");

		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Invalid e-mail or password"));
		// A refused sign-in leaves no session open.
		assertEquals(0, host.activity().getController().getSessionManager().getConnectionState());
	}

	@Test
	public void forgotPasswordSendsTheInstructions() throws Exception {
		host = AppHost.start();
		// The login page is shown without signing in, so its forgot-password link is on screen.
		host.activity().getController().getMainView().showPage(new LoginSubPage(host.activity().getController().getMainView()));
		host.idle();
		host.tap("Forgot password?");
		host.type("Enter your e-mail address", "alex@oakridge.edu");
		host.tap("SEND INSTRUCTIONS");

		// The confirmation may arrive after the request completes, so the test waits up to 3 s.
		assertTrue(host.visibleTexts().toString(), host.waitForText("An e-mail has been sent", 3000));
	}

	@Test
	public void anAddressThatIsNoAccountGetsTheResetFailure() throws Exception {
		host = AppHost.start();
		// No page is opened first. The static call needs only the controller, and the failure text
		// still appears on screen.
		LoginSubPage.sendPasswordReset(host.activity().getController(), "nobody@oakridge.edu");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Password reset failed", 3000));
	}
}
