/*
 * Lists the user's courses, limited to current terms, by reusing the shared my-courses listing
 * with its own title, analytics context and page id.
 */
package com.jalladex.view.schoolcourse.search;

import android.support.annotation.NonNull;
import com.jalladex.view.page.schedule.subpage.courses.browse.AbstractMyCoursesSubPage;
import com.jalladex.view.page.schedule.subpage.courses.browse.CoursesListingDisplay;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.schedule.subpage.courses.browse.CoursesListingDisplay.TermsFiltering;

public class CoursesPage extends AbstractMyCoursesSubPage {
	
	public CoursesPage(@NonNull MainViewController mainView) {
		// CURRENT_ONLY makes the shared listing show courses from current terms only.
		super(mainView, TermsFiltering.CURRENT_ONLY);
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.my_courses;
	}
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_COURSES;
	}
	
	@Override
	public String getPageUniqueID() {
		// Appends "course" to the base id, so this page's id differs from the base class's.
		return super.getPageUniqueID()+"course";
	}
}
