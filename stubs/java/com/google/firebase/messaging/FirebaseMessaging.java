/*
 * Stand-in for Firebase Cloud Messaging (the push service is not rebuilt here). getToken() hands
 * out a registration token made once per install and kept in the app's preferences.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseAppAccess;

import java.util.UUID;

public class FirebaseMessaging {
	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public Task<String> getToken() {
		try {
			Context context = FirebaseAppAccess.context();
			SharedPreferences prefs = context.getSharedPreferences("fcm_stand_in", Context.MODE_PRIVATE);
			String token = prefs.getString("token", null);
			if (token == null) {
				token = UUID.randomUUID().toString();
				prefs.edit().putString("token", token).apply();
			}
			return Tasks.forResult(token);
		}
		catch (IllegalStateException e) {
			return Tasks.forException(e);
		}
	}
}
