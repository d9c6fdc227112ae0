/*
 * Adapts channel comments to the generic post list. Each display field comes from the comment, and
 * delete, edit and flag rights come from `ChannelPermissions`, which gets the session, the comment
 * and whether the current user is the author. Whether a comment can be liked depends on the
 * comment's channel. Comment pages, the parent channel post and a comment's likers are fetched
 * through the web service controller, and the channel calls need both a channel id and an item id.
 * The constructor registers a listener on the page that forwards the channel-specific removal and
 * deletion events, plus open, change and update events, to this list.
 */
package com.jalladex.view.discussion.list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ImageLoader;
import app.core.model.listener.ModelListener;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.ChannelComment;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.community.wall.comment.ChannelCommentPage;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.social.ChannelPermissions;
import com.jalladex.view.page.community.wall.feed.model.ChannelCommentFooterModel;
import com.jalladex.view.page.community.wall.feed.model.ChannelCommentItemModel;
import com.jalladex.view.screens.community.wall.details.models.ThreadFooterModel;
import com.jalladex.view.screens.community.wall.details.models.ThreadItemModel;

import java.util.List;

/**
 * Comment list for one channel post, typed on the comment as item and the post as parent.
 */
public class ChannelCommentList extends AbstractPostList<ChannelComment, ChannelPost> {
	
	/**
	 * Protected, so instances come from subclasses or from code in the same package.
	 */
	protected ChannelCommentList(
		final MainViewController mainViewController,
		final BasePage pageFragment,
		final PullToRefreshListViewContainer refreshListContainer,
		final WallPostListAdapter<ChannelPost> adapter,
		@NonNull final ChannelPost wallPost, Integer currentChannelId) {
		// `currentChannelId` fills the last base-class slot, where the campus comment list passes
		// its message id.
		super(mainViewController, pageFragment, refreshListContainer, adapter, wallPost, currentChannelId);
		//Set up the dispatch of the threadlistener.
		pageFragment.addModelListener(new ModelListener() {
			@Override
			public void onChannelPostsRemoved(int postId, int commentsRemoved) {
				// The channel event names map onto the generic `onPostsRemoved` and
				// `onPostDeleted` handlers of the base list.
				ChannelCommentList.this.onPostsRemoved(postId, commentsRemoved);
			}
			@Override
			public void onCommentOpened(@NonNull ChannelComment wallComment) {
				// Qualified calls avoid recursing into the listener's own methods of the same
				// name.
				ChannelCommentList.this.onEditPost(wallComment);
			}
			@Override
			public void onCommentChanged(@NonNull ChannelComment comment) {
				ChannelCommentList.this.canLike(comment);
			}
			@Override
			public void onPostUpdated(@NonNull ChannelPost post) {
				ChannelCommentList.this.onPostUpdated(post);
			}
			@Override
			public void onChannelPostDeleted(int postID) {
				ChannelCommentList.this.onPostDeleted(postID);
			}
		});
	}
	@Override
	protected boolean hasMultiImages(ChannelComment comment) {
		return WallImage.hasMultiImages(comment.image_list);
	}
	@Override
	protected boolean isLiked(ChannelComment comment) {
		// Liked state comes from the comment's own check, not from a raw numeric field.
		return comment.hasCurrentUserLiked();
	}
	@Override
	protected boolean canDelete(ChannelComment comment) {
		// `isAuthor` comes from the base list; the same three inputs also decide edit and flag
		// rights below.
		return ChannelPermissions.canDelete(session, comment, isAuthor(comment));
	}
	@Override
	protected boolean canEdit(ChannelComment comment) {
		return ChannelPermissions.canEdit(session, comment, isAuthor(comment));
	}
	@Override
	protected boolean isTruncated(ChannelComment comment) {
		// Truncation follows whether the comment is a hidden post.
		return comment.isHiddenPost();
	}
	@Override
	protected boolean canFlag(ChannelComment comment) {
		return ChannelPermissions.canFlag(session, comment, isAuthor(comment));
	}
	@Override
	protected ThreadItemModel getLikeDetails(@NonNull ChannelComment comment) {
		// The item model gets the session, the comment and the id of the post whose comments are
		// listed.
		return new ChannelCommentItemModel(session, comment, this.currentPost.id);
	}

	@Override
	protected void loadPage(int page, int pageSize, Runnable onSuccess, Runnable onFailure, final ResultCallback<List<ChannelComment>> callback) {
		// Channel comments are addressed by both the post's channel id and the post id.
		session.getWebserviceAPISubController().getChannelComments(this.currentPost.channel_id, this.currentPost.id, page, pageSize, new GetRequestCallBack<ResourcesListResource<ChannelComment>>() {
			@Override
			protected void requestResult(ResourcesListResource<ChannelComment> resource) {
				if (resource == null) {
					// Null stays null so a failed request is not mistaken for an empty page.
					callback.result(null);
				} else {
					callback.result(resource.resourcesList);
				}
			}
		});
	}

