package com.jalladex.controller.service.settings;

import com.jalladex.utils.EventFireer;

/**
 * Forwards each settings event to every registered listener; one listener that throws stops
 * delivery to the rest.
 */
public class RESettingsFireer extends EventFireer<RESettingsListener> implements RESettingsListener {
	
	public RESettingsFireer() {
	}
	
	@Override
	public void selectedSchoolPersonaChanged() {
		for (RESettingsListener listener : getListeners())
			listener.selectedSchoolPersonaChanged();
	}
	
	@Override
	public void systemCalendarsSyncSettingsChanged() {
		for (RESettingsListener listener : getListeners())
			listener.systemCalendarsSyncSettingsChanged();
	}
	
}
