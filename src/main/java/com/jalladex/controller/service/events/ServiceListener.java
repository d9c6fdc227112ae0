/*
 * Receives the service-change callbacks that ServiceNotifier fires on every registered listener.
 */
package com.jalladex.controller.service.events;

public interface ServiceListener {
	public void onServiceUpdated();
	public void onCalendarSyncSettingsChanged();
	public void onUncheckedCalendarsChanged();
}
