package com.jalladex.view.onboarding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalladex.testing.AppHost;
import com.jalladex.view.pages.home.HomePage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A new account goes through the picture and favourites steps to the last page after signing
 * up, its favourite shown on Home; a user who is done is not asked again.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobTest {

	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	@Test
	public void theStepsFollowEachOtherUntilDone() throws Exception {
		// The confirmation message names the exact address passed to signUp, so both must change
		// together.
		host = AppHost.start().signUp("quinn.moss@oakridge.edu", "tidal-wave-9", "Quinn", "Moss");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Your account has been created. A confirmation e-mail has been sent to quinn.moss@oakridge.edu.", 3000));
		// Two dialogs close in turn: this "OK" closes the account-created message and the next
		// "Ok" closes the reminder. The two texts differ in case.
		host.tap("OK");
		// The new account is not verified yet: the reminder shows over the first step.
		host.tap("Ok");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Welcome Quinn, let's get started!", 3000));
		// Skipping the picture step leads straight to the favourites step, whose "Events" entry is
		// waited for next.
		host.tap("subpage_onboarding_user_picture_not_now_button");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Events", 3000));
		host.tap("Events");
		host.tap("subpage_onboarding_user_favorites_next_button");
		assertTrue(host.visibleTexts().toString(), host.waitForText("You are all set!", 3000));
		host.tap("Done");
		// the favourite picked shows on Home
		assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Events") && !host.visibleTexts().contains("No favorites yet"));

		assertTrue(String.valueOf(host.activity().getController().getMainView().getPagesContainer().getTopPage()),
				host.activity().getController().getMainView().getPagesContainer().getTopPage() instanceof HomePage);
		int userId = host.activity().getController().getSessionManager().getCurrentUser().id;
		// After Done, the new user must be gone from the onboarding to-do list; an id left there
		// would be asked again on the next sign-in.
		assertFalse(host.activity().getController().getSettingsManager().getOBTodoUserIds().contains(userId));
	}

	@Test
	public void aUserNotListedIsNotOnboarded() throws Exception {
		host = AppHost.start();
		// The test relies on this account not being in the onboarding to-do list.
		host.signIn("alex@oakridge.edu", "correct-horse");

		assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("Welcome Alex, let's get started!"));
	}
}
