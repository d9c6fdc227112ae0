/*
 * Lists only courses from terms whose active period has ended, newest term first, and is opened
 * from the "previous terms" row of the current-terms page.
 */
package com.jalladex.view.page.schedule.subpage.courses.browse;

import android.support.annotation.NonNull;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.schedule.subpage.courses.browse.CoursesListingDisplay.TermsFiltering;

public class PreviousTermsSubPage extends AbstractMyCoursesSubPage {
	
	PreviousTermsSubPage(@NonNull MainViewController mainView) {
		super(mainView, TermsFiltering.PREVIOUS_ONLY);
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.previous_terms;
	}
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.PREVIOUS_TERMS;
	}
	
	@Override
	public String getPageUniqueID() {
		// The suffix keeps this page's id apart from the id the base class gives other pages.
		return super.getPageUniqueID()+"previous";
	}
}
