package com.jalladex.controller.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the app's Firebase data messages and new tokens, and hands them to REService (started
 * if needed): a message becomes the push bundle the app reads (string values, the notification id
 * as an int), a token starts a new registration with the web service.
 */
public class PushMessagingService extends FirebaseMessagingService {

	static final String ACTION_PUSH = "com.jalladex.push_received";
	static final String ACTION_NEW_TOKEN = "com.jalladex.push_new_token";
	static final String EXTRA_TOKEN = "token";

	@Override
	public void onMessageReceived(@NonNull RemoteMessage message) {
		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : message.getData().entrySet()) {
			// Only this key becomes an int. An unparsable value is logged and left out of the
			// bundle entirely.
			if ("oll_notification_id".equals(entry.getKey())) {
				try {
					bundle.putInt(entry.getKey(), Integer.parseInt(entry.getValue()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				// Every other value stays a string.
				bundle.putString(entry.getKey(), entry.getValue());
			}
		}
		// The action lets REService tell pushes from new tokens.
		final Intent intent = new Intent(this, REService.class).setAction(ACTION_PUSH).putExtras(bundle);
		handOver(intent);
	}

	@Override
	public void onNewToken(@NonNull String token) {
		handOver(new Intent(this, REService.class).setAction(ACTION_NEW_TOKEN).putExtra(EXTRA_TOKEN, token));
	}

	/**
	 * On the main thread: to the running REService directly, else by starting it with the intent
	 * (its onStartCommand takes it).
	 */
	private void handOver(@NonNull final Intent intent) {
		// The application context is used, since it outlives this service.
		final Context context = getApplicationContext();
		// Hands over on the main thread, where REService's own lifecycle callbacks run.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				REService service = REService.running;
				// Called directly with flags 0 and start id 0.
				if (service != null)
					service.onStartCommand(intent, 0, 0);
				else
					context.startService(intent);
			}
		});
	}
}
