package com.jalladex.controller.service.schedule.listener;

import android.support.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;

/**
 * Callbacks for schedule changes; the ids passed are local database ids, not server ids.
 */
public interface REScheduleListener {

	public void userEventRemoved(int userEventLocalId);

	public void userEventChanged(UserEvent ws_e);

	public void userCalendarRemoved(int userCalendarLocalId);

	public void userCalendarAdded(UserCalendar ws_uc);

	public void userCalendarChanged(@NonNull UserCalendar userCalendar);

	public void syncingStatusChanged();

	public void scheduleDBCacheInvalidated();

	public void schoolCoursesChanged();
	
	/**
	 * isComplete tells whether the modification of that calendar has finished or is still in
	 * progress.
	 */
	public void calendarModificationOnGoing(int calendarLocalId, boolean isComplete);

}
