/*
 * Adapts a server UserEvent to the RatableItemContent accessors, returning each value directly
 * from the wrapped user event, in the same way as the event variant.
 */
package com.jalladex.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.GeneralUtils;

public final class RatableUserEventContent extends RatableItemContent<UserEvent> {

	public RatableUserEventContent(@NonNull UserEvent userEvent) {
		super(userEvent);
	}
	
	@Override
	public String getTitle() {
		return sourceObject.title;
	}
	
	@Override
	public String getSubTitle() {
		// User events supply no subtitle, so null is returned.
		return null;
	}

	@Override
	public String getThumbImageUrl() {
		return sourceObject.getThumbImageUrl();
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
		// The percentage is handed over unchanged, with no -1 substitution of the kind the service
		// provider content makes.
		return sourceObject.user_rating_percent;
	}

	@Override
	public String getUserFeedbackText() {
		return sourceObject.user_feedback_text;
	}
}
