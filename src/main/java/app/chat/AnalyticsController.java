package app.chat;

import app.school.cache.AppContext;

/**
 * Starts a new analytics identity when the user signs out: the stored device identifier is
 * dropped, so the next user's events are not sent under the previous user's identifier.
 */
class AnalyticsController extends BasePage {

	AnalyticsController(AppController appController, AppContext model) {
		super(appController, model);
	}

	/**
	 * Only a logout kill drops the device identifier. Any other kill keeps it, so the same
	 * identity carries on.
	 */
	void start(boolean isKillForUserLogout) {
		if (isKillForUserLogout) {
			appController.getSessionService().resetDeviceIdentifier();
		}
	}
}
