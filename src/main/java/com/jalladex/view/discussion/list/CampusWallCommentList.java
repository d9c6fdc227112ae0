/*
 * Adapts campus wall comments to the generic post list: it reads each display field from the
 * comment, answers the like and comment permission questions, and issues the web service requests
 * for comment pages, the parent thread and a comment's likers. The constructor registers a model
 * listener on the page that forwards removal, open, update and delete events to this list's
 * handlers. Loaded comments always belong to `currentPost`, the thread handed to the constructor,
 * whose id is also given to the item models this list builds.
 */
package com.jalladex.view.discussion.list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ImageLoader;
import app.core.model.listener.ModelListener;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.community.wall.comment.CampusWallCommentPage;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.community.wall.feed.model.CampusWallCommentFooterModel;
import com.jalladex.view.page.community.wall.feed.model.CampusWallCommentItemModel;
import com.jalladex.view.screens.community.wall.details.models.ThreadFooterModel;
import com.jalladex.view.screens.community.wall.details.models.ThreadItemModel;

import java.util.List;

/**
 * Comment list for one campus wall thread, typed on the comment as item and the thread as parent
 * post.
 */
public class CampusWallCommentList extends AbstractPostList<CampusWallComment, CampusWallThread> {
	
	public CampusWallCommentList(
		final MainViewController mainViewController,
		final BasePage pageFragment,
		final PullToRefreshListViewContainer refreshListContainer,
		final WallPostListAdapter<CampusWallThread> adapter,
		@NonNull final CampusWallThread wallPost, Integer haloMessageId) {
		// The last argument goes into the same base slot that channel comment lists fill with a
		// channel id.
		super(mainViewController, pageFragment, refreshListContainer, adapter, wallPost, haloMessageId);
		//Set up the dispatch of the threadlistener.
		pageFragment.addModelListener(new ModelListener() {
			@Override
			public void onCommentChanged(CampusWallComment comment) {
				canLike(comment);
			}
			@Override
			public void onPostsRemoved(int postId, int commentsRemoved) {
				// Qualified with the outer class because the anonymous listener declares a method
				// of the same name, so an unqualified call would call itself.
				CampusWallCommentList.this.onPostsRemoved(postId, commentsRemoved);
			}
			@Override
			public void onCommentOpened(@NonNull CampusWallComment wallComment) {
				// Opening a comment from the model takes the same path as editing it, so both end
				// on the comment page.
				CampusWallCommentList.this.onEditPost(wallComment);
			}
			@Override
			public void onPostUpdated(@NonNull CampusWallThread post) {
				CampusWallCommentList.this.onPostUpdated(post);
			}
			@Override
			public void onPostDeleted(int postID) {
				CampusWallCommentList.this.onPostDeleted(postID);
			}
		});
	}
	@Override
	protected boolean hasMultiImages(CampusWallComment comment) {
		return WallImage.hasMultiImages(comment.image_list);
	}
	@Override
	protected boolean isLiked(CampusWallComment comment) {
		// Only a value of exactly 1 counts as liked, so 0 and the -1 that `flagPost` treats as
		// flagged both read as not liked.
		return comment.user_like == 1;
	}
	@Override
	protected boolean isTruncated(CampusWallComment comment) {
		// The server's hidden flag is what marks a comment as truncated.
		return comment.is_hidden;
	}
	
	@Override
	protected ThreadItemModel getLikeDetails(@NonNull CampusWallComment comment) {
		// The item model gets the session, the comment and the id of the thread whose comments
		// this list shows.
		return new CampusWallCommentItemModel(session, comment, this.currentPost.id);
	}

	@Override
	protected void loadPage(int page, int pageSize, Runnable onSuccess, Runnable onFailure, final ResultCallback<List<CampusWallComment>> callback) {
		// Requests page `page` of `pageSize` comments for the current thread and reports the
		// outcome only through `callback`.
		session.getWebserviceAPISubController().getComments(this.currentPost.id, page, pageSize, new GetRequestCallBack<ResourcesListResource<CampusWallComment>>() {
			@Override
			protected void requestResult(ResourcesListResource<CampusWallComment> resource) {
				// A null resource is passed on as null rather than as an empty list, which keeps a
				// failed request distinct from a page with no comments.
				if (resource == null) {
					callback.result(null);
				} else {
					callback.result(resource.resourcesList);
				}
			}
		});
	}

