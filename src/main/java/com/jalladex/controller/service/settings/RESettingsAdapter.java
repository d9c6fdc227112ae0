package com.jalladex.controller.service.settings;

/**
 * Empty implementation of every callback, so a listener can override only one of them.
 */
public class RESettingsAdapter implements RESettingsListener {
	
	@Override
	public void selectedSchoolPersonaChanged() {
	}
	
	@Override
	public void systemCalendarsSyncSettingsChanged() {
	}
	
}
