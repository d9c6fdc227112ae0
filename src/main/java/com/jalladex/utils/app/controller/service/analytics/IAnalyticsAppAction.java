package com.jalladex.utils.app.controller.service.analytics;

/** Interface for app actions that can be sent as analytics events */
public interface IAnalyticsAppAction {
	
	/** returns an id that defines this analytics event action */
	int getId();
	
	/** returns an human-friendly description of that action (no caps) */
	String getFriendlyName();
	
}
