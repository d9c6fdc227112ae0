package com.jalladex.view.onboarding;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.chat.AppController;
import app.common.model.onboarding.SchoolFilterType;
import app.school.cache.CacheTypes;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.subresource.HealthAndWellnessConfig;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

/**
 * Base for on-boarding pages; the static helper chooses which on-boarding step to resume for the
 * current user.
 */
public abstract class OnboardingSubpage extends SubPage {

	OnboardingSubpage(@NonNull MainViewController _mainView) {
		super(_mainView);
	}

	/** The step a picture or favorites page records as done; feature pages have none. */
	@Nullable
	CacheTypes.Type getPageType() {
		return null;
	}

	/** The school feature a feature page presents; ALL is shown to every school. */
	@NonNull
	SchoolFilterType getFeatureType() {
		return SchoolFilterType.ALL;
	}

	/** Records the picture or favorites step as done for the signed-in user. */
	void markPageDone() {
		User currentUser = controller.getSessionManager().getCurrentUser();
		if (currentUser == null) {
			return;
		}
		// Finishing the picture step adds the user to the picture-done set, which showIfNeeded
		// reads to open favorites next. Finishing favorites removes the user from the to-do set,
		// after which showIfNeeded opens nothing for them.
		if (getPageType() == CacheTypes.Type.PROFILE_PICTURE) {
			controller.getSettingsManager().addOBPictureDoneUserIds(currentUser.id);
		} else if (getPageType() == CacheTypes.Type.FAVORITES) {
			controller.getSettingsManager().removeOBTodoUserId(currentUser.id);
		}
	}

	/** Records a feature page as seen by the signed-in user, so it is not shown again. */
	void markAsSeen() {
		User currentUser = controller.getSessionManager().getCurrentUser();
		if (currentUser != null) {
			// apply() stores the flag in memory at once and writes it to disk later, so an
			// immediate showNextPage already sees it.
			controller.getUIStatePreferences().edit().putBoolean(seenKey(currentUser, getClass()), true).apply();
		}
	}

	@NonNull
	private static String seenKey(@NonNull User user, @NonNull Class<?> pageClass) {
		// Per user and per page class. For example, user 42 on OnboardingCampusPassPage gives
		// "onboarding_seen_42_OnboardingCampusPassPage". Renaming a page class makes its flag
		// start unset.
		return "onboarding_seen_" + user.id + "_" + pageClass.getSimpleName();
	}

	/**
	 * Does nothing unless a user is signed in and listed as still needing on-boarding; the picture
	 * step comes before favorites, so favorites opens only once the picture step is recorded as
	 * done.
	 */
	public static void showIfNeeded(@NonNull MainViewController mainView, boolean automaticAction) {

		AppController controller = mainView.getController();

		User currentUser = controller.getSessionManager().getCurrentUser();
		if (currentUser == null) {
			return;
		}

		// First verifies if the user needs to check out the on boarding pages
		if (!controller.getSettingsManager().getOBTodoUserIds().contains(currentUser.id)) {
			return;
		}

		SubPage nextOBPage;

		if (controller.getSettingsManager().getOBPictureDoneUserIds().contains(currentUser.id)) {
			// Picture step (step 1) has been done already, we show user favorites page
			nextOBPage = new OnboardingFavoritesSubpage(mainView);
		} else {
			// Since no information was found we assume he needs to set up his profile picture
			nextOBPage = new OnboardingPictureSubpage(mainView);
		}

		if (automaticAction) {
			mainView.pushPage(nextOBPage);
		} else {
			mainView.showPage(nextOBPage);
		}
	}

	/**
	 * Opens the step after the given one: picture, favorites, then each feature page the school
	 * offers and the user has not seen, then the terminal page. A welcome display opens the next
	 * step as an automatic action.
	 */
	static void showNextPage(@NonNull MainViewController mainView, @NonNull OnboardingSubpage current, boolean displayWelcomePage) {
		AppController controller = mainView.getController();
		User currentUser = controller.getSessionManager().getCurrentUser();
		if (currentUser == null) {
			return;
		}
		OnboardingSubpage next = null;
		// Picture always leads to favorites, with no check; the terminal page leads nowhere.
		if (current instanceof OnboardingPictureSubpage) {
			next = new OnboardingFavoritesSubpage(mainView);
		} else if (!(current instanceof OnboardingTerminalPage)) {
			// This array sets the order feature pages are offered in, with the terminal page last.
			OnboardingSubpage[] features = {new OnboardingCampusPassPage(mainView), new OnboardingExposureNotificationPage(mainView),
					new OnboardingSafetySummaryPage(mainView), new OnboardingTerminalPage(mainView)};
			// From favorites every entry is a candidate. From a feature page, entries up to and
			// including the one of the same class are skipped, so only later pages can come next.
			boolean after = !(current instanceof OnboardingFeaturePage);
			for (OnboardingSubpage feature : features) {
				if (!after) {
					after = feature.getClass() == current.getClass();
				} else if (isOffered(controller, feature.getFeatureType()) && !controller.getUIStatePreferences().getBoolean(seenKey(currentUser, feature.getClass()), false)) {
					next = feature;
					break;
				}
			}
		}
		// The picture page closes itself before moving on; the other steps close here.
		if (!(current instanceof OnboardingPictureSubpage)) {
			current.closeSubPage();
		}
		// Null after the terminal page, or when no later page is offered and unseen; the current
		// page has still been closed.
		if (next == null) {
			return;
		}
		if (displayWelcomePage) {
			mainView.pushPage(next);
		} else {
			mainView.showPage(next);
		}
	}

	/** Whether the school's health and wellness settings offer the given feature. */
	private static boolean isOffered(@NonNull AppController controller, @NonNull SchoolFilterType type) {
		if (type == SchoolFilterType.ALL) {
			return true;
		}
		AppConfiguration appConfig = controller.getModel().getSchoolInfo().getAppConfiguration();
		// Missing configuration at any level counts as not offered.
		HealthAndWellnessConfig config = appConfig == null || appConfig.feature_info == null ? null : appConfig.feature_info.health_and_wellness;
		if (config == null || !config.is_enabled || !config.ct_onboarding_enabled) {
			return false;
		}
		switch (type) {
			case HAW_HEALTH_PASS:
				return config.ct_health_pass_enabled;
			case HAW_EXPOSURE_NOTIFICATION:
				return config.ct_contact_log_enabled;
			// Other non-ALL types are offered whenever onboarding is enabled.
			default:
				return true;
		}
	}
}
