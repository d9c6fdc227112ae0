package com.jalladex.utils.analytics.client.api.model;

/** Interface for app actions that can be sent as analytics events */
public interface AnalyticsAction {
	
	/** returns an id that defines this analytics event action */
	int getId();
	
	/** returns an human-friendly description of that action (no caps) */
	String getFriendlyName();
	
}
