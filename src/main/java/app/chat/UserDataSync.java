/*
 * Loads and refreshes per-user data in model.userContent: notification categories, channels,
 * social groups, membership requests, the announcement flag, favorites, onboarding and the inbox
 * badge count, and derives announcement counters from the notification center's list. The
 * constructor adds activity, model, connection and sandbox listeners and then calls
 * refreshFromUser, which runs the full load only when the session's connection state equals 2;
 * unbind removes those listeners. Favorites loads made without a caller callback are gated by one
 * of two SyncGates, while the other loads send a request on every call. selectChannel and
 * selectGroup store read times and then recount the announcements at once.
 */
package app.chat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.ChannelMembershipRequest;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.UserFavorite;
import com.jalladex.studentlifemobileapi.resource.UserNotification;
import com.jalladex.studentlifemobileapi.resource.UserNotificationCategory;
import com.jalladex.studentlifemobileapi.resource.UserOnboarding;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;

import com.jalladex.controller.mainactivity.listeners.ActivityListener;
import com.jalladex.controller.mainactivity.listeners.PendingAction;
import com.jalladex.controller.service.notification.NotificationMeta;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.controller.service.sandbox.SandboxListener;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.sync.SyncGate;

import app.school.cache.AppContext;
import app.core.model.listener.ModelListener;

import java.util.ArrayList;
import java.util.List;

public class UserDataSync extends BasePage {
    private final ModelListener modelListener;
    private final PendingAction pending;
    private final ConnectionListener2 connectionListener;
    private final SandboxListener stateListener;
    private final SyncGate unreadGuard = new SyncGate();
    private final SyncGate favoritesGuard = new SyncGate();

    /**
     * Listeners are added before refreshFromUser so that model events raised by the first load are
     * already observed.
     */
    UserDataSync(AppController controller, AppContext context) {
        super(controller, context);
        // activity listener
        this.pending = new ActivityListener() {
            @Override
            public void onResumeStateChanged(boolean loggedIn) {
                if (loggedIn) refreshFromUser();
            }
        };
        appController.getMainActivity().addPendingAction(pending);

        // model listeners
        this.modelListener = new ModelListener() {
            @Override
            public void onUserLoaded() {
                syncUnreadCounts();
                updateNotificationCount();
            }

            @Override
            public void onReset() {
                reloadSocialGroups();
                reloadChannels();
                reloadMembershipRequests();
                loadUnreadFlag();
            }

            @Override
            public void onNotificationsChanged() {
                appController.getNotificationCenterManager().reloadNotifications();
            }

            @Override
            public boolean onNotification(NotificationMeta res) {
                // Only notification code 5 reloads the social groups; returning false for every
                // code leaves the notification to other listeners.
                switch (res.code) {
                    case 5:
                        reloadSocialGroups();
                        break;
                }
                return false;
            }

            @Override
            public void onModelEvent(NotificationMeta res) {
                // Code 211 reruns the full login load, and code -1 reloads only the badge count.
                switch (res.code) {
                    case 211:
                        refreshFromUser();
                        break;
                    case -1:
                        loadBadgeCount();
                        break;
                }
            }
        };
        model.addListener(modelListener);

        // connection listeners
        this.connectionListener = new ConnectionListener2() {
            @Override
            public void onConnectionStateChanged() {
                refreshFromUser();
            }
        };
        appController.getSessionManager().addListener(connectionListener);

        // StateListener
        this.stateListener = new SandboxListener() {
            @Override
            public void onServiceUpdated() {
                // Without a current user the notifications are cleared; with one, only the regular
                // favorites list is reloaded.
                if (appController.getSessionManager().getCurrentUser() == null) {
                    reset();
                } else {
                    loadFavorites();
                }
            }
        };
        appController.getSettingsManager().addListener(stateListener);

        refreshFromUser();
    }

    /**
     * Nothing happens when not logged in, so stale data stays until reset or a new load replaces
     * it; when logged in, the notifications are cleared first and then every user list is
     * requested.
     */
    private void onLoginChanged(boolean loggedIn) {
        if (loggedIn) {
            reset();
            loadBadgeCount();
            loadNotificationCategories();
            reloadSocialGroups();
            reloadChannels();
            reloadMembershipRequests();
            loadUnreadFlag();
            loadFavorites();
            loadOnboarding();
        }
    }

