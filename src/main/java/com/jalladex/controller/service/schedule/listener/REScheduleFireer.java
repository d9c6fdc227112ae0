package com.jalladex.controller.service.schedule.listener;

import android.support.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.EventFireer;

/**
 * Broadcasts each callback to every registered listener in the order getListeners returns them. A
 * listener that throws stops delivery to the ones after it.
 */
public class REScheduleFireer extends EventFireer<REScheduleListener> implements REScheduleListener {

	@Override
	public void userEventRemoved(final int userEventLocalId) {
		for (final REScheduleListener listener : getListeners()) {
			listener.userEventRemoved(userEventLocalId);
		}
	}

	@Override
	public void userEventChanged(final UserEvent userEvent) {
		for (final REScheduleListener listener : getListeners()) {
			listener.userEventChanged(userEvent);
		}
	}

	@Override
	public void userCalendarRemoved(final int userCalendarLocalId) {
		for (final REScheduleListener listener : getListeners()) {
			listener.userCalendarRemoved(userCalendarLocalId);
		}
	}

	@Override
	public void userCalendarAdded(final UserCalendar userCalendar) {
		for (final REScheduleListener listener : getListeners()) {
			listener.userCalendarAdded(userCalendar);
		}
	}

	@Override
	public void userCalendarChanged(@NonNull final UserCalendar userCalendar) {
		for (final REScheduleListener listener : getListeners()) {
			listener.userCalendarChanged(userCalendar);
		}
	}

	@Override
	public void syncingStatusChanged() {
		for (final REScheduleListener listener : getListeners()) {
			listener.syncingStatusChanged();
		}
	}

	@Override
	public void schoolCoursesChanged() {
		for (final REScheduleListener listener : getListeners()) {
			listener.schoolCoursesChanged();
		}
	}

	@Override
	public void scheduleDBCacheInvalidated() {
		for (final REScheduleListener listener : getListeners()) {
			listener.scheduleDBCacheInvalidated();
		}
	}

	@Override
	public void calendarModificationOnGoing(int calendarLocalId, boolean isComplete) {
		for (final REScheduleListener listener : getListeners()) {
			listener.calendarModificationOnGoing(calendarLocalId, isComplete);
		}
	}
}
