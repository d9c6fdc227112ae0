/*
 * Stand-in for Google Play services' GoogleApiAvailability. There is no Play services device
 * component here: the stand-in reports it present when the Android runtime is there.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return context != null ? ConnectionResult.SUCCESS : 1;
	}
}
