package com.jalladex.model.listener;

import android.support.annotation.NonNull;

import com.jalladex.controller.service.pushnotification.PushNotification;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupSubComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.view.page.AbstractPage;

/**
 * No-op implementation of every REModelListener callback, so a subclass overrides only the events
 * it cares about and keeps compiling when new callbacks are added to the interface. Each method
 * here deliberately does nothing.
 */
public class REModelAdapter implements REModelListener {
    @Override public void clientChanged() {}
    @Override public void appConfigurationChanged() {}
    @Override public void schoolChanged() {}
    @Override public void userFavoritesChanged() {}
    @Override public void integrationsListChanged() {}
    @Override public void counterInboxChanged() {}
    @Override public void counterAnnouncementsChanged() {}
    @Override public void counterFriendRequestsChanged() {}
    @Override public void notificationCenterContentChanged() {}
    @Override public void schoolSecurityServiceV2Changed() {}
    @Override public void emergencyAnnouncementAppeared() {}
    @Override public void schoolFeatureEnabledChanged() {}
    @Override public void schoolPersonasListChanged() {}
    @Override public void socialGroupThreadPosted(SocialGroupThread thread) {}
    @Override public void socialGroupThreadEdited(@NonNull SocialGroupThread thread) {}
    @Override public void socialGroupThreadDeleted(int threadId) {}
    @Override public void socialGroupsListChanged() {}
    @Override public void socialGroupThreadCommentsFetched(int threadId) {}
    @Override public void socialGroupThreadCommentPosted(SocialGroupComment comment) {}
    @Override public void socialGroupThreadCommentDeleted(int threadId, int commentId) {}
    @Override public void socialGroupThreadSubCommentPosted(SocialGroupSubComment subCommentUndone) {}
    @Override public void campusWallThreadPosted(CampusWallThread thread) {}
    @Override public void campusWallThreadEdited(@NonNull CampusWallThread thread) {}
    @Override public void campusWallThreadDeleted(int threadId) {}
    @Override public void campusWallCommentsFetched(int threadId) {}
    @Override public void campusWallThreadCommentPosted(CampusWallComment comment) {}
    @Override public void campusWallThreadCommentDeleted(int threadId, int commentId) {}
    @Override public void onPushNotificationReceived(PushNotification pushNotif) {}
    /**
     * Returning false means this listener never claims a push notification, so REModelFireer keeps
     * offering it to the listeners after this one. A subclass that returns true stops delivery to
     * every listener that comes later in the list.
     */
    @Override public boolean onPushNotificationIntercepted(PushNotification pushNotif) {return false;}
    @Override public void cachedTileImagesUpdated() {}
    @Override public void cachedLocationsImagesUpdated() {}
    @Override public void academicAccountChanged() {}
    @Override public void campusFeedPostCategoriesChanged() {}
    @Override public void pageClosed(AbstractPage closingPage) {}
}
