package com.jalladex.model;

import com.jalladex.controller.service.REService;

/**
 * Base class for the sub models; it keeps the service and the parent model they need for
 * preferences and notifications.
 */
abstract class AbstractSubModel {
	
	final REService ollService;
	final REModel 	model;
	
	AbstractSubModel(REService ollService, REModel model) {
		this.ollService = ollService;
		this.model = model;
	}
	
}
