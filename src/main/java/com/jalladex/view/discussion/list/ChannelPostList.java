/*
 * Adapts channel posts to the generic wall post list, supplying display fields, image URLs and
 * navigation for each post. Delete, edit, flag, like and comment rights are decided through
 * ChannelPermissions, using the session, the post or its channel, and whether the current user
 * wrote it. Network work goes through the session's web service controller. A single post is
 * re-fetched and handed to the inherited updatePost, likers are fetched by channel and post id,
 * and a flag is sent only when the post is not already flagged. Channel posts carry no category,
 * so the category icon and text are always null.
 */
package com.jalladex.view.discussion.list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.community.wall.comments.ChannelPostCommentsPage;
import com.jalladex.view.page.community.wall.comments.ChannelPostParams;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.social.ChannelPermissions;
import com.jalladex.view.screens.community.wall.details.models.ChannelPostFooterModel;
import com.jalladex.view.screens.community.wall.details.models.ChannelPostItemModel;
import com.jalladex.view.screens.community.wall.details.models.ThreadFooterModel;
import com.jalladex.view.screens.community.wall.details.models.ThreadItemModel;
import com.jalladex.view.newpost.category.ChannelPostDetailPage;

import app.imaging.ImageLoader;

import java.util.List;

public abstract class ChannelPostList extends WallPostListAdapter<ChannelPost> {

    protected ChannelPostList(MainViewController mainViewController, BasePage parentPage, PullToRefreshListViewContainer listViewContainer, Integer highlightedPostId) {
        super(mainViewController, parentPage, listViewContainer, highlightedPostId);
    }

    @Override
    protected boolean hasMultiImages(ChannelPost thread) {
        return WallImage.hasMultiImages(thread.image_list);
    }

    @Override
    protected boolean isLiked(ChannelPost thread) {
        return thread.hasCurrentUserLiked();
    }

    @Override
    protected boolean canDelete(ChannelPost thread) {
        // The author check is computed here and passed along, so ChannelPermissions decides from
        // the session, the post and authorship together; canEdit and canFlag below follow the same
        // pattern.
        return ChannelPermissions.canDelete(session, thread, isAuthor(thread));
    }

    @Override
    protected boolean canEdit(ChannelPost thread) {
        return ChannelPermissions.canEdit(session, thread, isAuthor(thread));
    }

    @Override
    protected boolean isTruncated(ChannelPost thread) {
        // The post's own hidden state decides whether the base adapter shows it truncated.
        return thread.isHiddenPost();
    }

    @Override
    protected boolean canFlag(ChannelPost thread) {
        return ChannelPermissions.canFlag(session, thread, isAuthor(thread));
    }

    @Override
    protected ThreadItemModel getLikeDetails(@NonNull ChannelPost thread) {
        return new ChannelPostItemModel(session, thread);
    }

    @Override
    protected void refreshPost(final int postId, @NonNull ChannelPost thread) {
        // Asynchronous fetch by id; the list is updated only when the callback fires.
        session.getWebserviceAPISubController().getChannelPost(postId, new GetRequestCallBack<ChannelPost>() {
            @Override
            public void requestResult(ChannelPost newThread) {
                // Keys the update by the requested postId, so the entry that triggered the refresh
                // is the one replaced.
                ChannelPostList.this.updatePost(postId, newThread);
            }
        });
    }

    @Override
    protected void loadLikers(@NonNull ChannelPost currentObject, int start, int end, @NonNull final ResultCallback<List<CommunityMemberInterface>> callback) {
        // Likers are addressed by channel and post id together, unlike the wall and group lists,
        // which need only the post id.
        session.getWebserviceAPISubController().getChannelPostLikers(currentObject.channel_id, currentObject.id, start, end, callback);
    }

    @Override
    @NonNull
    protected ThreadFooterModel getCommentLikeDetails(@NonNull ChannelPost thread) {
        return new ChannelPostFooterModel(session, thread);
    }

    @Override
    protected boolean canLike(ChannelPost thread) {
        // Liking depends on the channel's permissions for the current session, not on the
        // individual post.
        return ChannelPermissions.canLikeInChannel(session, thread.channel_id);
    }

