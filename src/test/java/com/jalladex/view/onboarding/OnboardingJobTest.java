package com.jalladex.view.onboarding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalladex.testing.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J5: a user still to be on-boarded goes through the picture and favourites steps to the last
 * page after signing in; a user who is done is not asked again.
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
		host = AppHost.start();
		host.activity().getController().getSettingsManager().addOBTodoUserId(1);
		host.signIn("alex@oakridge.edu", "correct-horse");

		assertTrue(host.visibleTexts().toString(), host.waitForText("Welcome Alex, let's get started!", 3000));
		host.tap("subpage_onboarding_user_picture_not_now_button");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Not now", 3000));
		host.tap("subpage_onboarding_user_favorites_not_now_button");
		assertTrue(host.visibleTexts().toString(), host.waitForText("You are all set!", 3000));
		host.tap("Done");

		assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("You are all set!"));
		assertFalse(host.activity().getController().getSettingsManager().getOBTodoUserIds().contains(1));
	}

	@Test
	public void aUserNotListedIsNotOnboarded() throws Exception {
		host = AppHost.start();
		host.signIn("alex@oakridge.edu", "correct-horse");

		assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("Welcome Alex, let's get started!"));
	}
}
