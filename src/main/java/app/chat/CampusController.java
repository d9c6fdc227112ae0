package app.chat;

import app.school.cache.AppContext;

/**
 * Keeps the campus guide's tile images cached on disk while the activity lives.
 */
class CampusController extends BasePage {
	private final CachedTileImagesSubController tileImages;

	CampusController(AppController appController, AppContext model) {
		super(appController, model);
		// Created together with this page, so tile caching starts as soon as the page is built.
		tileImages = new CachedTileImagesSubController(appController, model);
	}

	CachedTileImagesSubController getTileImages() {
		return tileImages;
	}

	/**
	 * After this call the tile cache no longer reacts to model or foreground events.
	 */
	void reset(boolean isKillForUserLogout) {
		tileImages.unbind(isKillForUserLogout);
	}
}
