/*
 * Implements all five ScheduleListener2 callbacks with empty bodies, so a subclass overrides only
 * the callbacks it needs.
 */
package com.jalladex.controller.service.schedule.listeners;

public class ScheduleListener implements ScheduleListener2 {

	@Override
	public void onScheduleChanged() {}

	@Override
	public void onScheduleUpdated() {}

	@Override
	public void syncingStatusChanged() {}

	@Override
	public void onSnapshotChanged() {}

	@Override
	public void calendarModificationOnGoing(int calendarLocalId, boolean isComplete) {}


}
