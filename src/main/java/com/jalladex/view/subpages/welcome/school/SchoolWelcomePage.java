package com.jalladex.view.subpages.welcome.school;

import androidx.annotation.NonNull;

import com.jalladex.view.MainViewController;
import com.jalladex.view.pages.onboarding.school.SchoolSelectionPage;

/**
 * The welcome page opened by hand (dev console "Open login page"), under the login page: the same
 * school welcome as the one shown at start with no user.
 */
public class SchoolWelcomePage extends SchoolSelectionPage {

	/**
	 * Adds nothing to its parent; it only gives the hand-opened welcome its own class.
	 */
	public SchoolWelcomePage(@NonNull MainViewController mainView) {
		super(mainView);
	}
}
