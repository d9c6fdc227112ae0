/*
 * Shows every course user event from the schedule manager, unfiltered, in the base list's
 * upcoming, ongoing and past sections. The add button opens the editor for event type 13 with no
 * course id.
 */
package com.jalladex.view.myevents;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.courses.data.CourseUserEvent;
import com.jalladex.view.MainViewController;

public class DueDatesPage extends AbstractDueDatesPage {
	
	public DueDatesPage(final MainViewController mainViewController){
		super(mainViewController);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.due_dates;
	}
	
	@Override
	protected Integer getAddItemType() {
		return 13;
	}
	
	@Override
	protected int getEmptyTextResId() {
		return R.string.due_dates_empty_placeholder_text;
	}

	@Override
	protected boolean matchesFilter(@NonNull CourseUserEvent item) {
		// Accepting everything means the sections hold the full schedule-manager list.
		return true;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_DUE_DATES;
	}
	
}
