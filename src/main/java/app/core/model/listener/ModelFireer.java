/*
 * Carries model change events for school, persona, user, badges, notifications, and campus wall,
 * channel and social group posts and comments. Most methods forward their arguments unchanged and
 * return nothing; onNotification alone returns a value and may stop before the last listener.
 * Because the class implements ModelListener2 itself, it can be passed anywhere a single listener
 * is expected.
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
import com.jalladex.utils.EventFireer;
import com.jalladex.view.page.BasePage;

/**
 * Broadcasts each ModelListener2 event to every registered listener by implementing the interface
 * itself, so callers fire an event with one call on this object. Listeners are called one after
 * another in the order getListeners returns them, on the calling thread. With no listeners
 * registered, every method returns without doing anything.
 */
public class ModelFireer extends EventFireer<ModelListener2> implements ModelListener2 {

    /**
     * getListeners is called anew on every event, so the listeners are read at fire time rather
     * than fixed when this object is built. If a listener throws, the exception leaves the loop
     * and the listeners after it are not called.
     */
    @Override
    public void onModelChanged() {
        for (ModelListener2 listener:getListeners()) {
            listener.onModelChanged();
        }
    }

    /**
     * Carries no arguments, so a listener learns only that the event occurred.
     */
    @Override
    public void onReset() {
        for (ModelListener2 listener:getListeners()) {
            listener.onReset();
        }
    }

    /**
     * Kept apart from onSchoolInfoChanged below; firing one never fires the other, so a listener
     * that handles only one of them misses the other event.
     */
    @Override
    public void onSchoolChanged() {
        for (ModelListener2 listener:getListeners()) {
            listener.onSchoolChanged();
        }
    }

    @Override
    public void onSchoolInfoChanged() {
        for (ModelListener2 listener:getListeners()) {
            listener.onSchoolInfoChanged();
        }
    }

    @Override
    public void onPersonaChanged() {
        for (ModelListener2 listener:getListeners()) {
            listener.onPersonaChanged();
        }
    }

    /**
     * onUserLoaded and onUserUpdated are distinct events, and neither method here calls the other.
     */
    @Override
    public void onUserLoaded() {
        for (ModelListener2 listener:getListeners()) {
            listener.onUserLoaded();
        }
    }

    @Override
    public void onUserUpdated() {
        for (ModelListener2 listener:getListeners()) {
            listener.onUserUpdated();
        }
    }

    @Override
    public void onProfileEdited() {
        for (ModelListener2 listener:getListeners()) {
            listener.onProfileEdited();
        }
    }

    @Override
    public void onOnboardingRequired() {
        for (ModelListener2 listener:getListeners()) {
            listener.onOnboardingRequired();
        }
    }

    @Override
    public void onChanged() {
        for (ModelListener2 listener:getListeners()) {
            listener.onChanged();
        }
    }

    @Override
    public void onBadgesChanged() {
        for (ModelListener2 listener:getListeners()) {
            listener.onBadgesChanged();
        }
    }

    @Override
    public void onFeedBadgeChanged() {
        for (ModelListener2 listener:getListeners()) {
            listener.onFeedBadgeChanged();
        }
    }

    @Override
    public void onCampusBadgeChanged() {
        for (ModelListener2 listener:getListeners()) {
            listener.onCampusBadgeChanged();
        }
    }

    @Override
    public void onNotificationsChanged() {
        for (ModelListener2 listener:getListeners()) {
            listener.onNotificationsChanged();
        }
    }

    @Override
    public void onPostCategoriesChanged() {
        for (ModelListener2 listener:getListeners()) {
            listener.onPostCategoriesChanged();
        }
    }

    /**
     * Unlike onNotification below, every listener receives the meta and nothing is returned, so no
     * listener can keep the others from seeing it.
     */
    @Override
    public void onModelEvent(NotificationMeta meta) {
        for (ModelListener2 listener:getListeners()) {
            listener.onModelEvent(meta);
        }
    }

    /**
     * Offers the notification to listeners in turn until one returns true; the listeners after it
     * are then not called. For example, with listeners A returning false, B true and C: A and B
     * run, C is skipped, and true is returned.
     */
    @Override
    public boolean onNotification(NotificationMeta meta) {
        // Starts false, so with no listeners, or when every listener returns false, the method
        // reports that nothing intercepted the notification.
        boolean hasBeenIntercepted = false;
        for (ModelListener2 listener:getListeners()) {
            // Overwritten on each pass rather than or-ed. This is equivalent only because the loop
            // breaks as soon as the value becomes true.
            hasBeenIntercepted = listener.onNotification(meta);
            if (hasBeenIntercepted) {
                break;
            }
        }
        return hasBeenIntercepted;
    }

