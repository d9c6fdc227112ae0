package com.jalladex.controller.service.schedule.listeners;

/**
 * Callbacks for schedule changes; the ids passed are local database ids, not server ids.
 */
public interface ScheduleListener2 {

	/**
	 * A user event was changed or removed.
	 */
	public void onScheduleChanged();

	/**
	 * The school courses or a user calendar were added, changed or removed.
	 */
	public void onScheduleUpdated();

	/**
	 * Carries no arguments, so a listener must read the current syncing status itself.
	 */
	public void syncingStatusChanged();

	/**
	 * The cached schedule snapshot was invalidated.
	 */
	public void onSnapshotChanged();
	
	/**
	 * isComplete tells whether the modification of that calendar has finished or is still in
	 * progress.
	 */
	public void calendarModificationOnGoing(int calendarLocalId, boolean isComplete);

}
