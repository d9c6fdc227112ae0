package com.jalladex.utils.analytics.client.api.model;

/** Interface for app screens that can be sent as analytics views */
public interface AnalyticsPageContext {
	
	/** returns an id that defines this analytics screen */
	int getId();
	
	/** returns an human-friendly description of that screen (no caps) */
	String getFriendlyName();
	
}
