/*
 * Comment list for a social group thread. It maps SocialGroupComment fields onto the base
 * adapter's accessors and fetches comment pages and the thread itself through the web service
 * sub-controller. In the constructor it subscribes to the page's model events: thread updates,
 * removals and deletions are forwarded to the base class handlers, which refetch the thread or
 * close the page. Opening a comment opens SocialGroupCommentPage with the thread's group id for
 * editing. Likes are allowed only when the user's loaded content includes the thread's group.
 */
package com.jalladex.view.discussion.list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.community.discussion.comment.SocialGroupCommentPage;
import com.jalladex.view.page.community.discussion.wall.model.CommentFooterModel;
import com.jalladex.view.page.community.discussion.wall.model.CommentItemModel;
import com.jalladex.view.screens.community.wall.details.models.ThreadFooterModel;
import com.jalladex.view.screens.community.wall.details.models.ThreadItemModel;
import app.imaging.ImageLoader;
import app.core.model.listener.ModelListener;

import java.util.List;

public class SocialGroupCommentList extends AbstractPostList<SocialGroupComment, SocialGroupThread> {

    protected SocialGroupCommentList(final MainViewController controller, final BasePage page, final PullToRefreshListViewContainer listContainer,
                                     final WallPostListAdapter<SocialGroupThread> parentAdapter, @NonNull SocialGroupThread currentPost, Integer scrollToPostId) {
        super(controller, page, listContainer, parentAdapter, currentPost, scrollToPostId);
        // The listener is registered for the page's lifetime, so events reach this list as soon as
        // it is constructed.
        page.addModelListener(new ModelListener() {

            @Override
            public void onCommentOpened(@NonNull SocialGroupComment groupComment) {
                // Opening a comment goes straight to the edit page.
                onEditPost(groupComment);
            }

            @Override
            public void onCommentChanged(SocialGroupComment groupComment) {
                canEdit(groupComment);
            }

            @Override
            public void onThreadChanged(@NonNull final SocialGroupThread thread) {
                // onPostUpdated discards threads whose id differs from the current thread.
                SocialGroupCommentList.this.onPostUpdated(thread);
            }

            @Override
            public void onPostsRemoved(int socialGroupID, int count) {
                // Both values pass through unchanged; the base handler ignores them and refetches
                // the thread.
                SocialGroupCommentList.this.onPostsRemoved(socialGroupID, count);
            }

            @Override
            public void onPostDeleted(int id) {
                SocialGroupCommentList.this.onPostDeleted(id);
            }

        });

    }

    // ================================================================================================================================
    // WallPost only methods (overriding base functionality)

    protected boolean hasMultiImages(SocialGroupComment post) {
        // Whether a comment shows a multi-image layout depends only on its image_list.
        return WallImage.hasMultiImages(post.image_list);
    }

    // ================================================================================================================================
    // WallPost only methods (abstract methods)

    protected int getGroupThreadId(SocialGroupComment post) {
        // The thread id links a comment to its parent thread, and onCommentChanged relies on it
        // for filtering.
        return post.group_thread_id;
    }

    protected void loadLikers(@NonNull SocialGroupComment post, final int start, final int end, @NonNull final ResultCallback<List<CommunityMemberInterface>> callback) {
        // Likers are fetched by comment id for the requested start/end range, and the result goes
        // straight to the caller's callback.
        session.getWebserviceAPISubController().getSocialGroupCommentLikers(post.id, start, end, callback);
    }

    protected boolean isLiked(SocialGroupComment post) {
        // Only a user_like value of exactly 1 counts as liked.
        return post.user_like == 1;
    }

    protected boolean isTruncated(SocialGroupComment post) {
        // The is_hidden flag decides whether the comment text is shown truncated.
        return post.is_hidden;
    }

    protected boolean canComment(SocialGroupComment post) {
        // Comments can always be commented on and edited from this list, but never deleted.
        return true;
    }

    protected boolean canEdit(SocialGroupComment post) {
        return true;
    }

    protected boolean canDelete(SocialGroupComment post) {
        return false;
    }

    protected void onEditPost(@NonNull SocialGroupComment post) {
        navigator.openPage(new SocialGroupCommentPage(host, currentPost.group_id, post));
    }

    // Withdraws the current user's like, if any
    protected void flagPost(SocialGroupComment post) {
        if (post.user_like > -1) {
            // The request passes a null callback, so its result is not observed here.
            session.getWebserviceAPISubController().setSocialGroupCommentLiked(post.id, false, null);
        }
    }

