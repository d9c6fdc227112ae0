/*
 * Stand-in for the Google Maps SDK's UiSettings: keeps the flags the app sets.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean mapToolbarEnabled = true;

	UiSettings() {}

	public void setMapToolbarEnabled(boolean enabled) {
		mapToolbarEnabled = enabled;
	}
}