    /**
     * Writes the inbox counter from the notification center; loadBadgeCount writes the same
     * counter, so whichever runs last sets the value.
     */
    private void syncUnreadCounts() {
        model.userContent.setUnreadNotificationsCounter(appController.getNotificationCenterManager().getUnreadNotificationCount());
        model.userContent.setInboxCounter(appController.getNotificationCenterManager().getUnreadMessageCount());
    }

    private void refreshFromUser() {
        // Connection state 2 is the only value that counts as logged in here.
        onLoginChanged(appController.getSessionManager().getConnectionState() == 2);
    }

    /**
     * Counts type 301 notifications newer than the stored read times: items with extra_obj_id 0
     * are compared with the emergency read time, all others with the regular read time, and the
     * first qualifying 0-item becomes the emergency announcement. The loop stops at the first item
     * not newer than both times, so it relies on newest-first order. Example with regular 100 and
     * emergency 200: times 300 (id 0), 150 (id 5), 150 (id 0), 90 give count 2 and the first item
     * as emergency; the 90 ends the loop.
     */
    private void updateNotificationCount() {
        List<UserNotification> notifications = appController.getNotificationCenterManager().getNotifications();
        List<UserNotification> platformNotification = new ArrayList<>();
        for (UserNotification notification : notifications) {
            if (notification.notification_type == 301) {
                platformNotification.add(notification);
            }
        }
        int count = 0;
        UserNotification bestMail = null;
        if (!platformNotification.isEmpty()) {
            long localDataEpoch = model.userContent.getRegularAnnouncementReadTime();
            long serverEpoch = model.userContent.getEmergencyAnnouncementReadTime();
            for (UserNotification platform : platformNotification) {
                if (platform.content_updated_time_epoch > localDataEpoch ||
                        platform.content_updated_time_epoch > serverEpoch) {
                    if (platform.extra_obj_id == 0) {
                        if (platform.content_updated_time_epoch > serverEpoch) {
                            count++;
                            if (bestMail == null) {
                                bestMail = platform;
                            }
                        }
                    } else {
                        if (platform.content_updated_time_epoch > localDataEpoch) {
                            count++;
                        }
                    }
                } else {
                    break;
                }
            }
        }
        // Both values are written even when there are no type 301 items, which resets them to 0
        // and null.
        model.userContent.setAnnouncementsCounter(count);
        model.userContent.setEmergencyAnnouncement(bestMail);
    }

    private void loadNotificationCategories() {
        appController.getWebserviceAPISubController().getNotificationCategories(new GetRequestCallBack<ResourcesListResource<UserNotificationCategory>>() {
            @Override
            protected void requestResult(@Nullable ResourcesListResource<UserNotificationCategory> result) {
                if (result == null) return;
                model.userContent.setNotificationCategories(result.resourcesList);
            }
        });
    }

    public void reloadChannels() {
        loadChannels(null);
    }

    public void reloadSocialGroups() {
        loadSocialGroups(null);
    }

    private void loadFavorites() {
        loadFavorites(false, null);
    }

    private void reset() {
        appController.getNotificationCenterManager().clearNotifications();
    }

    private void loadOnboarding() {
        // Onboarding is fetched at most once while the model holds it; a null reply leaves it
        // unset so a later login retries.
        if (model.userContent.getUserOnboarding() != null) return;
        appController.getWebserviceAPISubController().getOnboarding(new GetRequestCallBack<UserOnboarding>() {
            @Override
            protected void requestResult(@Nullable UserOnboarding result) {
                if (result == null) return;
                model.userContent.setUserOnboarding(result);
            }
        });
    }

    public void reloadMembershipRequests() {
        loadMembershipRequests(null);
    }

    /**
     * The given value is stored as the regular read time and the counters are recomputed right
     * away.
     */
    public void selectChannel(long channelId) {
        model.userContent.setRegularAnnouncementReadTime(channelId);
        updateNotificationCount();
    }

