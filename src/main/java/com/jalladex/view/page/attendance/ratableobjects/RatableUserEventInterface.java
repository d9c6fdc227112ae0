/*
 * Drives rating of a user event known only by its id. fetchContent requests the user event from
 * the web service, and putRating sends the rating and feedback for it. In both cases a returned
 * user event is wrapped as RatableUserEventContent, and null is passed on when none comes back.
 * The already-rated flag from construction decides whether the page may close unrated.
 */
package com.jalladex.view.page.attendance.ratableobjects;

import android.support.annotation.Nullable;

import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.notification.NotificationMeta;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;

public final class RatableUserEventInterface extends RatableItemInterface<UserEvent> {

	private final int userEventId;
	private final boolean userEventAlreadyRated;
	
	public RatableUserEventInterface(AppController controller, int userEventId, @Nullable Integer initialRatingAssignment, boolean userEventAlreadyRated) {
		super(controller, initialRatingAssignment);
		
		this.userEventId = userEventId;
		this.userEventAlreadyRated = userEventAlreadyRated;
	}
	
	@Override
	public boolean canCloseWithoutRating() {
		return userEventAlreadyRated;
	}
	
	@Override
	public boolean onPushNotificationIntercepted(NotificationMeta pushNotification) {
		// Accepts only type 404 notifications for this user event's id; checking itemId for null
		// first keeps the unboxing comparison from throwing.
		return pushNotification.type == 404 && pushNotification.itemId != null && pushNotification.itemId == userEventId;
	}
	
	@Override
	public void fetchContent(ResultCallback<RatableItemContent<UserEvent>> callback) {
		controller.getWebserviceAPISubController().getUserEvent(userEventId, new GetRequestCallBack<UserEvent>() {
			
			@Override
			protected void requestResult(@Nullable UserEvent userEvent) {
				if (userEvent == null) {
					callback.result(null);
				} else {
					callback.result(new RatableUserEventContent(userEvent));
				}
			}
		});
	}
	
	@Override
	public void putRating(int rating, String feedback, ResultCallback<RatableItemContent<UserEvent>> callback) {
		// The page is refreshed from the user event in the service's response rather than from the
		// submitted values.
		controller.getWebserviceAPISubController().putUserEventAssessmentFeedback(userEventId, rating, feedback, new PutRequestCallBack<UserEvent>() {
			
			@Override
			protected void requestResult(@Nullable UserEvent userEvent) {
				if (userEvent == null) {
					callback.result(null);
				} else {
					callback.result(new RatableUserEventContent(userEvent));
				}
			}
		});
	}
	
	@Override
	public int getSubmitFeedbackExtraInt() {
		// Differs from events, which return 0, and from service providers, which return 1.
		return 2;
	}
	@Override
	public AnalyticsContext getAnalyticsContext() {
		return AnalyticsContext.USER_EVENT_RATING;
	}
}
