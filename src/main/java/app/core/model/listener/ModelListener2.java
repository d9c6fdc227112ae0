/*
 * Declares the callbacks a model listener receives, grouped by area: general state, campus wall,
 * channels, social groups, and post and comment pages. Some events carry the full resource and
 * others only ids, so a listener that handles an id-only event has to fetch the item itself. Only
 * onNotification returns a value; every other callback returns nothing.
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

import java.util.EventListener;

/**
 * Extending EventListener only tags the type; it adds no methods.
 */
public interface ModelListener2 extends EventListener {

    // General
    void onModelChanged();
    void onReset();
    void onSchoolChanged();
    void onSchoolInfoChanged();
    void onPersonaChanged();
    void onUserLoaded();
    void onUserUpdated();
    void onProfileEdited();
    void onOnboardingRequired();
    void onChanged();
    void onBadgesChanged();
    void onFeedBadgeChanged();
    void onCampusBadgeChanged();
    void onNotificationsChanged();
    void onPostCategoriesChanged();
    /**
     * Returns nothing, so a listener cannot stop this event the way onNotification can.
     */
    void onModelEvent(NotificationMeta meta);
    /**
     * Unlike onModelEvent, this is a chain of responsibility. The first implementation that
     * returns true stops the notification from reaching the listeners after it, so
     * registration order decides which one wins.
     */
    boolean onNotification(NotificationMeta meta);
    void onPageEvent(BasePage modifiedPage);

    // Campus wall
    void onCampusWallThreadAdded(CampusWallThread thread);
    void onCampusWallThreadUpdated(@NonNull CampusWallThread thread);
    void onCampusWallThreadChanged(int threadId);
    void onCampusWallThreadRemoved(int threadId);
    void onCampusWallCommentAdded(CampusWallComment comment);
    void onCampusWallCommentChanged(int commentId);
    /**
     * Carries both ids so a listener can locate the thread as well as the comment.
     */
    void onCampusWallCommentRemoved(int threadId, int commentId);

    // Channels
    void onChannelsChanged();
    void onChannelPostAdded(@NonNull ChannelPost channelPost);
    void onChannelPostUpdated(@NonNull ChannelPost channelPost);
    void onChannelPostChanged(int threadId);
    void onChannelPostRemoved(int threadId);
    void onChannelPostDeleted(int postId);
    void onChannelPostsRemoved(int postId, int commentsRemoved);
    void onChannelCommentAdded(@NonNull ChannelComment comment);
    void onChannelCommentChanged(int threadId);
    void onChannelCommentRemoved(int threadId, int commentId);

    // Social groups
    void onMembershipsChanged();
    void onSocialGroupMembershipChanged();
    /**
     * Takes the thread id first, then the user id.
     */
    void onSocialGroupMemberChanged(int threadId, int userId);
    void onSocialGroupThreadAdded(SocialGroupThread thread);
    void onSocialGroupThreadUpdated(@NonNull SocialGroupThread thread);
    void onSocialGroupThreadChanged(int threadId);
    void onSocialGroupThreadRemoved(int threadId);
    void onSocialGroupCommentAdded(SocialGroupComment comment);
    void onSocialGroupCommentChanged(int threadId);
    /**
     * Unlike onSocialGroupThreadChanged, this receives the whole thread object.
     */
    void onThreadChanged(@NonNull SocialGroupThread thread);

    // Post and comment pages
    void onPostUpdated(@NonNull CampusWallThread post);
    void onPostUpdated(@NonNull ChannelPost post);
    void onPostDeleted(int postId);
    void onPostsRemoved(int postId, int commentsRemoved);
    void onCommentChanged(CampusWallComment comment);
    void onCommentChanged(@NonNull ChannelComment comment);
    void onCommentChanged(SocialGroupComment comment);
    void onCommentOpened(@NonNull CampusWallComment comment);
    void onCommentOpened(@NonNull ChannelComment comment);
    void onCommentOpened(@NonNull SocialGroupComment comment);
}
