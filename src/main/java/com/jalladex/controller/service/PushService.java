/*
 * Keeps an in-memory list of the user's notifications. Each reload replaces the list whole, and it
 * is emptied on sign-out or when the connection state drops to 0. Readers work on copies from
 * getNotifications, so the unread list and the counts are computed without holding the lock.
 * Marking as read changes the local entry first, sends a PUT without waiting for the answer, and
 * announces notifyNotificationCenterContentChanged straight away, as every change here does.
 */
package com.jalladex.controller.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.notification.NotificationMeta;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserNotification;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;

import java.util.ArrayList;
import java.util.List;

import static com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.json;
import static com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.list;
import static com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.resource;

/**
 * The notification center: the signed-in user's notifications as the web service lists them
 * (newest first), their read state, and the counts the badges show. A change is announced to the
 * model's listeners as onBadgesChanged.
 */
public class PushService extends ServiceComponent {

	/** Notification types counted as wall activity (campus wall and group posts, comments, likes). */
	private static final int[] WALL_TYPES = { 1, 2, 3, 4, 5, 6, 7, 8 };

	/**
	 * Every access in this class holds this list's monitor; callers only ever get copies.
	 */
	@NonNull
	private final List<UserNotification> notifications = new ArrayList<>();

	PushService(@NonNull REService service) {
		super(service);
	}

	@Override
	void registerListeners() {
		service.getSessionManager().addListener(new ConnectionListener2() {
			@Override
			public void onConnectionStateChanged() {
				// Per UserService, 2 is an open session and 0 is none; state 1 (signing in or out)
				// is ignored, so the list stays until the outcome is known.
				int state = service.getSessionManager().getConnectionState();
				if (state == 2)
					reloadNotifications();
				else if (state == 0)
					clearNotifications();
			}
		});
		// A session restored from preferences is already open before listeners exist and fires no
		// state change, so the list is loaded here directly.
		if (service.getSessionManager().getConnectionState() == 2)
			reloadNotifications();
	}

	@Override
	void onUserLogout() {
		clearNotifications();
	}

	/** Reads the notifications again from the web service. */
	public void reloadNotifications() {
		if (service.getSessionManager().getCurrentUser() == null)
			return;
		service.apiClient.get("user_notifications", null, list(UserNotification.class), new GetRequestCallBack<ResourcesListResource<UserNotification>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserNotification> result) {
				// A failed request keeps the previous list and announces nothing.
				if (result == null)
					return;
				synchronized (notifications) {
					// Clearing and refilling under one lock means a reader never sees a
					// half-filled list.
					notifications.clear();
					notifications.addAll(result.resourcesList);
				}
				service.model.notifyNotificationCenterContentChanged();
			}
		});
	}

	public void clearNotifications() {
		synchronized (notifications) {
			notifications.clear();
		}
		service.model.notifyNotificationCenterContentChanged();
	}

	@NonNull
	public List<UserNotification> getNotifications() {
		synchronized (notifications) {
			// The copy lets callers iterate while a reload swaps the contents.
			return new ArrayList<>(notifications);
		}
	}

	@NonNull
	public List<UserNotification> getUnreadNotificationList() {
		List<UserNotification> unread = new ArrayList<>();
		// A read_at_epoch of 0 or less counts as unread; markNotificationAsRead sets it to epoch
		// seconds.
		for (UserNotification notification : getNotifications())
			if (notification.read_at_epoch <= 0)
				unread.add(notification);
		return unread;
	}

	public int getUnreadNotificationCount() {
		return getUnreadNotificationList().size();
	}

	/** Unread notifications about wall activity. */
	public int getUnreadMessageCount() {
		int count = 0;
		// Each unread notification whose type is in WALL_TYPES adds one; for example, unread types
		// 3, 5 and 301 give 2.
		for (UserNotification notification : getUnreadNotificationList())
			for (int type : WALL_TYPES)
				if (notification.notification_type == type)
					count++;
		return count;
	}

	public void markNotificationAsRead(int notificationId) {
		// Seconds, not milliseconds: 12,345,678 ms becomes 12,345.
		long now = System.currentTimeMillis() / 1000;
		synchronized (notifications) {
			for (UserNotification notification : notifications)
				if (notification.id == notificationId)
					notification.read_at_epoch = now;
		}
		// With no callback, the local entry stays marked read whatever the PUT returns, until the
		// next reload replaces it.
		service.apiClient.put("user_notifications/" + notificationId, json("read_at_epoch", now), resource(UserNotification.class), (PutRequestCallBack<UserNotification>) null);
		service.model.notifyNotificationCenterContentChanged();
	}

	public void markAllNotificationsAsRead() {
		// Iterates a snapshot, so each markNotificationAsRead call can take the lock itself; this
		// sends one PUT and one announcement per unread item.
		for (UserNotification notification : getUnreadNotificationList())
			markNotificationAsRead(notification.id);
	}

	/** A tapped push marks the notification it names as read. */
	public void onNotificationOpened(@NonNull NotificationMeta meta) {
		Integer notificationId = meta.getNotificationId();
		if (notificationId == null)
			return;
		// Only an id that is still unread locally is marked, so a repeated tap sends no second
		// PUT.
		for (UserNotification notification : getUnreadNotificationList())
			if (notification.id == notificationId)
				markNotificationAsRead(notificationId);
	}
}
