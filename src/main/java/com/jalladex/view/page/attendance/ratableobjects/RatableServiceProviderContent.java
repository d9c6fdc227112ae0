/*
 * Presents a campus service provider for rating, with the service name as title and the provider
 * name as subtitle. The rating and feedback shown come from the provider's oldest unrated verified
 * check-in, not from the provider itself.
 */
package com.jalladex.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.CampusServiceProvider;
import com.jalladex.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.jalladex.utils.GeneralUtils;

public final class RatableServiceProviderContent extends RatableItemContent<CampusServiceProvider> {

	public RatableServiceProviderContent(@NonNull CampusServiceProvider campusServiceProvider) {
		super(campusServiceProvider);
	}
	
	@Override
	public String getTitle() {
		return sourceObject.campus_service_name;
	}
	
	@Override
	public String getSubTitle() {
		return sourceObject.provider_name;
	}

	@Override
	public String getThumbImageUrl() {
		// Prefers the provider's own image and falls back to the campus service logo when img_url
		// is empty.
		if (GeneralUtils.isEmpty(sourceObject.img_url)) {
			return sourceObject.campus_service_logo_url;
		}
		return sourceObject.img_url;
	}
	
	@Override
	public boolean hasFeedbackHintText() {
		return GeneralUtils.isEmpty(sourceObject.custom_basic_feedback_label);
	}

	@Override
	public String getQuestionText() {
		return sourceObject.custom_basic_feedback_label;
	}

	@Override
	public Integer getUserRatingPercent() {
		// With no unrated check-in left, -1 stands in for the percentage and the feedback getter
		// below returns an empty string, so a missing check-in never causes a null dereference
		// here.
		final UserVerifiedCheckin userVerifiedCheckin = sourceObject.getOldestUnratedUserVerifiedCheckin();
		return userVerifiedCheckin == null ? -1 : userVerifiedCheckin.user_rating_percent;
	}

	@Override
	public String getUserFeedbackText() {
		final UserVerifiedCheckin userVerifiedCheckin = sourceObject.getOldestUnratedUserVerifiedCheckin();
		return userVerifiedCheckin == null ? "" : userVerifiedCheckin.user_feedback_text;
	}
}
