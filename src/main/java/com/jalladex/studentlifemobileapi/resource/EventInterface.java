package com.jalladex.studentlifemobileapi.resource;

/**
 * What event lists show of an event, whatever its resource (campus event, user event).
 * Start is in epoch seconds.
 */
public interface EventInterface {
	int getId();

	String getTitle();

	String getDescription();

	long getStart();

	/**
	 * Event falls back to the full image when its thumbnail is empty.
	 */
	String getThumbImageUrl();

	boolean isAllDay();
}
