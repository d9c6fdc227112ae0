/*
 * Exam listing across the given set of courses, reported to analytics as the multi-course exams
 * context.
 */
package com.jalladex.view.page.schedule.subpage.myevents;

import android.support.annotation.NonNull;

import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.view.MainViewController;

import java.util.Set;

public class MyCoursesExamsSubPage extends AbstractMyExamsSubPage {

	public MyCoursesExamsSubPage(MainViewController mainView, @NonNull Set<Integer> courseIds) {
		super(mainView, courseIds);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_COURSES_EXAMS;
	}
	
	@Override
	protected boolean isDisplayableEntry(@NonNull UserEvent item) {
		// Adds a positive extra_id requirement on top of the inherited check that the course label
		// is known.
		return super.isDisplayableEntry(item) && item.extra_id > 0;
	}

}
