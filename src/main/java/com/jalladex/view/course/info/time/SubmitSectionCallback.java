/*
 * Runs once the user's calendars are loaded and looks for a calendar named calendarName. If one
 * exists, the times are added to it straight away. Otherwise a request to create it is submitted
 * first, and the times are added when the created calendar comes back. Both paths end in
 * CourseInfoPage.runAddSectionOnUi with the same model, page and times.
 */
package com.jalladex.view.course.info.time;

import androidx.annotation.Nullable;

import com.jalladex.controller.service.schedule.calendar.events.requests.UserCalendarRequest;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;

import java.util.List;

/**
 * Puts the section times in the term named after the section's time code: the user's term of that
 * name when there is one, else a new term created for it.
 */
class SubmitSectionCallback implements ResultCallback<List<UserCalendar>> {
	private final String calendarName;
	private final MainViewController mainView;
	private final CourseInfoModel model;
	/**
	 * May be null; it is only forwarded to runAddSectionOnUi.
	 */
	@Nullable
	private final CourseInfoPage page;
	private final List<SchoolCourseTime> timesToAdd;

	SubmitSectionCallback(String calendarName, MainViewController mainView, CourseInfoModel model, @Nullable CourseInfoPage page, List<SchoolCourseTime> timesToAdd) {
		this.calendarName = calendarName;
		this.mainView = mainView;
		this.model = model;
		this.page = page;
		this.timesToAdd = timesToAdd;
	}

	@Override
	public void result(@Nullable List<UserCalendar> calendars) {
		// The calendar list is handed to findCalendar as received, null included.
		final UserCalendar calendar = CourseInfoPage.findCalendar(calendarName, calendars);
		if (calendar != null) {
			CourseInfoPage.runAddSectionOnUi(mainView, model, page, calendar, timesToAdd);
			return;
		}
		UserCalendarRequest request = new UserCalendarRequest(1, calendarName);
		request.setResultCallback(new ResultCallback<UserCalendar>() {
			@Override
			public void result(@Nullable UserCalendar created) {
				// The created calendar is passed as received, null included; handling that case is
				// left to runAddSectionOnUi.
				CourseInfoPage.runAddSectionOnUi(mainView, model, page, created, timesToAdd);
			}
		});
		mainView.getController().getScheduleManager().getCreateUserEventRequest().submitCalendar(request);
	}
}