	@Override
	protected void loadCommentsPage(int itemId, final ResultCallback<CampusWallThread> callback) {
		// Loads the thread with id `itemId` and hands the possibly null result to `callback`
		// through the static `ResultCallback.result` helper.
		session.getWebserviceAPISubController().getThread(itemId, new GetRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(@Nullable CampusWallThread result) {
				ResultCallback.result(callback, result);
			}
		});
	}

	@Override
	protected void loadLikers(@NonNull CampusWallComment item, int page, int pageSize,
	                          @NonNull ResultCallback<List<CommunityMemberInterface>> callback) {
		// Likers are requested by the comment's own id, and the caller's callback is passed
		// straight through.
		session.getWebserviceAPISubController().getLikers(item.id, page, pageSize, callback);
	}

	@NonNull
	@Override
	protected ThreadFooterModel getCommentLikeDetails(@NonNull CampusWallComment item) {
		return new CampusWallCommentFooterModel(session, item);
	}

	@Override
	protected boolean canLike(CampusWallComment comment) {
		// Every campus wall comment can be liked, whatever the comment.
		return true;
	}

	@Override
	protected boolean canComment(CampusWallComment comment) {
		// Comments take no replies, which matches `getCommentsCount` returning 0.
		return false;
	}

	@Override
	protected void onEditPost(@NonNull CampusWallComment wallComment) {
		// Opens a new comment page on `host` for this comment.
		navigator.openPage(new CampusWallCommentPage(host, wallComment));
	}

	@Override
	protected void flagPost(CampusWallComment comment) {
		// A like of false is the flag: it is sent only when user_like is 0 or more, as -1 means
		// already flagged. No callback is given, so the result is ignored.
		if(comment.user_like > -1) {
			session.getWebserviceAPISubController().setLiked(comment.id, false, null);
		}
	}

	@Override
	protected long getPostDate(@NonNull CampusWallComment comment) {
		return comment.added_time;
	}

	@Override
	protected int getAuthorId(@NonNull CampusWallComment comment) {
		return comment.user_id;
	}

	@NonNull
	@Override
	protected CommunityMemberInterface.CommunityMemberType getAuthorType(@NonNull CampusWallComment comment) {
		// Every author here is typed as a user, whereas the channel list decodes a type code for
		// each comment.
		return CommunityMemberInterface.CommunityMemberType.USER;
	}

	@Nullable
	@Override
	protected ImageLoader.ImageSource getCategoryIcon(CampusWallComment comment) {
		// Comments carry no category, so both the icon and the text are null.
		return null;
	}

	@Override
	protected CharSequence getCategoryText(CampusWallComment comment) {
		return null;
	}

	@Override
	protected int getCommentsCount(CampusWallComment comment) {
		return 0;
	}

	@Override
	protected String getImageUrl(CampusWallComment comment) {
		// Thumbnail URL, whereas `getFullImageUrl` gives the full-size image from the same list.
		return WallImage.getImageThumbUrl(comment.image_list);
	}

	@Override
	protected String getFullImageUrl(CampusWallComment comment) {
		return WallImage.getImageUrl(comment.image_list);
	}

	@Override
	protected List<String> getImageUrls(CampusWallComment comment) {
		// Same thumbnail versus full-size split for multi-image comments.
		return WallImage.getImagesThumbUrl(comment.image_list);
	}

	@Override
	protected List<String> getFullImageUrls(CampusWallComment comment) {
		return WallImage.getImagesUrl(comment.image_list);
	}

	@Override
	protected int getLikesCount(CampusWallComment comment) {
		return comment.likes;
	}

	@Override
	protected List<MetadataInformation> getLinkPreviews(CampusWallComment comment) {
		return comment.metadata;
	}

	@Override
	protected ReadyRichText getRichText(CampusWallComment comment) {
		return comment.comment;
	}

	@Override
	protected int getGroupThreadId(CampusWallComment comment) {
		// The comment's campus thread id serves as its group thread id.
		return comment.campus_thread_id;
	}

	@Override
	protected String getUserProfileImageUrl(CampusWallComment comment) {
		return comment.avatar_thumb;
	}

	@Override
	protected CharSequence getUserName(CampusWallComment comment) {
		return comment.display_name;
	}

	@Override
	protected int getId(CampusWallComment comment) {
		return comment.id;
	}

	@Override
	protected boolean hasProfileBadge(CampusWallComment comment) {
		return comment.hasAuthorCCUserBadge();
	}

	@Override
	protected boolean isMediaVisible(CampusWallComment comment) {
		// Media visibility follows the `has_image` flag, not the contents of `image_list`.
		return comment.has_image;
	}

	@Override
	protected boolean isContentVisible(CampusWallComment comment) {
		// Comment content is always shown here, while channel comments depend on their rich text.
		return true;
	}
}