	@Override
	protected void loadCommentsPage(int itemId, final ResultCallback<ChannelPost> callback) {
		// Fetches the parent channel post by `itemId`, and a null result is passed through to
		// `callback`.
		session.getWebserviceAPISubController().getChannelPost(itemId, new GetRequestCallBack<ChannelPost>() {
			@Override
			protected void requestResult(@Nullable ChannelPost result) {
				ResultCallback.result(callback, result);
			}
		});
	}

	@Override
	protected void loadLikers(@NonNull ChannelComment item, int start, int end,
	                          @NonNull ResultCallback<List<CommunityMemberInterface>> callback) {
		// By position these two ints are the ones the campus comment list names page and pageSize.
		// They are sent along with the comment's channel id and its own id.
		session.getWebserviceAPISubController().getCommentLikers(item.channel_id, item.id, start, end, callback);
	}

	@NonNull
	@Override
	protected ThreadFooterModel getCommentLikeDetails(@NonNull ChannelComment item) {
		return new ChannelCommentFooterModel(session, item);
	}

	@Override
	protected boolean canLike(ChannelComment comment) {
		// The like right is judged per channel, so every comment in a channel gets the same
		// answer.
		return ChannelPermissions.canLikeInChannel(session, comment.channel_id);
	}

	@Override
	protected boolean canComment(ChannelComment comment) {
		// Comments take no replies, which matches a comments count of 0.
		return false;
	}

	@Override
	protected void onEditPost(@NonNull ChannelComment wallComment) {
		// Opens the channel comment page on `host`; `onCommentOpened` from the listener ends here
		// too.
		navigator.openPage(new ChannelCommentPage(host, wallComment));
	}

	@Override
	protected void flagPost(ChannelComment comment) {
		// As in the other comment lists, a like of false is the flag, sent only when user_like is
		// 0 or more.
		if (comment.user_like > -1) {
			session.getWebserviceAPISubController().setChannelCommentLike(comment.id, false, null);
		}
	}

	@Override
	protected long getPostDate(@NonNull ChannelComment comment) {
		// The date is the comment's added time in seconds since the epoch.
		return comment.getAddedTimeEpochSeconds();
	}

	@Override
	protected int getAuthorId(@NonNull ChannelComment comment) {
		return comment.member_id;
	}

	@NonNull
	@Override
	protected CommunityMemberInterface.CommunityMemberType getAuthorType(@NonNull ChannelComment comment) {
		// The author type is decoded from the comment's member type code, so authors need not all
		// be users.
		return CommunityMemberInterface.CommunityMemberType.getForMemberTypeCode(comment.member_type);
	}

	@Nullable
	@Override
	protected ImageLoader.ImageSource getCategoryIcon(ChannelComment comment) {
		return null;
	}

	@Override
	protected CharSequence getCategoryText(ChannelComment comment) {
		return null;
	}

	@Override
	protected int getCommentsCount(ChannelComment comment) {
		return 0;
	}

	@Override
	protected String getImageUrl(ChannelComment comment) {
		return WallImage.getImageThumbUrl(comment.image_list);
	}

	@Override
	protected String getFullImageUrl(ChannelComment comment) {
		return WallImage.getImageUrl(comment.image_list);
	}

	@Override
	protected List<String> getImageUrls(ChannelComment comment) {
		return WallImage.getImagesThumbUrl(comment.image_list);
	}

	@Override
	protected List<String> getFullImageUrls(ChannelComment comment) {
		return WallImage.getImagesUrl(comment.image_list);
	}

	@Override
	protected int getLikesCount(ChannelComment comment) {
		return comment.getLikesCount();
	}

	@Override
	protected List<MetadataInformation> getLinkPreviews(ChannelComment comment) {
		return comment.metadata;
	}

	@Override
	protected ReadyRichText getRichText(ChannelComment comment) {
		// The rich text body is held in `message_json`.
		return comment.message_json;
	}

	@Override
	protected int getGroupThreadId(ChannelComment comment) {
		// The parent post id serves as the group thread id.
		return comment.parent_post_id;
	}

	@Override
	protected String getUserProfileImageUrl(ChannelComment comment) {
		// Read through `member_info`, so that object must be present on every comment shown.
		return comment.member_info.image_thumb_url;
	}

	@Override
	protected CharSequence getUserName(ChannelComment comment) {
		return comment.getAuthorDisplayName();
	}

	@Override
	protected int getId(ChannelComment comment) {
		return comment.id;
	}

	@Override
	protected boolean hasProfileBadge(ChannelComment comment) {
		return comment.hasAuthorCCUserBadge();
	}

	@Override
	protected boolean isMediaVisible(ChannelComment comment) {
		// Media shows only for a non-empty `image_list`, which must not be null here.
		return !comment.image_list.isEmpty();
	}

	@Override
	protected boolean isContentVisible(ChannelComment comment) {
		// Content is shown only once the comment has interpolated rich text.
		return comment.hasInterpolatedRichText;
	}
}
