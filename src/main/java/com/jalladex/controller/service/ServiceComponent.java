package com.jalladex.controller.service;

import android.content.Context;

/**
 * Base for service sub-managers; the hooks default to no-ops and are overridden as needed.
 */
abstract class ServiceComponent {
	
	final REService service;
	/** The service as a Context, for preferences, files and system services. */
	final Context appContext;
	
	ServiceComponent(REService service) {
		this.service = service;
		// The service itself, not the application context; it lives as long as the service.
		this.appContext = service;
	}
	
	/** Called by the service once every component exists: first onStart, then registerListeners. */
	final void start() {
		// onStart runs before registerListeners, so a listener registered there can rely on what
		// onStart set up.
		onStart();
		registerListeners();
	}
	
	protected void onStart() {}
	void registerListeners() {}
	/** Called when the network comes back after being lost. */
	protected void onReconnected() {}
	void onUserLogout() {}

}