    /**
     * The page object is handed to every listener by the same reference, so a change one listener
     * makes to it is visible to the listeners called after it.
     */
    @Override
    public void onPageEvent(BasePage modifiedPage) {
        for (ModelListener2 listener:getListeners()) {
            listener.onPageEvent(modifiedPage);
        }
    }

    @Override
    public void onCampusWallThreadAdded(CampusWallThread thread) {
        for (ModelListener2 listener:getListeners()) {
            listener.onCampusWallThreadAdded(thread);
        }
    }

    @Override
    public void onCampusWallThreadUpdated(@NonNull CampusWallThread thread) {
        for (ModelListener2 listener:getListeners()) {
            listener.onCampusWallThreadUpdated(thread);
        }
    }

    /**
     * Carries only the thread id, not the thread object, so listeners get no new content from this
     * event.
     */
    @Override
    public void onCampusWallThreadChanged(int threadId) {
        for (ModelListener2 listener:getListeners()) {
            listener.onCampusWallThreadChanged(threadId);
        }
    }

    @Override
    public void onCampusWallThreadRemoved(int threadId) {
        for (ModelListener2 listener:getListeners()) {
            listener.onCampusWallThreadRemoved(threadId);
        }
    }

    @Override
    public void onCampusWallCommentAdded(CampusWallComment comment) {
        for (ModelListener2 listener:getListeners()) {
            listener.onCampusWallCommentAdded(comment);
        }
    }

    @Override
    public void onCampusWallCommentChanged(int commentId) {
        for (ModelListener2 listener:getListeners()) {
            listener.onCampusWallCommentChanged(commentId);
        }
    }

    /**
     * threadId comes before commentId and is forwarded in that order. Both are plain ints, so
     * arguments swapped at a call site compile and reach listeners swapped.
     */
    @Override
    public void onCampusWallCommentRemoved(int threadId, int commentId) {
        for (ModelListener2 listener:getListeners()) {
            listener.onCampusWallCommentRemoved(threadId, commentId);
        }
    }

    @Override
    public void onChannelsChanged() {
        for (ModelListener2 listener:getListeners()) {
            listener.onChannelsChanged();
        }
    }

    @Override
    public void onChannelPostAdded(@NonNull ChannelPost channelPost) {
        for (ModelListener2 listener:getListeners()) {
            listener.onChannelPostAdded(channelPost);
        }
    }

    @Override
    public void onChannelPostUpdated(@NonNull ChannelPost channelPost) {
        for (ModelListener2 listener:getListeners()) {
            listener.onChannelPostUpdated(channelPost);
        }
    }

    @Override
    public void onChannelPostChanged(int threadId) {
        for (ModelListener2 listener:getListeners()) {
            listener.onChannelPostChanged(threadId);
        }
    }

    @Override
    public void onChannelPostRemoved(int threadId) {
        for (ModelListener2 listener:getListeners()) {
            listener.onChannelPostRemoved(threadId);
        }
    }

    /**
     * Distinct from onChannelPostsRemoved below; firing a deletion does not also fire the removal
     * event, and the reverse also holds.
     */
    @Override
    public void onChannelPostDeleted(int postId) {
        for (ModelListener2 listener:getListeners()) {
            listener.onChannelPostDeleted(postId);
        }
    }

    /**
     * commentsRemoved is forwarded as given with no range check, so zero or negative counts reach
     * listeners unchanged.
     */
    @Override
    public void onChannelPostsRemoved(int postId, int commentsRemoved) {
        for (ModelListener2 listener:getListeners()) {
            listener.onChannelPostsRemoved(postId, commentsRemoved);
        }
    }

    @Override
    public void onChannelCommentAdded(@NonNull ChannelComment comment) {
        for (ModelListener2 listener:getListeners()) {
            listener.onChannelCommentAdded(comment);
        }
    }

    @Override
    public void onChannelCommentChanged(int threadId) {
        for (ModelListener2 listener:getListeners()) {
            listener.onChannelCommentChanged(threadId);
        }
    }

    @Override
    public void onChannelCommentRemoved(int threadId, int commentId) {
        for (ModelListener2 listener:getListeners()) {
            listener.onChannelCommentRemoved(threadId, commentId);
        }
    }

    @Override
    public void onMembershipsChanged() {
        for (ModelListener2 listener:getListeners()) {
            listener.onMembershipsChanged();
        }
    }

