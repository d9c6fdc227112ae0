/*
 * Base for the activity's page controllers: it holds the shared app controller and model, and
 * unbind does nothing by default.
 */
package app.chat;

import app.school.cache.AppContext;

abstract class BasePage {
	
	final AppController appController;
	final AppContext model;
	
	BasePage(final AppController appController, AppContext model) {
		this.appController = appController;
		this.model = model;
	}
	
	void unbind(boolean isKillForUserLogout) {
	}
}
