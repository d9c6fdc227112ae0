/*
 * Works as a broadcaster that is itself a ScheduleListener2: each callback is forwarded, with the
 * same arguments, to every listener that getListeners returns, in that order. An exception from
 * one listener ends the loop, and later listeners are not called.
 */
package com.jalladex.controller.service.schedule.listeners;

import com.jalladex.utils.EventFireer;

public class ScheduleFireer extends EventFireer<ScheduleListener2> implements ScheduleListener2 {

	@Override
	public void onScheduleChanged() {
		for (final ScheduleListener2 listener : getListeners()) {
			listener.onScheduleChanged();
		}
	}

	@Override
	public void onScheduleUpdated() {
		for (final ScheduleListener2 listener : getListeners()) {
			listener.onScheduleUpdated();
		}
	}

	@Override
	public void syncingStatusChanged() {
		for (final ScheduleListener2 listener : getListeners()) {
			listener.syncingStatusChanged();
		}
	}

	@Override
	public void onSnapshotChanged() {
		for (final ScheduleListener2 listener : getListeners()) {
			listener.onSnapshotChanged();
		}
	}

	@Override
	public void calendarModificationOnGoing(int calendarLocalId, boolean isComplete) {
		// The calendar's local id and the completion flag pass through unchanged.
		for (final ScheduleListener2 listener : getListeners()) {
			listener.calendarModificationOnGoing(calendarLocalId, isComplete);
		}
	}
}
