package com.jalladex.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;

/**
 * Wraps the object being rated and exposes what the rating page shows; subclasses read every value
 * from sourceObject.
 */
public abstract class RatableItemContent<T> {

	/**
	 * This is the Event, UserEvent or CampusServiceProvider which is associated with this ratable object.
	 */
	@NonNull
	final T sourceObject;

	RatableItemContent(@NonNull T sourceObject) {
		this.sourceObject = sourceObject;
	}

	@NonNull
	public final T getSourceObject() {
		return sourceObject;
	}

	public abstract String getTitle();
	public abstract String getSubTitle();
	public abstract String getThumbImageUrl();
	/**
	 * True means the custom feedback label is null or empty.
	 */
	public abstract boolean hasFeedbackHintText();
	public abstract String getQuestionText();
	public abstract Integer getUserRatingPercent();
	public abstract String getUserFeedbackText();
}