    @Override
    protected boolean canComment(ChannelPost thread) {
        // Comments stay reachable when the post already has direct replies, even if the user may
        // not comment in the channel. For example, with no comment right and 2 replies this
        // returns true, and with 0 replies false.
        return ChannelPermissions.canCommentInChannel(session, thread.channel_id) || thread.num_direct_child_posts != 0;
    }

    @Override
    protected void onRowSelected(ChannelPost thread) {
        // The comments page receives parameters built from the post rather than the post object
        // itself.
        navigator.openPage(new ChannelPostCommentsPage(host, ChannelPostParams.fromChannelPost(thread)));
    }

    @Override
    protected void onEditPost(@NonNull ChannelPost thread) {
        navigator.openPage(new ChannelPostDetailPage(host, thread));
    }

    @Override
    protected void flagPost(ChannelPost thread) {
        // Sends the flag only when the current user has not already flagged the post, which avoids
        // a duplicate flag request.
        if (!thread.hasCurrentUserFlagged()) {
            session.getWebserviceAPISubController().flagChannelPost(thread.id);
        }
    }

    @Override
    protected long getPostDate(@NonNull ChannelPost thread) {
        // The added time comes from the post's epoch-seconds accessor rather than a raw field.
        return thread.getAddedTimeEpochSeconds();
    }

    @Override
    protected int getAuthorId(@NonNull ChannelPost thread) {
        return thread.member_id;
    }

    @Override
    @NonNull
    protected CommunityMemberInterface.CommunityMemberType getAuthorType(@NonNull ChannelPost thread) {
        // Maps the post's member type code to a member type, so the author type varies per post
        // rather than being fixed.
        return CommunityMemberInterface.CommunityMemberType.getForMemberTypeCode(thread.member_type);
    }

    @Override
    @Nullable
    protected ImageLoader.ImageSource getCategoryIcon(ChannelPost threadList) {
        // Channel posts have no category, so neither an icon nor a label is shown.
        return null;
    }

    @Override
    protected CharSequence getCategoryText(ChannelPost threadList) {
        return null;
    }

    @Override
    protected boolean isCommentThread() {
        return false;
    }

    @Override
    protected int getCommentsCount(ChannelPost thread) {
        // Only direct child posts count as comments, the same value canComment checks.
        return thread.num_direct_child_posts;
    }

    @Override
    protected String getImageUrl(ChannelPost thread) {
        return WallImage.getImageThumbUrl(thread.image_list);
    }

    @Override
    protected String getFullImageUrl(ChannelPost thread) {
        return WallImage.getImageUrl(thread.image_list);
    }

    @Override
    protected List<String> getImageUrls(ChannelPost thread) {
        return WallImage.getImagesThumbUrl(thread.image_list);
    }

    @Override
    protected List<String> getFullImageUrls(ChannelPost thread) {
        return WallImage.getImagesUrl(thread.image_list);
    }

    @Override
    protected int getLikesCount(ChannelPost thread) {
        return thread.getLikesCount();
    }

    @Override
    protected List<MetadataInformation> getLinkPreviews(ChannelPost thread) {
        return thread.metadata;
    }

    @Override
    protected ReadyRichText getRichText(ChannelPost thread) {
        return thread.message_json;
    }

    @Override
    protected String getUserProfileImageUrl(ChannelPost thread) {
        // Avatar and name come from the nested member_info object rather than from fields on the
        // post.
        return thread.member_info.image_thumb_url;
    }

    @Override
    protected CharSequence getUserName(ChannelPost thread) {
        return thread.member_info.name;
    }

    @Override
    protected int getId(ChannelPost thread) {
        return thread.id;
    }

    @Override
    protected boolean hasProfileBadge(ChannelPost thread) {
        return thread.hasAuthorCCUserBadge();
    }

    @Override
    protected boolean isMediaVisible(ChannelPost thread) {
        // Media shows whenever the post has at least one image, judged from the list itself rather
        // than a separate flag.
        return !thread.image_list.isEmpty();
    }

    @Override
    protected boolean isContentVisible(ChannelPost thread) {
        // Text content shows only when the post carries interpolated rich text, unlike the other
        // wall lists, which always show it.
        return thread.hasInterpolatedRichText;
    }
}
