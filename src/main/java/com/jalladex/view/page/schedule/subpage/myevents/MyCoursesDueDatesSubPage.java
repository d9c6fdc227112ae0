/*
 * Assignment listing across several courses. Labels for the given course ids are loaded before the
 * to-dos are fetched. Only to-dos whose extra_id resolves to one of those labels and that have
 * associated course info are shown.
 */
package com.jalladex.view.page.schedule.subpage.myevents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.controller.service.schedule.eventinfo.TodoEventInfo;
import com.jalladex.utils.Callback;
import com.jalladex.utils.CallbackNN;
import com.jalladex.view.MainView;

import java.util.List;
import java.util.Set;

public class MyCoursesDueDatesSubPage extends AbstractMyCoursesDueDatesSubPage {

	private final CourseNamesStore courseNamesStore;
	
	public MyCoursesDueDatesSubPage(MainView mainView, @NonNull Set<Integer> courseIds) {
		super(mainView);
		
		courseNamesStore = new CourseNamesStore(mainView, courseIds);
	}

	@NonNull
	@Override
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.MY_COURSES_ASSIGNMENTS;
	}
	
	@Override
	protected void fetchItemsList(final CallbackNN<List<TodoEventInfo>> _callback) {
		// The qualified super call runs the parent's to-do fetch rather than this override, so it
		// does not recurse. It waits for the store to load so the filter can look courses up.
		courseNamesStore.fetch(new Callback<Void>() {
			@Override
			public void result(@Nullable Void _value) {
				MyCoursesDueDatesSubPage.super.fetchItemsList(_callback);
			}
		});
	}

	@Override
	protected int getEmptyStateTextResId() {
		return R.string.assignments_empty_placeholder_text;
	}

	@Override
	protected int getNewUserEventType() {
		return 8;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.assignments;
	}
	
	@Override
	protected boolean isDisplayableEntry(@NonNull TodoEventInfo item) {
		int extraId = getItemAsUserEvent(item).extra_id;
		String courseName = courseNamesStore.getCourseName(extraId);
		// Both conditions must hold: the extra_id must resolve to a loaded label, and the to-do
		// must carry associated course info.
		return courseName != null && item.getAssociatedSchoolCourseInfo() != null;
	}
}
