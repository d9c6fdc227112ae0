package com.jalladex.utils.app.controller.service.analytics;

/** Interface for app screens that can be sent as analytics views */
public interface IAnalyticsAppScreen {
	
	/** returns an id that defines this analytics screen */
	int getId();
	
	/** returns an human-friendly description of that screen (no caps) */
	String getFriendlyName();
	
}
