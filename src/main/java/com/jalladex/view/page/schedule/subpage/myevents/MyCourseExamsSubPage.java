/*
 * Exam listing for a single course. The label store is built from a one-element set holding that
 * id, each shown exam must also carry it as extra_id, and new exams created here are pinned to it.
 */
package com.jalladex.view.page.schedule.subpage.myevents;

import android.support.annotation.NonNull;

import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.view.MainViewController;

import java.util.Collections;

public class MyCourseExamsSubPage extends AbstractMyExamsSubPage {

	private final int schoolCourseId;
	
	public MyCourseExamsSubPage(MainViewController mainView, int schoolCourseId) {
		super(mainView, Collections.singleton(schoolCourseId));

		this.schoolCourseId = schoolCourseId;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_COURSE_EXAMS;
	}
	
	@Override
	protected Integer getNewUserEventForcedExtraId() {
		return schoolCourseId;
	}
	
	@Override
	protected boolean isDisplayableEntry(@NonNull UserEvent item) {
		// Requires both a label known to the store and an extra_id equal to this page's course id.
		return super.isDisplayableEntry(item) && item.extra_id == schoolCourseId;
	}

}
