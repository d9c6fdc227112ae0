/*
 * Stand-in for Firebase's FirebaseApp (Firebase is not served by any registry here). The push
 * service itself is not rebuilt: initialising only records the application context.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp instance;
	private final Context context;

	private FirebaseApp(Context context) {
		this.context = context;
	}

	public static synchronized FirebaseApp initializeApp(Context context) {
		if (instance == null) {
			instance = new FirebaseApp(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	static synchronized FirebaseApp getInstance() {
		if (instance == null) {
			throw new IllegalStateException("FirebaseApp is not initialized");
		}
		return instance;
	}

	Context getApplicationContext() {
		return context;
	}
}
