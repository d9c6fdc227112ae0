package app.chat;

/**
 * Created last, once the pages exist: runs the app rating prompt, which asks on each return to the
 * app whether a rating is due.
 */
class NavigationController {
	private final AppRatingPrompt ratingPrompt;

	NavigationController(AppController appController) {
		ratingPrompt = new AppRatingPrompt(appController, appController.getServiceHub());
	}

	void reset() {
		// Always unbinds as a logout kill, whatever the reason for the reset.
		ratingPrompt.unbind(true);
	}
}
