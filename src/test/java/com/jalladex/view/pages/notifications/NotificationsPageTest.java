package com.jalladex.view.pages.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalladex.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The notification centre, a notification's details, and a push shown and opened. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsPageTest {

	/** The tab lists the notifications; a campus alert opens its details, a wall notification its thread. */
	@Test
	public void listsNotificationsAndOpensAnAlert() throws Exception {
		try (AppHost host = AppHost.start()) {
			host.signIn("alex@oakridge.edu", "correct-horse").tap("main_view_tab_notifications");
			assertTrue(host.visibleTexts().toString(), host.waitForText("Sam Okafor commented on your post", 5000));

			host.tap("Library hours\nThe library stays open until midnight during exams.");
			assertTrue(host.visibleTexts().toString(), host.waitForText("The library stays open until midnight during exams.", 5000));
			// a wall notification opens the thread it is about
			host.back().tap("Sam Okafor commented on your post");
			assertTrue(host.visibleTexts().toString(), host.waitForText("Count me in!", 5000));

			// a friend-request push refreshes the tab; with the server out of reach its fetch fails,
			// and the notifications stay listed
			host.back();
			host.backend().stop();
			host.push("{\"oll_notification_tag\": \"USER_FRIEND_REQUEST\", \"oll_notification_id\": \"8\", \"oll_intent_message\": \"taylor wants to be your friend\"}");
			host.waitMs(1000);
			assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Sam Okafor commented on your post"));
		}
	}

	/** A pushed comment notification is shown, and tapping it opens the thread's comments. */
	@Test
	public void pushIsShownAndItsTapOpensTheThread() throws Exception {
		try (AppHost host = AppHost.start()) {
			host.signIn("alex@oakridge.edu", "correct-horse");
			host.push("{\"oll_notification_tag\": \"NEW_CAMPUS_WALL_COMMENT\", \"oll_notification_id\": \"7\","
					+ " \"oll_intent_message\": \"Sam Okafor commented on your post\","
					+ " \"oll_intent_extra_data\": \"{\\\"related_obj_id\\\": 1, \\\"extra_obj_id\\\": 1}\"}");
			NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			List<Notification> shown = shadowOf(manager).getAllNotifications();
			assertEquals(1, shown.size());
			Intent click = shadowOf(shown.get(0).contentIntent).getSavedIntent();
			assertEquals("com.jalladex.click_on_notification", click.getAction());

			// the tap delivers the click intent to the running activity
			host.activity().handleNotification(1, click.getExtras(), false);
			assertTrue(host.visibleTexts().toString(), host.waitForText("Count me in!", 5000));
		}
	}

	/** Two pushes of other kinds with the same id: each notification keeps its own kind and data. */
	@Test
	public void pushesSharingAnIdKeepTheirOwnData() throws Exception {
		try (AppHost host = AppHost.start()) {
			host.signIn("alex@oakridge.edu", "correct-horse");
			host.push("{\"oll_notification_tag\": \"NEW_CAMPUS_WALL_COMMENT\", \"oll_notification_id\": \"7\","
					+ " \"oll_intent_message\": \"Sam Okafor commented on your post\","
					+ " \"oll_intent_extra_data\": \"{\\\"related_obj_id\\\": 1, \\\"extra_obj_id\\\": 1}\"}");
			host.push("{\"oll_notification_tag\": \"NEW_FINANCIAL_INFORMATION\", \"oll_notification_id\": \"7\","
					+ " \"oll_intent_message\": \"Your balance changed\"}");
			NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			Intent click = shadowOf(shadowOf(manager).getNotification("NEW_CAMPUS_WALL_COMMENT", 7).contentIntent).getSavedIntent();

			assertEquals("NEW_CAMPUS_WALL_COMMENT", click.getStringExtra("oll_notification_tag"));
		}
	}
}
