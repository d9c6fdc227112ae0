/*
 * Adapts social group threads to the generic wall post list, supplying each thread's display
 * fields, image URLs and the pages opened on selection or edit. Like rights are unconditional.
 * Comment rights depend on the current user's membership level in the thread's group, looked up
 * from the session's user content. Single-post refresh and liker loading go asynchronously through
 * the session's web service controller, and a refreshed thread is passed back to the inherited
 * updatePost under the requested id. Group threads carry no category, so the category icon and
 * text are always null.
 */
package com.jalladex.view.discussion.list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.community.wall.comments.SocialGroupCommentsPage;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.screens.community.wall.details.models.SocialGroupFooterModel;
import com.jalladex.view.screens.community.wall.details.models.SocialGroupItemModel;
import com.jalladex.view.screens.community.wall.details.models.ThreadFooterModel;
import com.jalladex.view.screens.community.wall.details.models.ThreadItemModel;
import com.jalladex.view.newpost.category.SocialGroupDetailPage;

import app.imaging.ImageLoader;

import java.util.List;

public abstract class SocialGroupThreadList extends WallPostListAdapter<SocialGroupThread> {

    protected SocialGroupThreadList(MainViewController mainViewController, BasePage parentPage, PullToRefreshListViewContainer listViewContainer, Integer highlightedPostId) {
        super(mainViewController, parentPage, listViewContainer, highlightedPostId);
    }

    @Override
    protected boolean hasMultiImages(SocialGroupThread thread) {
        return WallImage.hasMultiImages(thread.image_list);
    }

    @Override
    protected boolean isLiked(SocialGroupThread thread) {
        // Only a user_like of 1 counts as liked.
        return thread.user_like == 1;
    }

    @Override
    protected boolean isTruncated(SocialGroupThread thread) {
        // The server's hidden flag decides whether the thread is shown truncated.
        return thread.is_hidden;
    }

    @Override
    protected ThreadItemModel getLikeDetails(@NonNull SocialGroupThread thread) {
        return new SocialGroupItemModel(session, thread);
    }

    @Override
    protected void refreshPost(final int postId, @NonNull SocialGroupThread thread) {
        // Re-fetches the thread by id; the list changes only when the callback fires later.
        session.getWebserviceAPISubController().getSocialGroupThread(postId, new GetRequestCallBack<SocialGroupThread>() {
            @Override
            public void requestResult(SocialGroupThread newThread) {
                // Uses the captured postId so the entry that asked for the refresh is the one
                // replaced.
                SocialGroupThreadList.this.updatePost(postId, newThread);
            }
        });
    }

    @Override
    protected void loadLikers(@NonNull SocialGroupThread currentObject, int start, int end, @NonNull final ResultCallback<List<CommunityMemberInterface>> callback) {
        // Requests one page of likers, from start to end, and the service answers through the
        // given callback.
        session.getWebserviceAPISubController().getSocialGroupThreadLikers(currentObject.id, start, end, callback);
    }

    @Override
    @NonNull
    protected ThreadFooterModel getCommentLikeDetails(@NonNull SocialGroupThread thread) {
        return new SocialGroupFooterModel(session, thread);
    }

    @Override
    protected boolean canLike(SocialGroupThread thread) {
        // Liking is allowed on every group thread; only commenting is restricted.
        return true;
    }

    @Override
    protected boolean canComment(SocialGroupThread thread) {
        // Looks the group up among the current user's own content, so a group missing from it
        // yields null.
        SocialGroup group = session.getModel().getUserContent().getSocialGroupById(thread.group_id);
        // Needs a known group and either a membership level at or above the group's commenting
        // minimum, or existing comments. For example, member_type 1 with a minimum of 2 returns
        // true when comment_count is 3 and false when it is 0; an unknown group always returns
        // false.
        return group != null && (group.member_type >= group.min_commenting_member_type || thread.comment_count != 0);
    }

    @Override
    protected void onRowSelected(SocialGroupThread thread) {
        navigator.openPage(new SocialGroupCommentsPage(host, thread));
    }

    @Override
    protected void onEditPost(@NonNull SocialGroupThread thread) {
        navigator.openPage(new SocialGroupDetailPage(host, thread));
    }

    @Override
    protected void flagPost(SocialGroupThread thread) {
        if (thread.user_like > -1) {
            session.getWebserviceAPISubController().setSocialGroupThreadLike(thread.id, false, null);
        }
    }

    @Override
    protected long getPostDate(@NonNull SocialGroupThread thread) {
        return thread.added_time;
    }

    @Override
    protected int getAuthorId(@NonNull SocialGroupThread thread) {
        return thread.user_id;
    }

    @Override
    @NonNull
    protected CommunityMemberInterface.CommunityMemberType getAuthorType(@NonNull SocialGroupThread thread) {
        // Group thread authors are always reported as plain users.
        return CommunityMemberInterface.CommunityMemberType.USER;
    }

    @Override
    @Nullable
    protected ImageLoader.ImageSource getCategoryIcon(SocialGroupThread threadList) {
        // Group threads have no category, so no icon or label is drawn.
        return null;
    }

    @Override
    protected CharSequence getCategoryText(SocialGroupThread threadList) {
        return null;
    }

    @Override
    protected boolean isCommentThread() {
        return false;
    }

    @Override
    protected int getCommentsCount(SocialGroupThread thread) {
        // The same comment_count feeds both the row's count and the canComment check.
        return thread.comment_count;
    }

    @Override
    protected String getImageUrl(SocialGroupThread thread) {
        // The thumbnail and full-size getters below all derive from image_list through WallImage
        // helpers, differing in size and in single versus list form.
        return WallImage.getImageThumbUrl(thread.image_list);
    }

    @Override
    protected String getFullImageUrl(SocialGroupThread thread) {
        return WallImage.getImageUrl(thread.image_list);
    }

    @Override
    protected List<String> getImageUrls(SocialGroupThread thread) {
        return WallImage.getImagesThumbUrl(thread.image_list);
    }

    @Override
    protected List<String> getFullImageUrls(SocialGroupThread thread) {
        return WallImage.getImagesUrl(thread.image_list);
    }

    @Override
    protected int getLikesCount(SocialGroupThread thread) {
        return thread.likes;
    }

    @Override
    protected List<MetadataInformation> getLinkPreviews(SocialGroupThread thread) {
        return thread.metadata;
    }

    @Override
    protected ReadyRichText getRichText(SocialGroupThread thread) {
        return thread.message;
    }

    @Override
    protected String getUserProfileImageUrl(SocialGroupThread thread) {
        return thread.avatar_thumb;
    }

    @Override
    protected CharSequence getUserName(SocialGroupThread thread) {
        return thread.display_name;
    }

    @Override
    protected int getId(SocialGroupThread thread) {
        return thread.id;
    }

    @Override
    protected boolean hasProfileBadge(SocialGroupThread thread) {
        return thread.hasAuthorCCUserBadge();
    }

    @Override
    protected boolean isMediaVisible(SocialGroupThread thread) {
        // Media visibility follows the server's has_image flag rather than inspecting image_list.
        return thread.has_image;
    }

    @Override
    protected boolean isContentVisible(SocialGroupThread thread) {
        // Text content is always shown for group threads.
        return true;
    }
}
