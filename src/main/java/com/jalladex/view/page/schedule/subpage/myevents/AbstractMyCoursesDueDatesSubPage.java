/*
 * Course-aware base for assignment listings: dates are shown without a time of day, and each row's
 * category label is the course code of the entry's associated course.
 */
package com.jalladex.view.page.schedule.subpage.myevents;

import android.support.annotation.NonNull;

import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.controller.service.schedule.courses.data.CourseUserEvent;
import com.jalladex.view.MainViewController;

public abstract class AbstractMyCoursesDueDatesSubPage extends AbstractMyDueDatesSubPage {

	AbstractMyCoursesDueDatesSubPage(MainViewController mainView) {
		super(mainView);
	}
	
	@Override
	protected boolean isDisplayEntriesTime() {
		return false;
	}
	
	@Override
	protected String getCategoryText(@NonNull CourseUserEvent entry) {
		// Falls back to the parent's type-based label when the entry has no course info or that
		// info has no course.
		CourseCalendarEntry courseInfo = entry.getAssociatedSchoolCourseInfo();
		if (courseInfo != null && courseInfo.course != null) 
			return courseInfo.course.course_code;
		else 
			return super.getCategoryText(entry);
	}

}
