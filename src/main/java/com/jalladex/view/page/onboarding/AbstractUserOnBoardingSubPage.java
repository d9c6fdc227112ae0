package com.jalladex.view.page.onboarding;

import android.support.annotation.NonNull;

import com.jalladex.controller.REController;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;

/**
 * Base for on-boarding pages; the static helper chooses which on-boarding step to resume for the
 * current user.
 */
public abstract class AbstractUserOnBoardingSubPage extends AbstractSubPage {

	AbstractUserOnBoardingSubPage(@NonNull MainView _mainView) {
		super(_mainView);
	}

	/**
	 * Does nothing unless a user is signed in and listed as still needing on-boarding; the picture
	 * step comes before favorites, so favorites opens only once the picture step is recorded as
	 * done.
	 */
	public static void promptForUserOnBoardingIfNeeded(@NonNull MainView mainView, boolean automaticAction) {

		REController controller = mainView.getController();

		User currentUser = controller.getSessionManager().getCurrentUser();
		if (currentUser == null) {
			return;
		}

		// First verifies if the user needs to check out the on boarding pages
		if (!controller.getSettingsManager().getOBTodoUserIds().contains(currentUser.id)) {
			return;
		}

		AbstractSubPage nextOBPage;

		if (controller.getSettingsManager().getOBPictureDoneUserIds().contains(currentUser.id)) {
			// Picture step (step 1) has been done already, we show user favorites page
			nextOBPage = new OnBoardingUserFavoritesSubPage(mainView);
		} else {
			// Since no information was found we assume he needs to set up his profile picture
			nextOBPage = new OnBoardingUserPictureSubPage(mainView);
		}

		if (automaticAction) {
			mainView.openPageAsAutomaticAction(nextOBPage);
		} else {
			mainView.openPage(nextOBPage);
		}
	}
}
