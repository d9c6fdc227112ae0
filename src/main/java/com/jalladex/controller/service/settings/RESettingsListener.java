package com.jalladex.controller.service.settings;

/**
 * Settings changes that listeners can observe.
 */
public interface RESettingsListener {
	public void selectedSchoolPersonaChanged();
	public void systemCalendarsSyncSettingsChanged();
}
