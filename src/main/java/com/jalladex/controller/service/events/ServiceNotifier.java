/*
 * Fans each kind of service change out to the listeners held by the inherited EventFireer, calling
 * the matching ServiceListener method on each one.
 */
package com.jalladex.controller.service.events;

import com.jalladex.utils.EventFireer;

public class ServiceNotifier extends EventFireer<ServiceListener> {
	
	public ServiceNotifier() {
	}
	
	/**
	 * The school persona change is reported through onServiceUpdated.
	 */
	public void notifySchoolPersonaChanged() {
		for (ServiceListener listener : getListeners())
			listener.onServiceUpdated();
	}
	
	public void notifyCalendarSyncSettingsChanged() {
		for (ServiceListener listener : getListeners())
			listener.onCalendarSyncSettingsChanged();
	}
	
	public void notifyUncheckedCalendarsChanged() {
		for (ServiceListener listener : getListeners())
			listener.onUncheckedCalendarsChanged();
	}
	
}
