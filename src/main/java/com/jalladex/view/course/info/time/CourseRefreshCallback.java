/*
 * Receives the reloaded calendars and looks up the user's copy of the course in the schedule
 * snapshot on the calling thread. Then, on the UI thread, it updates the model's added times,
 * hands both results to the page, clears the page's loading flag and asks it to refresh if idle.
 */
package com.jalladex.view.course.info.time;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.ResultCallback;

import app.chat.AppController;

import java.util.ArrayList;
import java.util.List;

/** Takes the reloaded calendars to the course info page, with the user's copy of the course */
class CourseRefreshCallback implements ResultCallback<List<UserCalendar>> {
	private final CourseInfoPage page;

	CourseRefreshCallback(CourseInfoPage page) {
		this.page = page;
	}

	@Override
	public void result(@Nullable final List<UserCalendar> calendars) {
		final SchoolCourse userCourse = AppController.fromContext(page.getView().getContext()).getScheduleManager().getScheduleSnapshot().findCourse(page.model.courseId);
		AppController.fromContext(page.getView().getContext()).getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				page.model.setUserCourse(userCourse);
				// A null calendar list is passed on as an empty list.
				page.setCalendarsAndCourse(calendars == null ? new ArrayList<UserCalendar>() : calendars, userCourse);
				page.loading = false;
				page.refreshIfIdle();
			}
		});
	}
}
