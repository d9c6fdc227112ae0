package app.school.cache;

import com.jalladex.controller.service.REService;

/**
 * Base class for the sub models; it keeps the service and the parent model they need for
 * preferences and notifications.
 */
abstract class BaseContentStore {
	
	/**
	 * Set once at construction and never replaced.
	 */
	final REService ServiceLocator;
	/** The parent model: its "Model" preference file and its listeners. */
	final AppContext Preferences;
	
	BaseContentStore(REService service, AppContext model) {
		this.ServiceLocator = service;
		this.Preferences = model;
	}
	
}