    @Override
    public void onSocialGroupMembershipChanged() {
        for (ModelListener2 listener:getListeners()) {
            listener.onSocialGroupMembershipChanged();
        }
    }

    /**
     * Two ints in the order threadId, userId; as with the comment-removed events, a swapped pair
     * passes through to listeners unnoticed.
     */
    @Override
    public void onSocialGroupMemberChanged(int threadId, int userId) {
        for (ModelListener2 listener:getListeners()) {
            listener.onSocialGroupMemberChanged(threadId, userId);
        }
    }

    @Override
    public void onSocialGroupThreadAdded(SocialGroupThread thread) {
        for (ModelListener2 listener:getListeners()) {
            listener.onSocialGroupThreadAdded(thread);
        }
    }

    @Override
    public void onSocialGroupThreadUpdated(@NonNull SocialGroupThread thread) {
        for (ModelListener2 listener:getListeners()) {
            listener.onSocialGroupThreadUpdated(thread);
        }
    }

    @Override
    public void onSocialGroupThreadChanged(int threadId) {
        for (ModelListener2 listener:getListeners()) {
            listener.onSocialGroupThreadChanged(threadId);
        }
    }

    @Override
    public void onSocialGroupThreadRemoved(int threadId) {
        for (ModelListener2 listener:getListeners()) {
            listener.onSocialGroupThreadRemoved(threadId);
        }
    }

    @Override
    public void onSocialGroupCommentAdded(SocialGroupComment comment) {
        for (ModelListener2 listener:getListeners()) {
            listener.onSocialGroupCommentAdded(comment);
        }
    }

    @Override
    public void onSocialGroupCommentChanged(int threadId) {
        for (ModelListener2 listener:getListeners()) {
            listener.onSocialGroupCommentChanged(threadId);
        }
    }

    /**
     * Takes the whole thread, unlike onSocialGroupThreadChanged, which passes only an id.
     */
    @Override
    public void onThreadChanged(@NonNull SocialGroupThread thread) {
        for (ModelListener2 listener:getListeners()) {
            listener.onThreadChanged(thread);
        }
    }

    /**
     * onPostUpdated is overloaded by post type. The compiler picks the overload from the
     * argument's declared type, and each overload forwards to the listener's overload of the same
     * type, so a campus wall update never reaches the channel handler.
     */
    @Override
    public void onPostUpdated(@NonNull CampusWallThread post) {
        for (ModelListener2 listener:getListeners()) {
            listener.onPostUpdated(post);
        }
    }

    @Override
    public void onPostUpdated(@NonNull ChannelPost post) {
        for (ModelListener2 listener:getListeners()) {
            listener.onPostUpdated(post);
        }
    }

    /**
     * These generic post events are separate from the channel-specific deleted and removed events
     * above; neither group fires the other.
     */
    @Override
    public void onPostDeleted(int postId) {
        for (ModelListener2 listener:getListeners()) {
            listener.onPostDeleted(postId);
        }
    }

    @Override
    public void onPostsRemoved(int postId, int commentsRemoved) {
        for (ModelListener2 listener:getListeners()) {
            listener.onPostsRemoved(postId, commentsRemoved);
        }
    }

    @Override
    public void onCommentChanged(CampusWallComment comment) {
        for (ModelListener2 listener:getListeners()) {
            listener.onCommentChanged(comment);
        }
    }

    @Override
    public void onCommentChanged(@NonNull ChannelComment comment) {
        for (ModelListener2 listener:getListeners()) {
            listener.onCommentChanged(comment);
        }
    }

    @Override
    public void onCommentChanged(SocialGroupComment comment) {
        for (ModelListener2 listener:getListeners()) {
            listener.onCommentChanged(comment);
        }
    }

    @Override
    public void onCommentOpened(@NonNull CampusWallComment comment) {
        for (ModelListener2 listener:getListeners()) {
            listener.onCommentOpened(comment);
        }
    }

    @Override
    public void onCommentOpened(@NonNull ChannelComment comment) {
        for (ModelListener2 listener:getListeners()) {
            listener.onCommentOpened(comment);
        }
    }

    /**
     * A method added to ModelListener2 needs a matching loop in this class. Without one, the
     * compiler rejects this class; or, if the interface gives the method a default body, that
     * default runs on this object and the event never reaches the listeners.
     */
    @Override
    public void onCommentOpened(@NonNull SocialGroupComment comment) {
        for (ModelListener2 listener:getListeners()) {
            listener.onCommentOpened(comment);
        }
    }
}
