/*
 * Each test either starts the whole app through AppHost and drives the REService that its activity
 * exposes, or builds the service directly with Robolectric. Session tests attach a SessionRecorder
 * and then check the recorded callbacks, the connection state and the current user. The upload
 * test polls the backend's event batches. The push tests inspect Robolectric's shadow notification
 * manager. Any host a test started is closed afterwards.
 */
package com.jalladex.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.AppEvent;
import com.jalladex.testing.AppHost;

import app.ui.WhiteLabelConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * The app service: session sign-in and sign-out, settings across a restart, the analytics upload,
 * a push turned into a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobTest {

	/**
	 * Tests that use AppHost assign this field. JUnit builds a new instance for each test, so it
	 * stays null in the settings test, which builds services directly.
	 */
	private AppHost host;

	@After
	public void tearDown() {
		// The null check covers the test that never starts a host.
		if (host != null) host.close();
	}

	/** Records what the session tells its listeners: connection states and other events. */
	private static final class SessionRecorder extends ConnectionListener2 {
		/**
		 * Callbacks are appended in arrival order. The tests use contains and containsAll, so
		 * extra or reordered entries do not fail them.
		 */
		final List<String> events = new ArrayList<>();
		private final UserService session;

		SessionRecorder(UserService session) {
			this.session = session;
		}

		@Override
		public void onConnectionStateChanged() {
			// The state is read when the callback fires, so each entry records the state after
			// that change.
			events.add("state " + session.getConnectionState());
		}

		@Override
		public void onSessionChanged() {
			events.add("session");
		}

		@Override
		public void onServiceError(int errorCode, Object returnedValue) {
			events.add("error " + errorCode);
		}
	}

	@Test
	public void signInThenSignOutTellsTheListenersAndClearsTheSession() throws Exception {
		host = AppHost.start();
		REService service = host.activity().getService();
		SessionRecorder recorder = new SessionRecorder(service.getSessionManager());
		service.getSessionManager().addListener(recorder);

		host.signIn("alex@oakridge.edu", "correct-horse");

		// After sign-in, the state reads 2. The recorder must have seen state 1, a session change
		// and then state 2.
		assertEquals(2, service.getSessionManager().getConnectionState());
		assertEquals("alex@oakridge.edu", service.getSessionManager().getCurrentUser().email);
		assertTrue(recorder.events.toString(), recorder.events.containsAll(java.util.Arrays.asList("state 1", "session", "state 2")));
		// The session id is kept so the test can later check that the backend no longer accepts
		// it.
		String sessionId = service.getWebServiceCaller().getSessionId();
		assertNotNull(sessionId);

		// The log is cleared so that only the events from the sign-out below are checked.
		recorder.events.clear();
		host.activity().reinitialize();
		// Idling lets the work started by reinitialize finish before the session is inspected.
		host.idle();

		assertNull(service.getSessionManager().getCurrentUser());
		assertEquals(0, service.getSessionManager().getConnectionState());
		assertTrue(recorder.events.toString(), recorder.events.containsAll(java.util.Arrays.asList("session", "state 0")));
		// The stored session id under the "Session" preferences key "id" must be gone or empty.
		assertTrue(android.text.TextUtils.isEmpty(RuntimeEnvironment.getApplication().getSharedPreferences("Session", Context.MODE_PRIVATE).getString("id", null)));
		// the stand-in no longer knows the old session
		Context app = RuntimeEnvironment.getApplication();
		// This second caller is built from the same config values but shares none of the service's
		// state. It authenticates only with the id set on the next line.
		SLMAPIWebServiceCaller other = new SLMAPIWebServiceCaller(WhiteLabelConfig.getApiUrl(app), WhiteLabelConfig.getApiKey(app), WhiteLabelConfig.getClientId(app));
		other.setSessionId(sessionId);
		// A 401 for the old id shows the session was ended on the backend, not just dropped
		// locally.
		assertEquals(401, other.execute("GET", "users/me", null, null, SLMAPIWebServiceCaller.resource(com.jalladex.studentlifemobileapi.resource.User.class)).getHttpResponseCode());
	}

	@Test
	public void aWrongPasswordLeavesNoSessionAndReportsBadCredentials() throws Exception {
		host = AppHost.start();
		REService service = host.activity().getService();
		SessionRecorder recorder = new SessionRecorder(service.getSessionManager());
		service.getSessionManager().addListener(recorder);

		host.signIn("alex@oakridge.edu", "wrong");

		assertNull(service.getSessionManager().getCurrentUser());
		assertEquals(0, service.getSessionManager().getConnectionState());
		// A wrong password reports error code 1 to the listeners and leaves state 0 with no user.
		assertTrue(recorder.events.toString(), recorder.events.contains("error 1"));
	}

	@Test
	public void settingsAreKeptAcrossARestartOfTheService() {
		ServiceController<REService> first = Robolectric.buildService(REService.class).create();
		first.get().getSettingsManager().setKeepCookies(true);
		first.get().getSettingsManager().addOBTodoUserId(7);
		// The first service is destroyed before the second is created. The second can therefore
		// see the values only through persisted storage.
		first.destroy();

		ServiceController<REService> second = Robolectric.buildService(REService.class).create();
		// The try/finally destroys the second service even when an assertion fails.
		try {
			assertTrue(second.get().getSettingsManager().isKeepCookies());
			assertTrue(second.get().getSettingsManager().getOBTodoUserIds().contains(7));
		} finally {
			second.destroy();
		}
	}

	@Test
	public void queuedAnalyticsEventsAreUploadedInOneBatch() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");
		EventUploader uploader = host.activity().getService().getEventUploader();
		// The loop polls for up to 50 × 100 ms = 5 s, because the upload checked below needs a
		// device identifier.
		for (int i = 0; i < 50 && uploader.getDeviceIdentifier() == null; i++) host.waitMs(100);
		assertNotNull("device identifier", uploader.getDeviceIdentifier());
		host.waitMs(300);

		// The extra ints 1 and 2 tell the two otherwise identical clicks apart inside the batch.
		uploader.enqueueEvent(new AnalyticsEvent(AnalyticsContext.BACKGROUND, AnalyticsEvent2.TEXT_LINK_CLICK, AnalyticsContext.BACKGROUND, 1));
		uploader.enqueueEvent(new AnalyticsEvent(AnalyticsContext.BACKGROUND, AnalyticsEvent2.TEXT_LINK_CLICK, AnalyticsContext.BACKGROUND, 2));
		// going to the background wakes the uploader at once
		uploader.enqueueEvent(new AnalyticsEvent(AnalyticsContext.BACKGROUND, AnalyticsEvent2.INACTIVE_TO_BACKGROUND, AnalyticsContext.BACKGROUND, null));

		// the stand-in keeps each uploaded batch; both clicks must come in the same one
		SLMAPIWebServiceCaller caller = host.activity().getService().getWebServiceCaller();
		// Each round, for up to 5 s, fetches every uploaded batch and keeps the last one that
		// contains a click action.
		JSONObject batch = null;
		for (int i = 0; i < 50 && batch == null; i++) {
			host.waitMs(100);
			JSONArray batches = new JSONArray(caller.execute("GET", "app_events", null, null, SLMAPIWebServiceCaller.list(AppEvent.class)).rawHttpResponse.responseBody);
			for (int b = 0; b < batches.length(); b++) {
				// The match is a plain text search on the serialized JSON for "action" followed by
				// the click's id.
				if (batches.getJSONObject(b).toString().contains("\"action\":" + AnalyticsEvent2.TEXT_LINK_CLICK.getId())) batch = batches.getJSONObject(b);
			}
		}
		assertNotNull("uploaded batch", batch);
		// The batch must carry the id of the same device identifier the uploader obtained.
		assertEquals(uploader.getDeviceIdentifier().id, batch.getInt("device_identifier_id"));
		List<Integer> clicks = new ArrayList<>();
		JSONArray events = batch.getJSONArray("events");
		for (int e = 0; e < events.length(); e++) {
			// The extra_int of each click is collected in event order. A result of [1, 2] means
			// both clicks went up in one batch, in the order they were enqueued.
			if (events.getJSONObject(e).getInt("action") == AnalyticsEvent2.TEXT_LINK_CLICK.getId()) clicks.add(events.getJSONObject(e).getInt("extra_int"));
		}
		assertEquals(java.util.Arrays.asList(1, 2), clicks);
	}

	@Test
	public void aPushDataMessageBecomesANotificationThatOpensMainActivity() throws Exception {
		host = AppHost.start().signIn("alex@oakridge.edu", "correct-horse");

		// The extra data is JSON text nested inside JSON, hence the escaped quotes. The
		// notification id arrives as the string "7".
		host.push("{\"oll_notification_tag\": \"NEW_CHAT_MESSAGE\", \"oll_notification_id\": \"7\", \"oll_intent_message\": \"Hi from Sam\", \"oll_intent_extra_data\": \"{\\\"user_id\\\": 2}\"}");

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The lookup is by tag and numeric id, so a hit proves the string "7" was parsed to 7 and
		// the tag was used as given.
		Notification notification = shadowOf(manager).getNotification("NEW_CHAT_MESSAGE", 7);
		assertNotNull("notification", notification);
		assertEquals("Hi from Sam", shadowOf(notification).getContentText().toString());
		// getSavedIntent returns the Intent wrapped by the PendingIntent that fires on a tap.
		Intent click = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), click.getComponent().getClassName());
		assertEquals("com.jalladex.click_on_notification", click.getAction());
		assertEquals(7, click.getIntExtra("oll_notification_id", -1));
		assertEquals("NEW_CHAT_MESSAGE", click.getStringExtra("oll_notification_tag"));
	}

	@Test
	public void aPushTheUserTurnedOffIsNotShown() throws Exception {
		host = AppHost.start().signIn("sam@oakridge.edu", "blue-river");
		// host.tap finds targets by text or by view id name. This walks through the profile
		// settings to the notification page.
		host.tap("main_view_tab_profile").tap("header_settings_button").tap("Notifications");
		// The tap flips the chat notification switch, and the wait gives the change time to apply
		// before the push arrives.
		host.tap("subpage_user_profile_notification_settings_chat_notifications_onoffsettingsview").waitMs(500);

		host.push("{\"oll_notification_tag\": \"NEW_CHAT_MESSAGE\", \"oll_notification_id\": \"8\", \"oll_intent_message\": \"Hi\"}");

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The message shows any posted notifications if one slipped through. None may be posted.
		assertFalse(shadowOf(manager).getAllNotifications().toString(), shadowOf(manager).getAllNotifications().size() > 0);
	}
}