    void loadMembershipRequests(@Nullable ResultCallback<Void> callBack) {
        appController.getWebserviceAPISubController().getMembershipRequests(new ResultCallback<List<ChannelMembershipRequest>>() {
            @Override
            public void result(@Nullable List<ChannelMembershipRequest> result) {
                // A null reply keeps the earlier invites, but the caller's callback is still
                // passed to ResultCallback.result.
                if (result != null) model.userContent.setChannelInvites(result);
                ResultCallback.result(callBack, null);
            }
        });
    }

    @Override
    void unbind(boolean activityDestroy) {
        appController.getMainActivity().removePendingAction(pending);
        model.removeListener(modelListener);
        appController.getSessionManager().removeListener(connectionListener);
        appController.getSettingsManager().removeListener(stateListener);
    }

    /**
     * Gating only applies when no callback is given: channels uses unreadGuard, other favorites
     * use favoritesGuard, and a gated reply that reports a pending trigger is dropped for a fresh
     * load. Calls with a callback bypass both gates and pass it to getFavorites next to the
     * internal callback.
     */
    public void loadFavorites(boolean channels, @Nullable GetRequestCallBack<ResourcesListResource<UserFavorite>> callBack) {
        if (callBack == null) {
            if (channels && !unreadGuard.tryStart()) return;
            if (!channels && !favoritesGuard.tryStart()) return;
        }
        GetRequestCallBack<ResourcesListResource<UserFavorite>> crossCall = new GetRequestCallBack<ResourcesListResource<UserFavorite>>() {
            @Override
            protected void requestResult(@Nullable ResourcesListResource<UserFavorite> result) {
                if (callBack == null) {
                    if (channels && unreadGuard.finishAndCheckPending()) {
                        loadFavorites(channels, null);
                        return;
                    }
                    if (!channels && favoritesGuard.finishAndCheckPending()) {
                        loadFavorites(channels, null);
                        return;
                    }
                }
                if (result == null) return;
                List<UserFavorite> branch;
                if (channels) {
                    // For the channels list, favorites with a null id are dropped before storing;
                    // the other list is stored as returned.
                    branch = new ArrayList<>();
                    for (UserFavorite favorite : result.resourcesList) {
                        if (favorite.id != null) {
                            branch.add(favorite);
                        }
                    }
                } else {
                    branch = result.resourcesList;
                }
                model.userContent.setFavorites(branch);
            }
        };
        appController.getWebserviceAPISubController().getFavorites(channels, crossCall, callBack);
    }

    public void loadUnreadFlag() {
        appController.getWebserviceAPISubController().getUnreadFlag(new ResultCallback<Boolean>() {
            @Override
            public void result(@Nullable Boolean flag) {
                if (flag != null) model.userContent.setAnnouncementFlag(flag);
            }
        });
    }

    /**
     * The given value is stored as the emergency read time and the counters are recomputed right
     * away.
     */
    public void selectGroup(long groupId) {
        model.userContent.setEmergencyAnnouncementReadTime(groupId);
        updateNotificationCount();
    }

    void loadChannels(@Nullable final ResultCallback<Void> callBack) {
        appController.getWebserviceAPISubController().getChannels(new ResultCallback<List<Channel>>() {
            @Override
            public void result(@Nullable List<Channel> result) {
                // A null reply keeps the earlier channels, while the caller's callback is still
                // passed to ResultCallback.result.
                if (result != null) model.userContent.setChannels(result);
                ResultCallback.result(callBack, null);
            }
        });
    }

    public void loadSocialGroups(@Nullable final ResultCallback<Void> callBack) {
        appController.getWebserviceAPISubController().getSocialGroups(new ResultCallback<List<SocialGroup>>() {
            @Override
            public void result(@Nullable List<SocialGroup> result) {
                // A null reply keeps the earlier groups, while the caller's callback is still
                // passed to ResultCallback.result.
                if (result != null) model.userContent.setSocialGroups(result);
                ResultCallback.result(callBack, null);
            }
        });
    }

    public void loadBadgeCount() {
        appController.getWebserviceAPISubController().getBadgeCount(new ResultCallback2<Integer>() {
            @Override
            public void result(@NonNull Integer result) {
                // Overwrites the inbox counter that syncUnreadCounts may also have set from the
                // notification center.
                model.userContent.setInboxCounter(result);
            }
        });
    }
}
