/*
 * Assignment listing limited to one course. Only to-dos whose associated course has the id given
 * at construction are shown. New assignments created from this page are pinned to that id through
 * the forced extra id.
 */
package com.jalladex.view.page.schedule.subpage.myevents;

import android.support.annotation.NonNull;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.jalladex.controller.service.schedule.eventinfo.TodoEventInfo;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.view.MainView;

public class MyCourseDueDatesSubPage extends AbstractMyCoursesDueDatesSubPage {

	private final int courseId;
	
	public MyCourseDueDatesSubPage(MainView mainView, int courseId) {
		super(mainView);
		
		this.courseId = courseId;
	}

	@NonNull
	@Override
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.MY_COURSE_ASSIGNMENTS;
	}
	
	@Override
	protected int getEmptyStateTextResId() {
		return R.string.assignments_empty_placeholder_text;
	}

	@Override
	protected Integer getNewUserEventForcedExtraId() {
		return courseId;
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
		SchoolCourseInfo schoolCourseInfo = item.getAssociatedSchoolCourseInfo();
		
		// Entries with no course info, or whose course info has no course, are hidden.
		if (schoolCourseInfo == null) return false;
		
		SchoolCourse schoolCourse = schoolCourseInfo.course;
				
		return schoolCourse != null && schoolCourse.id == courseId;
	}

}
