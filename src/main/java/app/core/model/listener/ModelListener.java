/*
 * Lets a listener be written as a subclass of this class that overrides only a few callbacks and
 * is passed to AppContext.addListener, which hands it to the ModelFireer. AppContext's notify
 * methods turn each model change into one of these callbacks, so the comments below name the
 * AppContext method that fires each one.
 */
package app.core.model.listener;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.notification.NotificationMeta;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.ChannelComment;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.view.page.BasePage;

/**
 * No-op implementation of every ModelListener2 callback, so a subclass overrides only the events
 * it cares about. Each method here deliberately does nothing.
 */
public class ModelListener implements ModelListener2 {
    /**
     * Fired by AppContext.notifyIntegrationChanged once the academic account queue has run, and
     * fired directly when cached location or tile images are updated, so an override cannot tell
     * which of these happened.
     */
    @Override public void onModelChanged() {}
    @Override public void onReset() {}
    @Override public void onSchoolChanged() {}
    @Override public void onSchoolInfoChanged() {}
    @Override public void onPersonaChanged() {}
    @Override public void onUserLoaded() {}
    @Override public void onUserUpdated() {}
    @Override public void onProfileEdited() {}
    @Override public void onOnboardingRequired() {}
    @Override public void onChanged() {}
    /**
     * AppContext fires this from notifyNotificationCenterContentChanged.
     */
    @Override public void onBadgesChanged() {}
    @Override public void onFeedBadgeChanged() {}
    @Override public void onCampusBadgeChanged() {}
    @Override public void onNotificationsChanged() {}
    @Override public void onPostCategoriesChanged() {}
    /**
     * AppContext.handleMeta calls this only when the fireer's onNotification returned false, so a
     * subclass whose onNotification returns true also keeps that notification from arriving here.
     */
    @Override public void onModelEvent(NotificationMeta meta) {}
    /**
     * Returning false means this listener never claims a notification, so ModelFireer keeps
     * offering it to the listeners after this one. A subclass that returns true stops delivery
     * to every listener that comes later in the list.
     */
    @Override public boolean onNotification(NotificationMeta meta) {return false;}
    /**
     * Receives the page passed to AppContext.setCurrentPage.
     */
    @Override public void onPageEvent(BasePage modifiedPage) {}
    @Override public void onCampusWallThreadAdded(CampusWallThread thread) {}
    @Override public void onCampusWallThreadUpdated(@NonNull CampusWallThread thread) {}
    /**
     * Fired by notifyCampusWallCommentsFetched with only the thread id, so an override has to look
     * the thread up itself.
     */
    @Override public void onCampusWallThreadChanged(int threadId) {}
    @Override public void onCampusWallThreadRemoved(int threadId) {}
    @Override public void onCampusWallCommentAdded(CampusWallComment comment) {}
    @Override public void onCampusWallCommentChanged(int commentId) {}
    /**
     * Fired by notifyCampusWallThreadCommentDeleted; the thread id comes first, then the comment
     * id.
     */
    @Override public void onCampusWallCommentRemoved(int threadId, int commentId) {}
    @Override public void onChannelsChanged() {}
    @Override public void onChannelPostAdded(@NonNull ChannelPost channelPost) {}
    @Override public void onChannelPostUpdated(@NonNull ChannelPost channelPost) {}
    @Override public void onChannelPostChanged(int threadId) {}
    @Override public void onChannelPostRemoved(int threadId) {}
    @Override public void onChannelPostDeleted(int postId) {}
    @Override public void onChannelPostsRemoved(int postId, int commentsRemoved) {}
    @Override public void onChannelCommentAdded(@NonNull ChannelComment comment) {}
    @Override public void onChannelCommentChanged(int threadId) {}
    @Override public void onChannelCommentRemoved(int threadId, int commentId) {}
    @Override public void onMembershipsChanged() {}
    @Override public void onSocialGroupMembershipChanged() {}
    @Override public void onSocialGroupMemberChanged(int threadId, int userId) {}
    @Override public void onSocialGroupThreadAdded(SocialGroupThread thread) {}
    @Override public void onSocialGroupThreadUpdated(@NonNull SocialGroupThread thread) {}
    /**
     * AppContext fires this both after a social group thread's comments are fetched and after one
     * of its comments is deleted, and passes only the thread id in either case.
     */
    @Override public void onSocialGroupThreadChanged(int threadId) {}
    @Override public void onSocialGroupThreadRemoved(int threadId) {}
    @Override public void onSocialGroupCommentAdded(SocialGroupComment comment) {}
    /**
     * notifySocialGroupThreadSubCommentPosted passes the sub-comment's comment_id into this
     * threadId parameter.
     */
    @Override public void onSocialGroupCommentChanged(int threadId) {}
    @Override public void onThreadChanged(@NonNull SocialGroupThread thread) {}
    @Override public void onPostUpdated(@NonNull CampusWallThread post) {}
    @Override public void onPostUpdated(@NonNull ChannelPost post) {}
    @Override public void onPostDeleted(int postId) {}
    @Override public void onPostsRemoved(int postId, int commentsRemoved) {}
    @Override public void onCommentChanged(CampusWallComment comment) {}
    @Override public void onCommentChanged(@NonNull ChannelComment comment) {}
    @Override public void onCommentChanged(SocialGroupComment comment) {}
    @Override public void onCommentOpened(@NonNull CampusWallComment comment) {}
    @Override public void onCommentOpened(@NonNull ChannelComment comment) {}
    @Override public void onCommentOpened(@NonNull SocialGroupComment comment) {}
}
