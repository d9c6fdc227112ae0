/*
 * Grades page for any set of course ids, which are passed unchanged to GradeListPage; it reports
 * the same analytics context as the single-course page.
 */
package com.jalladex.view.page.schedule.subpage.grades;

import android.support.annotation.NonNull;

import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainViewController;
import com.jalladex.view.grades.GradeListPage;

import java.util.Set;

//grades page with filter of courses
public class MyCoursesGradesListingSubPage extends GradeListPage {
	
	public MyCoursesGradesListingSubPage(MainViewController controller, @NonNull Set<Integer> courseIds) {
		super(controller, courseIds);
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_COURSES_GRADES;
	}
}
