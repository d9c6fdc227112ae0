package com.jalladex.view.pages.userprofile.edit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.userprofile.edit.EditProfileSubPage;

/**
 * Asks the signed-in user to complete the profile: while the first or the last name is missing,
 * the profile editor is opened over the current page (once; not again while it is on top).
 */
public final class ProfileEditHelper {

	private ProfileEditHelper() {
	}

	public static void promptIfNeeded(@NonNull MainViewController mainView) {
		if (!isEditRequired(mainView.getController().getSessionManager().getCurrentUser())) {
			return;
		}
		if (mainView.getPagesContainer().getTopPage() instanceof EditProfileSubPage) {
			return;
		}
		mainView.pushPage(new EditProfileSubPage(mainView));
	}

	/** Whether a signed-in user lacks a name the profile must show. */
	static boolean isEditRequired(@Nullable User user) {
		return user != null && (GeneralUtils.isBlank(user.firstname) || GeneralUtils.isBlank(user.lastname));
	}
}
