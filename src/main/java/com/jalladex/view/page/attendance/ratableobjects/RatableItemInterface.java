package com.jalladex.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.notification.NotificationMeta;
import com.jalladex.utils.ResultCallback;

/**
 * Describes how one kind of ratable object is matched, loaded, rated and logged; subclasses supply
 * the specifics.
 */
public abstract class RatableItemInterface<T> {


	@NonNull 
	final AppController controller;

	/**
	 * When no rating is required, this value can be null.
	 */
	@Nullable 
	private final Integer initialRatingAssignment;
	
	RatableItemInterface(@NonNull  AppController controller, @Nullable Integer initialRatingAssignment) {
		super();
		
		this.controller = controller;
		this.initialRatingAssignment = initialRatingAssignment;
	}
	
	/**
	 * This function is called when the user has seen something that suggests that he should rate this ratable object.
	 * It can also be called while the ratable item's title may not be loaded yet, for example when the PushNotification is processed.
	 * @return whether the notification relates to this ratable object
	 */
	public abstract boolean onPushNotificationIntercepted(NotificationMeta pushNotification);

	/**
	 * Used to get the title page information.
	 * The callback receives the content, or null if it is not available.
	 */
	public abstract void fetchContent(ResultCallback<RatableItemContent<T>> callback);
	
	/**
	 * Submits the user's rating and feedback; the callback receives the resulting content.
	 */
	public abstract void putRating(int rating, String feedback, ResultCallback<RatableItemContent<T>> callback);
	
	public abstract int getSubmitFeedbackExtraInt();
	
	/**
	 * Certain objects should not return true for this.
	 * @return whether the page can be closed when rating is unsatisfied.
	 */
	public abstract boolean canCloseWithoutRating();
	
	/**
	 * A rating of zero or below counts as no rating, so only a positive rating enables submitting.
	 */
	public final boolean isSubmitButtonEnabled(int userRating) {
		return userRating > 0;
	}
	
	@NonNull
	public abstract AnalyticsContext getAnalyticsContext();
	
	/**
	 * When no rating is required, this value can be null.
	 * @return the initial rating assignment
	 */
	@Nullable 
	public Integer getInitialRatingAssignment() {
		return initialRatingAssignment;
	}
	
}
