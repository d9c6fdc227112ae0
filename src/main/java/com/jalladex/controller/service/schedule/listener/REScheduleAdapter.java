package com.jalladex.controller.service.schedule.listener;

import android.support.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;

/**
 * Implements every callback as a no-op, so subclasses override only the events they care about.
 */
public class REScheduleAdapter implements REScheduleListener {

	@Override
	public void userEventRemoved(int userEventLocalId) {}

	@Override
	public void userEventChanged(UserEvent ws_e) {}

	@Override
	public void userCalendarRemoved(int userCalendarLocalId) {}

	@Override
	public void userCalendarAdded(UserCalendar ws_uc) {}

	@Override
	public void userCalendarChanged(@NonNull UserCalendar userCalendar) {}

	@Override
	public void syncingStatusChanged() {}

	@Override
	public void scheduleDBCacheInvalidated() {}

	@Override
	public void schoolCoursesChanged() {}

	@Override
	public void calendarModificationOnGoing(int calendarLocalId, boolean isComplete) {}


}
