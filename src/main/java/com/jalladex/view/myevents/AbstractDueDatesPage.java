/*
 * Base for pages that list course due-date events. Each item wraps a UserEvent, whose start time
 * places it in the upcoming, ongoing or past section and whose last edit time orders the ongoing
 * section. Items come straight from the schedule manager's course user events. When the page is
 * shown and an academic account is logged in, a full schedule sync is started. Any schedule change
 * then reaches the list through the listener the parent registers. Subclasses supply the title,
 * empty text, add type and filter.
 */
package com.jalladex.view.myevents;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;
import com.jalladex.controller.service.schedule.courses.data.CourseUserEvent;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewController;

import java.util.List;

public abstract class AbstractDueDatesPage extends EventListPage<CourseUserEvent> {

	AbstractDueDatesPage(final MainViewController mainViewController){
		super(mainViewController);
	}
	
	@Override
	protected int getEmptyIconResId() {
		return R.drawable.empty_assignments;
	}

	@NonNull
	@Override
	protected UserEvent getEvent(@NonNull final CourseUserEvent item) {
		return item.userEvent;
	}


	@Override
	protected long getStartTimeMillis(@NonNull final CourseUserEvent item) {
		return item.userEvent.getStartTimeEpochMillis();
	}


	@Override
	protected long getSortTimeMillis(@NonNull final CourseUserEvent item) {
		// The ongoing section is sorted by this value, newest edit first, so recently edited
		// entries lead that section.
		return item.userEvent.last_edit_time;
	}


	@Override
	protected String getCategory(@NonNull final CourseUserEvent item) {
		final int stringResId;
		// Type 39 gets the quiz label and type 8 the assignment label; any other type falls back
		// to the generic due date label.
		if (item.userEvent.type == 39) {
			stringResId = R.string.quiz;
		}
		else if (item.userEvent.type == 8) {
			stringResId = R.string.assignment;
		}
		else {
			stringResId = R.string.due_date;
		}
		return controller.getMainActivity().getString(stringResId);
	}
	
	@Override
	protected boolean isAllDay(@NonNull CourseUserEvent item) {
		// Because this is always false, past versus upcoming is decided against the current
		// instant rather than the start of today.
		return false;
	}

	@Override
	protected void loadItems(ResultCallback2<List<CourseUserEvent>> callback) {
		// The list is handed back at once on the calling thread, with no request of its own.
		callback.result(controller.getScheduleManager().getCourseUserEvents());		
	}
	
	@Override
	public void viewAdded() {
		// The parent registers the schedule listener and refreshes first, so any later schedule
		// change notification triggers another refresh.
		super.viewAdded();
		
		if (controller.getAcademicAccountManager().isLoggedIn()) {
			controller.getScheduleManager().startFullSync();
		}
		
	}
	
}
