package com.jalladex.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.controller.service.pushnotification.PushNotification;
import com.jalladex.controller.service.session.listener.RESessionManagerAdapter;
import com.jalladex.controller.service.settings.RESettingsAdapter;
import com.jalladex.model.REModel;
import com.jalladex.model.listener.REModelAdapter;
import com.jalladex.studentlifemobileapi.resource.FriendRequest;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.UserFavorite;
import com.jalladex.studentlifemobileapi.resource.UserNotification;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.Callback;
import com.jalladex.utils.CallbackNN;
import com.jalladex.utils.sync.SyncGate;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the new-content counters in model.userContent (announcements, notifications, friends,
 * inbox, social groups, favorites) up to date, refreshing them on connection, persona, model and
 * push events.
 */
public class NewContentCounterViewsSubController extends AbstractSubController {
	
	/**
	 * One queue for user-only favorites and one for favorites with potential entries, so the two
	 * kinds of main update are serialized independently.
	 */
	private final SyncGate favoritesUserUpdateQueue = new SyncGate();
	private final SyncGate favoritesAllUpdateQueue = new SyncGate();
	
	NewContentCounterViewsSubController(REController controller, REModel model) {
		super(controller, model);

		// Listeners are registered before the first refresh so no change between registration and
		// the initial fetch is missed; kill removes all three.
		this.model.addREModelListener(modelListener);
		sessionManagerListener = new RESessionManagerAdapter() {
			@Override
			public void connectionStateChanged() {
				startUpdateAllUserData();
			}
		};
		this.controller.getSessionManager().addSessionManagerListener(sessionManagerListener);

		settingsManagerListener = new RESettingsAdapter() {
			@Override
			public void selectedSchoolPersonaChanged() {
				// Without a current user only notifications are refreshed on a persona change;
				// with one, only favorites.
				if (NewContentCounterViewsSubController.this.controller.getSessionManager().getCurrentUser() == null) {
					startUpdateUserNotifications();
				}else {
					startUpdateUserFavorites();
				}
			}
		};
		this.controller.getSettingsManager().addRESettingsListener(settingsManagerListener);
		
		// Does nothing unless the session is already in connection state 2; otherwise the
		// connection listener triggers the refresh later.
		startUpdateAllUserData();
	}
	
	private final REModelAdapter modelListener = new REModelAdapter() {
		
		@Override
		public void notificationCenterContentChanged() {
			setCounterUnreadNotifications();
			// Announcements are recounted from the notification list, so they must follow every
			// notification center change.
			startUpdateCounterAnnouncements();
		}
		
		@Override
		public boolean onPushNotificationIntercepted(PushNotification pushNotifMsg) {
			if (pushNotifMsg.type == 5) {
				startUpdateSocialGroups();
			}
			
			// Returning false lets the push notification continue to normal handling after the
			// social groups refresh.
			return false;
		}

		@Override
		public void onPushNotificationReceived(PushNotification pushNotifMsg) {
			if (pushNotifMsg.type == 211) {
				controller.webserviceAPISubController.refreshCurrentUserFromWS();
			}
			//update inbox counter
			else if (pushNotifMsg.type == -1){
				startUpdateCounterInbox();
			}
			//update badge for friends
			else if  (pushNotifMsg.type == 201) {
				startUpdateCounterFriends();
			}
		}	
	};
	
	private final RESessionManagerAdapter sessionManagerListener;
	private final RESettingsAdapter settingsManagerListener;
	
	@Override
	void kill(boolean forced) {
		model.removeREModelListener(modelListener);
		this.controller.getSessionManager().removeSessionManagerListener(sessionManagerListener);
		this.controller.getSettingsManager().removeRESettingsListener(settingsManagerListener);
	}
	
	public void setEmergencyAnnouncementsReadEpochSeconds(long epochSeconds) {
		model.userContent.setEmergencyAnnouncementsReadEpochSeconds(epochSeconds);
		startUpdateCounterAnnouncements();
	}
	
	public void setRegularAnnouncementsReadEpochSeconds(long epochSeconds) {
		model.userContent.setRegularAnnouncementsReadEpochSeconds(epochSeconds);
		startUpdateCounterAnnouncements();
	}
	
	private void setCounterUnreadNotifications() {
		model.userContent.setCurrentCounterUnreadNotifications(controller.getNotificationCenterManager().getUnreadNotificationsCount());
		model.userContent.setCurrentCounterUnreadWallNotifications(controller.getNotificationCenterManager().getUnreadWallNotificationsCount());
	}
	
	private void startUpdateAllUserData() {
		// Only connection state 2 counts as connected here.
		startUpdateAllUserData(controller.getSessionManager().getConnectionState() == 2);
	}
	
	private void startUpdateAllUserData(boolean isConnected) {
		if (isConnected) {
			startUpdateUserNotifications();
			startUpdateCounterFriends();
			startUpdateCounterInbox();
			startUpdateSocialGroups();
			startUpdateUserFavorites();
		}
	}
	
	void startUpdateCounterFriends() {
		// Asks for the first page with size 11, so the counter is at most 11 with a normal reply.
		controller.getWebserviceAPISubController().getFriendRequestIncoming(1, 11, new GetRequestCallBack<ResourcesListResource<FriendRequest>>() {
			@Override protected void requestResult(ResourcesListResource<FriendRequest> resources) {
				// A null result leaves the previous counter unchanged.
				if (resources == null) {
					return;
				}
				model.userContent.setCurrentCounterFriendRequests(resources.resourcesList.size());
			}
		});
	}
	
