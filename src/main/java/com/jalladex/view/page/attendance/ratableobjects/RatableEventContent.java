/*
 * Adapts a server Event to the RatableItemContent accessors the rating page reads, taking each
 * value straight from fields or methods of the wrapped event.
 */
package com.jalladex.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.utils.GeneralUtils;

public final class RatableEventContent extends RatableItemContent<Event> {

	public RatableEventContent(@NonNull Event event) {
		super(event);
	}
	
	@Override
	public String getTitle() {
		return sourceObject.title;
	}
	
	@Override
	public String getSubTitle() {
		// Events supply no secondary line, so callers get null here rather than an empty string.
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
		return sourceObject.user_rating_percent;
	}

	@Override
	public String getUserFeedbackText() {
		return sourceObject.user_feedback_text;
	}
}
