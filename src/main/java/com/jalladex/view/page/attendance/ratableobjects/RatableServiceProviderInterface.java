/*
 * Drives rating of a campus service provider object already held in memory, so fetchContent
 * answers synchronously from it without any network call. The initial rating comes from the
 * check-in passed at construction. Submitting instead looks up the provider's oldest unrated
 * verified check-in at call time. Pages for providers can never be closed without rating.
 */
package com.jalladex.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.notification.NotificationMeta;
import com.jalladex.studentlifemobileapi.resource.CampusServiceProvider;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.jalladex.utils.ResultCallback;

public final class RatableServiceProviderInterface extends RatableItemInterface<CampusServiceProvider> {
	
	private final CampusServiceProvider campusServiceProvider;

	public RatableServiceProviderInterface(@NonNull AppController controller, @NonNull CampusServiceProvider campusServiceProvider,
			@NonNull UserVerifiedCheckin userVerifiedCheckin) {
		// Only the check-in's user_rating_percent is used, to seed the initial rating; the
		// check-in object itself is not kept.
		super(controller, userVerifiedCheckin.user_rating_percent);
		
		this.campusServiceProvider = campusServiceProvider;
	}
	
	@Override
	public boolean canCloseWithoutRating() {
		return false;
	}
	
	@Override
	public boolean onPushNotificationIntercepted(NotificationMeta pushNotification) {
		// Matches type 601 notifications whose itemId equals this provider's id; intValue() is
		// reached only after the null check.
		return pushNotification.type == 601
				&& pushNotification.itemId != null && pushNotification.itemId.intValue() == campusServiceProvider.id;
	}
	
	@Override
	public void fetchContent(final ResultCallback<RatableItemContent<CampusServiceProvider>> callback) {
		callback.result(new RatableServiceProviderContent(campusServiceProvider));
	}
	
	@Override
	public void putRating(int rating, String feedback, final ResultCallback<RatableItemContent<CampusServiceProvider>> callback) {
		
		// When no unrated check-in remains there is nothing to send, so the current provider is
		// returned as content without contacting the service.
		final UserVerifiedCheckin userVerifiedCheckin = campusServiceProvider.getOldestUnratedUserVerifiedCheckin();
		if (userVerifiedCheckin == null) {
			callback.result(new RatableServiceProviderContent(campusServiceProvider));
		} else {
			controller.getWebserviceAPISubController().putCampusServiceProviderFeedback(campusServiceProvider.id, userVerifiedCheckin.verified_checkin_id, rating, feedback, new PutRequestCallBack<CampusServiceProvider>() {

				// The callback parameter shadows the field of the same name, so the enclosing
				// instance's provider has to be reached through
				// RatableServiceProviderInterface.this.
				@Override
				protected void requestResult(@Nullable CampusServiceProvider campusServiceProvider, int resultCode, String errorMessage) {
					if (campusServiceProvider == null) {
						// -1 yields no content; any other failure keeps the current provider
						callback.result(resultCode == -1 ? null : new RatableServiceProviderContent(RatableServiceProviderInterface.this.campusServiceProvider));
					} else {
						// A returned provider replaces the held one only as the new content; the
						// campusServiceProvider field itself stays unchanged.
						callback.result(new RatableServiceProviderContent(campusServiceProvider));
					}
				}
			});
		}
	}
	
	@Override
	public int getSubmitFeedbackExtraInt() {
		return 1;
	}

	@Override
	public AnalyticsContext getAnalyticsContext() {
		return AnalyticsContext.SERVICE_PROVIDER_RATING;
	}
}
