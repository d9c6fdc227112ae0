/*
 * Lists due-date events for one course. The filter keeps items whose attached course id equals the
 * constructor's courseId. The same id is passed to the editor when a new type 8 event is added.
 * Loading and syncing come from the shared due-dates base.
 */
package com.jalladex.view.myevents;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.courses.data.CourseUserEvent;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.view.MainViewController;

public class CourseAssignmentsPage extends AbstractDueDatesPage {
	
	private final int courseId;

	public CourseAssignmentsPage(final MainViewController mainViewController, final int courseId) {
		super(mainViewController);
		
		this.courseId = courseId;
		
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.assignments;
	}
	
	@Override
	protected int getEmptyTextResId() {
		return R.string.assignments_empty_placeholder_text;
	}
	
	@Override
	protected Integer getCourseId() {
		// actionAddButton passes this to UserEventEditPage, so events added here are tied to this
		// course.
		return courseId;
	}
	
	@Override
	protected Integer getAddItemType() {
		return 8;
	}
	
	@Override
	protected boolean matchesFilter(@NonNull final CourseUserEvent item) {

		final SchoolCourse course = item.course;
		
		// Events without a course object are excluded, whatever their other fields hold.
		return course != null && course.id == courseId;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_COURSE_ASSIGNMENTS;
	}
	
}
