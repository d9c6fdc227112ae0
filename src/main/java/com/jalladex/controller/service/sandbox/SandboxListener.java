/*
 * A ServiceListener whose three callbacks do nothing, so it reacts to no service change.
 */
package com.jalladex.controller.service.sandbox;

import com.jalladex.controller.service.events.ServiceListener;

public class SandboxListener implements ServiceListener {
	
	@Override
	public void onServiceUpdated() {
	}
	
	@Override
	public void onCalendarSyncSettingsChanged() {
	}
	
	@Override
	public void onUncheckedCalendarsChanged() {
	}
	
}