    @NonNull
    protected CommunityMemberInterface.CommunityMemberType getAuthorType(@NonNull SocialGroupComment post) {
        // Comment authors are always treated as users, never as other member types.
        return CommunityMemberInterface.CommunityMemberType.USER;
    }

    protected int getAuthorId(@NonNull SocialGroupComment post) {
        return post.user_id;
    }

    protected long getPostDate(@NonNull SocialGroupComment post) {
        return post.added_time;
    }

    @NonNull
    protected ThreadFooterModel getCommentLikeDetails(@NonNull SocialGroupComment post) {
        // Footer and item models wrap the session and the comment; the item model also gets the
        // current thread's id.
        return new CommentFooterModel(session, post);
    }

    protected ThreadItemModel getLikeDetails(@NonNull SocialGroupComment post) {
        return new CommentItemModel(session, post, currentPost.id);
    }

    @Nullable
    protected ImageLoader.ImageSource getCategoryIcon(SocialGroupComment post) {
        // Comments have no category icon or text, and their comment count is always 0.
        return null;
    }

    protected CharSequence getCategoryText(SocialGroupComment post) {
        return null;
    }

    protected int getCommentsCount(SocialGroupComment post) {
        return 0;
    }

    protected String getUserProfileImageUrl(SocialGroupComment post) {
        return post.avatar_thumb;
    }

    protected CharSequence getUserName(SocialGroupComment post) {
        return post.display_name;
    }

    protected boolean hasProfileBadge(SocialGroupComment post) {
        return post.hasAuthorCCUserBadge();
    }

    protected boolean isMediaVisible(SocialGroupComment post) {
        return post.has_image;
    }

    protected String getImageUrl(SocialGroupComment post) {
        // Thumbnail and full-size URLs, both single and multiple, come from the same image_list
        // through WallImage helpers.
        return WallImage.getImageThumbUrl(post.image_list);
    }

    protected String getFullImageUrl(SocialGroupComment post) {
        return WallImage.getImageUrl(post.image_list);
    }

    protected List<String> getImageUrls(SocialGroupComment post) {
        return WallImage.getImagesThumbUrl(post.image_list);
    }

    protected List<String> getFullImageUrls(SocialGroupComment post) {
        return WallImage.getImagesUrl(post.image_list);
    }

    protected ReadyRichText getRichText(SocialGroupComment post) {
        return post.comment;
    }

    protected int getLikesCount(SocialGroupComment post) {
        return post.likes;
    }

    protected List<MetadataInformation> getLinkPreviews(SocialGroupComment post) {
        return post.metadata;
    }

    protected int getId(SocialGroupComment post) {
        return post.id;
    }

    // ================================================================================================================================
    // Extended WallPost methods (abstract methods)

    @Override
    protected void loadPage(final int pageRequested, int pageSize, final Runnable beforeRequestProcessing, final Runnable afterRequestProcessing, final ResultCallback<List<SocialGroupComment>> callback) {
        // Comments are requested for the current thread's id; a null response is passed to the
        // callback as null, otherwise its resourcesList is passed on.
        session.getWebserviceAPISubController().getSocialGroupThreadComments(currentPost.id, pageRequested, pageSize, new GetRequestCallBack<ResourcesListResource<SocialGroupComment>>() {

            @Override
            protected void requestResult(ResourcesListResource<SocialGroupComment> result) {
                if (result == null) {
                    callback.result(null);
                    return;
                }
                callback.result(result.resourcesList);
            }

        });
    }

    @Override
    protected void loadCommentsPage(int postId, final ResultCallback<SocialGroupThread> callback) {
        session.getWebserviceAPISubController().getSocialGroupThread(postId, new GetRequestCallBack<SocialGroupThread>() {

            @Override
            protected void requestResult(@Nullable SocialGroupThread socialGroupComments) {
                // Whatever the request returns, null included, is passed to the callback.
                ResultCallback.result(callback, socialGroupComments);
            }
        });
    }


    @Override
    protected boolean isContentVisible(SocialGroupComment post) {
        // Comment content is always shown.
        return true;
    }

    /** Members of the thread's group like its comments. */
    @Override
    protected boolean canLike(SocialGroupComment post) {
        // Membership is checked against the thread's group id, from the user's locally loaded
        // content rather than a server request.
        return session.getModel().getUserContent().hasSocialGroup(currentPost.group_id);
    }
}
