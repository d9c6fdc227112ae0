/*
 * Grades page for a single course: it wraps the one course id in a singleton set, passes it to
 * GradeListPage and reports the courses-grades analytics context.
 */
package com.jalladex.view.page.schedule.subpage.grades;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainViewController;
import com.jalladex.view.grades.GradeListPage;

import java.util.Collections;

//page where you see grades on unique course
public class MyCourseGradesListingSubPage extends GradeListPage {
	
	public MyCourseGradesListingSubPage(MainViewController controller, @Nullable Integer courseId) {
		// Collections.singleton accepts null, so a null courseId gives a one-element set holding
		// null rather than an empty set.
		super(controller, Collections.<Integer>singleton(courseId));
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_COURSES_GRADES;
	}
}
