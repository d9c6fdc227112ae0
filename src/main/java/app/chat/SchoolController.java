package app.chat;

import app.school.cache.AppContext;

/**
 * Keeps the images of the school's location categories cached on disk while the activity lives.
 */
class SchoolController extends BasePage {
	private final CachedLocationsImagesSubController locationImages;

	SchoolController(AppController appController, AppContext model) {
		super(appController, model);
		locationImages = new CachedLocationsImagesSubController(appController, model);
	}

	/**
	 * The URL set starts empty and changes only when performCacheUpdate gets a non-null list.
	 */
	CachedLocationsImagesSubController getLocationImages() {
		return locationImages;
	}

	/**
	 * Unbinds the location image cache with the same logout flag.
	 */
	void reset(boolean isKillForUserLogout) {
		locationImages.unbind(isKillForUserLogout);
	}
}
