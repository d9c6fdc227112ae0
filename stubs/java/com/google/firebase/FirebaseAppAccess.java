/*
 * Part of the Firebase stand-in: lets the messaging stand-in reach the initialised app's context.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseAppAccess {
	private FirebaseAppAccess() {}

	public static Context context() {
		return FirebaseApp.getInstance().getApplicationContext();
	}
}