	void startUpdateCounterInbox() {
		controller.getWebserviceAPISubController().getCurrentUserInboxUnreadCount(new CallbackNN<Integer>() {
			@Override public void result(@NonNull Integer count) {
				model.userContent.setCurrentCounterInbox(count);
			}
		});
	}

	private void startUpdateUserFavorites() {
		startUpdateUserFavorites(false, null);
	}
	public void startUpdateSocialGroups() {
		startUpdateSocialGroups(null);
	}
	public void startUpdateSocialGroups(final Callback<Void> _endCallback) {
		controller.getWebserviceAPISubController().getUserSocialGroups(new Callback<List<SocialGroup>>() {
			@Override public void result(@Nullable List<SocialGroup> socialGroups) {
				// A null list keeps the stored groups, but the end callback still runs in both
				// cases.
				if (socialGroups != null) {
					model.userContent.setUserSocialGroupsList(socialGroups);
				}
				if (_endCallback != null) {
					_endCallback.result(null);
				}
			}
		});
	}
	
	/* null _callback means that it is a main update, serialized through the update queues;
	 * otherwise the request is always sent and the result is also passed to _callback */
	public void startUpdateUserFavorites(final boolean _includePotentialFavorites, @Nullable final GetRequestCallBack<ResourcesListResource<UserFavorite>> _callback) {
		if (_callback == null) {
			// A main update proceeds only if it gets the slot for its kind; if not, it returns
			// without sending a request.
			if ((_includePotentialFavorites && ! favoritesAllUpdateQueue.tryAcquire()) ||
				(! _includePotentialFavorites && ! favoritesUserUpdateQueue.tryAcquire())) {
				return;
			}
		}
		
		GetRequestCallBack<ResourcesListResource<UserFavorite>> callBack = new GetRequestCallBack<ResourcesListResource<UserFavorite>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserFavorite> resource) {
				if (_callback == null) {
					// When releasing the slot reports another pending main update, the request is
					// sent again and this result is dropped, so only the newest data is stored.
					if ((_includePotentialFavorites && favoritesAllUpdateQueue.consumePending()) ||
						(! _includePotentialFavorites && favoritesUserUpdateQueue.consumePending())) {
						startUpdateUserFavorites(_includePotentialFavorites, null);
						return;
					}
				}
				
				// Null results keep the stored favorites; the slot is already released above.
				if (resource == null) {
					return;
				}
				
				List<UserFavorite> favoritesList;
				if (_includePotentialFavorites) {
					favoritesList = new ArrayList<>();
					for (UserFavorite favorite : resource.resourcesList) {
						// Favorites without an id are dropped from the combined list.
						if (favorite.id != null) {
							favoritesList.add(favorite);
						}
					}
				}else {
					favoritesList = resource.resourcesList;
				}
				
				model.userContent.setUserFavorites(favoritesList);
			}
		};
		
		controller.getWebserviceAPISubController().getUserFavorites(_includePotentialFavorites, callBack, _callback);
	}
	
	private void startUpdateUserNotifications() {
		controller.getNotificationCenterManager().refreshFromBackend();
	}
		
	private void startUpdateCounterAnnouncements(){
		
		List<UserNotification> announcementsList = new ArrayList<>();
		List<UserNotification> notificationList = controller.getNotificationCenterManager().getNotificationsList();
		// Only notifications of type 301 count as announcements; list order is kept.
		for (UserNotification notification : notificationList){
			if (notification.notification_type == 301){
				announcementsList.add(notification);
			}
		}
	
		int counter = 0;
		UserNotification currentEmergencyAnnouncement = null;
		if (! announcementsList.isEmpty()) {
			long regularAnnouncementsReadEpochSeconds = model.userContent.getRegularAnnouncementsReadEpochSeconds();
			long emergencyAnnouncementsReadEpochSeconds = model.userContent.getEmergencyAnnouncementsReadEpochSeconds();
			
			for (UserNotification announcement : announcementsList) {
				// Stops at the first announcement no newer than both read times; this assumes
				// later entries are older. Example: read times 100 and 200, an announcement at 90
				// ends the scan.
				if (announcement.content_updated_time_epoch <= regularAnnouncementsReadEpochSeconds && announcement.content_updated_time_epoch <= emergencyAnnouncementsReadEpochSeconds) {
					break;// to not check old announcements that have already been read
				}
				
				// extra_obj_id 0 marks an emergency announcement; every other value is regular,
				// counted against its own read time.
				if (announcement.extra_obj_id == 0) {// emergency announcement
					if (announcement.content_updated_time_epoch > emergencyAnnouncementsReadEpochSeconds) {
						counter++;
						
						if (currentEmergencyAnnouncement == null) {
							currentEmergencyAnnouncement = announcement;// first unread emergency announcement of the list
						}
					}
				}else {// regular announcement
					if (announcement.content_updated_time_epoch > regularAnnouncementsReadEpochSeconds) {
						counter++;
					}
				}
			}
		}
		
		// With no announcements the counter is reset to 0 and the emergency announcement to null.
		model.userContent.setCurrentCounterAnnouncements(counter);
		model.userContent.setCurrentEmergencyAnnouncement(currentEmergencyAnnouncement);
	}
	
}
