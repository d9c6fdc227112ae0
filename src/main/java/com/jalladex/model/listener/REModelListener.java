package com.jalladex.model.listener;

import android.support.annotation.NonNull;

import com.jalladex.controller.service.pushnotification.PushNotification;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupSubComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.view.page.AbstractPage;

import java.util.EventListener;

/**
 * Callbacks for model changes. Most carry no data, so a listener rereads whatever state it needs
 * from the model when a callback arrives.
 */
public interface REModelListener extends EventListener {
    void clientChanged();
    void appConfigurationChanged();
    void schoolChanged();
    void userFavoritesChanged();
    void integrationsListChanged();
    void counterInboxChanged();
    void counterAnnouncementsChanged();
    void counterFriendRequestsChanged();
    void notificationCenterContentChanged();
    void schoolSecurityServiceV2Changed();
    void emergencyAnnouncementAppeared();
    void schoolFeatureEnabledChanged();
    void schoolPersonasListChanged();

    void socialGroupThreadPosted(SocialGroupThread thread);
    void socialGroupThreadEdited(@NonNull SocialGroupThread thread);
    void socialGroupThreadDeleted(int threadId);
    void socialGroupsListChanged();
    void socialGroupThreadCommentsFetched(int threadId);
    void socialGroupThreadCommentPosted(SocialGroupComment comment);
    void socialGroupThreadCommentDeleted(int threadId, int commentId);
    /**
     * The parameter name is kept as declared. Implementations receive whatever sub comment object
     * the caller passes.
     */
    void socialGroupThreadSubCommentPosted(SocialGroupSubComment subCommentUndone);
    
    void campusWallThreadPosted(CampusWallThread thread);
    void campusWallThreadEdited(@NonNull CampusWallThread thread);
    void campusWallThreadDeleted(int threadId);
    void campusWallCommentsFetched(int threadId);
    void campusWallThreadCommentPosted(CampusWallComment comment);
    void campusWallThreadCommentDeleted(int threadId, int commentId);
    
    void campusFeedPostCategoriesChanged();

    void onPushNotificationReceived(PushNotification pushNotif);
    /**
     * Unlike onPushNotificationReceived, this is a chain of responsibility. The first
     * implementation that returns true stops the notification from reaching the listeners after
     * it, so registration order decides which one wins.
     */
    boolean onPushNotificationIntercepted(PushNotification pushNotif); //will stop other listeners from receiving the notification if this returns true
    
    void cachedTileImagesUpdated();
    void cachedLocationsImagesUpdated();

    void academicAccountChanged();

    void pageClosed(AbstractPage closingPage);
}
