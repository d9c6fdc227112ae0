/*
 * Lists assignments across a given set of courses. Before items are delivered, names for those
 * course ids are loaded into the cache. Only then is the inherited schedule-manager list passed
 * on. The filter keeps events whose extra_id has a cached name and that carry a course. The add
 * button opens the editor for type 8 with no course id.
 */
package com.jalladex.view.myevents;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.courses.data.CourseUserEvent;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewController;

import java.util.List;
import java.util.Set;

public class AllCoursesAssignmentsPage extends AbstractDueDatesPage {

	/**
	 * Filled by loadItems before the list is filtered; matchesFilter reads it, so filtering relies
	 * on that load having finished.
	 */
	private final CourseNameCache courseNames;
	
	public AllCoursesAssignmentsPage(final MainViewController mainViewController, @NonNull final Set<Integer> courseIds) {
		super(mainViewController);
		this.courseNames = new CourseNameCache(mainViewController, courseIds);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.assignments;
	}
	
	@Override
	protected void loadItems(final ResultCallback2<List<CourseUserEvent>> callback) {
		
		courseNames.loadCourseNames(new ResultCallback<Void>() {
			@Override
			public void result(@Nullable Void result) {
				// This runs inside the course-name callback, so the cache is populated before
				// items reach filterMatching.
				AllCoursesAssignmentsPage.super.loadItems(callback);
			}
		});
			
	}

	@Override
	protected int getEmptyTextResId() {
		return R.string.assignments_empty_placeholder_text;
	}

	@Override
	protected Integer getAddItemType() {
		return 8;
	}

	@Override
	protected boolean matchesFilter(@NonNull final CourseUserEvent item) {

		final UserEvent ue = getEvent(item);
		
		// The lookup is by extra_id, not item.course. An id outside the constructor's set, or one
		// missing from the calendar result, yields null and the event is dropped.
		final String courseName = courseNames.getCourseName(ue.extra_id);
		
		return courseName != null
				&& item.course != null; // skip events without a course
	}
	

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_COURSES_ASSIGNMENTS;
	}
	
}
