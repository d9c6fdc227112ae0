package com.jalladex.model.listener;

import android.support.annotation.NonNull;

import com.jalladex.controller.service.pushnotification.PushNotification;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupSubComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.utils.EventFireer;
import com.jalladex.view.page.AbstractPage;

/**
 * Broadcasts each REModelListener event to every registered listener by implementing the interface
 * itself, so callers fire an event with one call on this object. Listeners are called one after
 * another in the order getListeners returns them, on the calling thread. With no listeners
 * registered, every method returns without doing anything.
 */
public class REModelFireer extends EventFireer<REModelListener> implements REModelListener {
    @Override 
    public void clientChanged() {
        // An exception thrown by one listener leaves this loop, so the listeners after it do not
        // receive the event.
        for (REModelListener listener:getListeners()) {
            listener.clientChanged();
        }
    }
    
    @Override 
    public void appConfigurationChanged() {
        for (REModelListener listener:getListeners()) {
            listener.appConfigurationChanged();
        }
    }

    @Override 
    public void schoolChanged() {
        for (REModelListener listener:getListeners()) {
            listener.schoolChanged();
        }
    }

    @Override 
    public void userFavoritesChanged() {
        for (REModelListener listener:getListeners()) {
            listener.userFavoritesChanged();
        }
    }
    
    @Override 
    public void integrationsListChanged() {
        for (REModelListener listener:getListeners()) {
            listener.integrationsListChanged();
        }
    }

    @Override 
    public void counterInboxChanged() {
        for (REModelListener listener:getListeners()) {
            listener.counterInboxChanged();
        }
    }
    
    @Override
    public void counterAnnouncementsChanged() {
        for (REModelListener listener:getListeners()) {
            listener.counterAnnouncementsChanged();
        }
    }
    
    @Override
    public void counterFriendRequestsChanged() {
        for (REModelListener listener:getListeners()) {
            listener.counterFriendRequestsChanged();
        }
    }
    
    @Override
    public void notificationCenterContentChanged() {
        for (REModelListener listener:getListeners()) {
            listener.notificationCenterContentChanged();
        }
    }
    
    @Override
    public void schoolSecurityServiceV2Changed() {
        for (REModelListener listener:getListeners()) {
            listener.schoolSecurityServiceV2Changed();
        }
    }
    
    @Override
    public void emergencyAnnouncementAppeared() {
        for (REModelListener listener:getListeners()) {
            listener.emergencyAnnouncementAppeared();
        }
    }

    @Override
    public void schoolFeatureEnabledChanged() {
        for (REModelListener listener:getListeners()) {
            listener.schoolFeatureEnabledChanged();
        }
    }

    @Override
    public void schoolPersonasListChanged() {
        for (REModelListener listener:getListeners()) {
            listener.schoolPersonasListChanged();
        }
    }

    @Override
    public void socialGroupThreadPosted(SocialGroupThread thread) {
        for (REModelListener listener:getListeners()) {
            listener.socialGroupThreadPosted(thread);
        }
    }

    @Override
    public void socialGroupThreadEdited(@NonNull SocialGroupThread thread) {
        for (REModelListener listener:getListeners()) {
            listener.socialGroupThreadEdited(thread);
        }
    }

    @Override
    public void socialGroupThreadDeleted(int threadId) {
        for (REModelListener listener:getListeners()) {
            listener.socialGroupThreadDeleted(threadId);
        }
    }

    @Override
    public void socialGroupsListChanged() {
        for (REModelListener listener:getListeners()) {
            listener.socialGroupsListChanged();
        }
    }

    @Override 
    public void socialGroupThreadCommentsFetched(int threadId) {
        for (REModelListener listener:getListeners()) {
            listener.socialGroupThreadCommentsFetched(threadId);
        }
    }

    @Override 
    public void socialGroupThreadCommentPosted(SocialGroupComment comment) {
        for (REModelListener listener:getListeners()) {
            listener.socialGroupThreadCommentPosted(comment);
        }
    }

    @Override 
    public void socialGroupThreadCommentDeleted(int threadId, int commentId) {
        for (REModelListener listener:getListeners()) {
            listener.socialGroupThreadCommentDeleted(threadId, commentId);
        }
    }

    @Override 
    public void socialGroupThreadSubCommentPosted(SocialGroupSubComment subCommentUndone) {
        for (REModelListener listener:getListeners()) {
            listener.socialGroupThreadSubCommentPosted(subCommentUndone);
        }
    }

    @Override
    public void campusWallThreadPosted(CampusWallThread thread) {
        for (REModelListener listener:getListeners()) {
            listener.campusWallThreadPosted(thread);
        }
    }
    @Override
    public void campusWallThreadEdited(@NonNull CampusWallThread thread) {
        for (REModelListener listener:getListeners()) {
            listener.campusWallThreadEdited(thread);
        }
    }
    @Override
    public void campusWallThreadDeleted(int threadId) {
        for (REModelListener listener:getListeners()) {
            listener.campusWallThreadDeleted(threadId);
        }
    }
    @Override
    public void campusWallCommentsFetched(int threadId) {
        for (REModelListener listener:getListeners()) {
            listener.campusWallCommentsFetched(threadId);
        }
    }
    @Override
    public void campusWallThreadCommentPosted(CampusWallComment comment) {
        for (REModelListener listener:getListeners()) {
            listener.campusWallThreadCommentPosted(comment);
        }
    }
    @Override
    public void campusWallThreadCommentDeleted(int threadId, int commentId) {
        for (REModelListener listener:getListeners()) {
            listener.campusWallThreadCommentDeleted(threadId, commentId);
        }
    }

    @Override
    public void onPushNotificationReceived(PushNotification pushNotif) {
        for (REModelListener listener:getListeners()) {
            listener.onPushNotificationReceived(pushNotif);
        }
    }

    /**
     * The only event with a result. Listeners are asked in order until one returns true, and that
     * listener alone handles the notification. For example, with listeners A, B and C where B
     * returns true, A and B are called, C is skipped, and true is returned.
     */
    @Override
    public boolean onPushNotificationIntercepted(PushNotification pushNotif) {
        // Stays false when there are no listeners, so an unclaimed notification reports false to
        // the caller.
        boolean hasBeenIntercepted = false;
        for (REModelListener listener:getListeners()) {
            // Assigned rather than OR-ed in. This is correct only because the loop breaks on the
            // first true, so a later false can never overwrite it.
            hasBeenIntercepted = listener.onPushNotificationIntercepted(pushNotif);
            if (hasBeenIntercepted) {
                break;
            }
        }
        return hasBeenIntercepted;
    }

    @Override
    public void cachedTileImagesUpdated() {
        for (REModelListener listener:getListeners()) {
            listener.cachedTileImagesUpdated();
        }
    }
    @Override
    public void cachedLocationsImagesUpdated() {
        for (REModelListener listener:getListeners()) {
            listener.cachedLocationsImagesUpdated();
        }
    }

    @Override
    public void academicAccountChanged() {
        for (REModelListener listener:getListeners()) {
            listener.academicAccountChanged();
        }
    }

    @Override
    public void campusFeedPostCategoriesChanged() {
        for (REModelListener listener : getListeners()) {
            listener.campusFeedPostCategoriesChanged();
        }
    }

    /**
     * Every listener is told about the closing page, including one that may be that page itself.
     */
    @Override
    public void pageClosed(AbstractPage closingPage) {
        for (REModelListener listener : getListeners()) {
            listener.pageClosed(closingPage);
        }
    }
}
