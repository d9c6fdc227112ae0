package com.jalladex.controller;

import com.jalladex.model.REModel;

abstract class AbstractSubController {
	
	final REController controller;
	final REModel model;
	
	AbstractSubController(final REController controller, REModel model) {
		this.controller = controller;
		this.model = model;
	}
	
	/**
	 * Called when the owning controller shuts this part down. The flag tells whether the kill is
	 * due to user logout.
	 */
	abstract void kill(boolean isKillForUserLogout);
}
