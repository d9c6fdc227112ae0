package com.jalladex.controller.service;

/**
 * Base for service sub-managers; the hooks default to no-ops and are overridden as needed.
 */
abstract class AbstractREServiceManager {
	
	final REService service;
	
	AbstractREServiceManager(REService service) {
		this.service = service;
	}
	
	void onCreate() {}
	void onPostModelCreate() {}
	void onUserLogout() {}

}
