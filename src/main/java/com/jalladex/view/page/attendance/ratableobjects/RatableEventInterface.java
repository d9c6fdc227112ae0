/*
 * Drives rating of a single event known only by its id. Content is loaded from the web service on
 * demand, and a submitted rating is sent back to the service. In both cases the returned event is
 * wrapped as fresh RatableEventContent, and null is passed to the callback when the service
 * returns no event. Whether the page may close unrated is fixed at construction and never changes.
 */
package com.jalladex.view.page.attendance.ratableobjects;

import android.support.annotation.Nullable;

import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.notification.NotificationMeta;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;

public final class RatableEventInterface extends RatableItemInterface<Event> {

	private final int eventId;
	/**
	 * Set once from the constructor; when true, canCloseWithoutRating lets the page be dismissed
	 * without a new rating.
	 */
	private final boolean eventAlreadyRated;
	
	public RatableEventInterface(AppController controller, int eventId, @Nullable Integer initialRatingAssignment, boolean eventAlreadyRated) {
		super(controller, initialRatingAssignment);
		
		this.eventId = eventId;
		this.eventAlreadyRated = eventAlreadyRated;
	}
	
	@Override
	public boolean canCloseWithoutRating() {
		return eventAlreadyRated;
	}
	
	@Override
	public boolean onPushNotificationIntercepted(NotificationMeta pushNotification) {
		// Matches only type 403 notifications whose itemId equals this event's id. The null check
		// must come first, because comparing the Integer itemId with the int id unboxes it and
		// would throw on null.
		return pushNotification.type == 403 && pushNotification.itemId != null && pushNotification.itemId == eventId;
	}
	
	@Override
	public void fetchContent(ResultCallback<RatableItemContent<Event>> callback) {
		controller.getWebserviceAPISubController().getEvent(eventId, new GetRequestCallBack<Event>() {
			
			@Override
			protected void requestResult(@Nullable Event event) {
				if (event == null) {
					callback.result(null);
				} else {
					callback.result(new RatableEventContent(event));
				}
			}
		});
	}
	
	@Override
	public void putRating(int rating, String feedback, ResultCallback<RatableItemContent<Event>> callback) {
		// The callback gets content built from the event the service sends back, not from the
		// submitted rating and feedback, so the page reflects the response.
		controller.getWebserviceAPISubController().putEventAssessmentFeedback(eventId, rating, feedback, new PutRequestCallBack<Event>() {
			
			@Override
			protected void requestResult(@Nullable Event event) {
				if (event == null) {
					callback.result(null);
				} else {
					callback.result(new RatableEventContent(event));
				}
			}
		});
	}
	
	@Override
	public int getSubmitFeedbackExtraInt() {
		// Service providers return 1 and user events 2, so 0 keeps events apart from the other
		// ratable kinds.
		return 0;
	}
	
	@Override
	public AnalyticsContext getAnalyticsContext() {
		return AnalyticsContext.EVENT_RATING;
	}
}
