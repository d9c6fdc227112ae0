/*
 * Adapts social-group comments, shown under one parent group thread, to the generic feed comment
 * adapter. Getters expose each comment's fields to the base class, with no category, a reply count
 * of zero and no replies allowed. Delete, like, flag, page loading and the likers list each call
 * the web service. The delete and page calls are scoped by the parent thread's id held in
 * parentWallPost. Like and delete change the local comment and list before the request goes out,
 * so the row updates without waiting for the server.
 */
package com.jalladex.view.page.wall.listadapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.androidutils.AndroidImageLoaderUtils;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SimpleUser;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.utils.Callback;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractPage;

import java.util.List;

/**
 * Rows are SocialGroupComment, while the parent post and parent adapter are both typed to group
 * threads.
 */
public class SocialGroupThreadCommentListAdapter extends AbstractFeedPostCommentsListViewAdapter<SocialGroupComment, SocialGroupThread> {
	
	public SocialGroupThreadCommentListAdapter(MainView mainView, AbstractPage parentPage, PullToRefreshListViewContainer _pullToRefreshContainer, AbstractFeedPostListViewAdapter<SocialGroupThread> _parentAdapter,
			SocialGroupThread _parentWallPost, Integer itemsPerPage) {
		super(mainView, parentPage, _pullToRefreshContainer, _parentAdapter, _parentWallPost, itemsPerPage);
		
	}
	
	@Override
	protected long getAddedTimeEpochSeconds(@NonNull SocialGroupComment wallPost) {
		return wallPost.added_time;
	}
	
	@Override
	protected int getUserId(SocialGroupComment wallPost) {
		return wallPost.user_id;
	}
	
	@Override
	protected int getWallPostId(SocialGroupComment wallPost) {
		return wallPost.id;
	}
	
	@Override
	protected String getUserAvatarUrl(SocialGroupComment wallPost) {
		return wallPost.avatar_thumb;
	}
	
	@Override
	protected CharSequence getUserDisplayName(SocialGroupComment wallPost) {
		return wallPost.display_name;
	}
	
	@Override
	@Nullable protected AndroidImageLoaderUtils.RELoadableImage getCategoryIcon(SocialGroupComment wallPost) {
		return null; // no category here
	}
	
	@Override
	protected CharSequence getCategoryText(SocialGroupComment wallPost) {
		return null; // no category here
	}
	
	@Override
	protected String getMessageText(SocialGroupComment wallPost) {
		// A comment's body is held in its comment field rather than in message.
		return wallPost.comment;
	}
	
	@Override
	protected boolean hasImage(SocialGroupComment wallPost) {
		return wallPost.has_image;
	}
	
	@Override
	protected boolean isHiddenPost(SocialGroupComment wallPost) {
		return wallPost.is_hidden;
	}
	
	@Override
	protected boolean isCurrentUserLike(SocialGroupComment wallPost) {
		// Only 1 counts as liked; 0 and the -1 of a flagged comment both read as not liked.
		return wallPost.user_like == 1;
	}
	
	@Override
	protected int getLikesCount(SocialGroupComment wallPost) {
		return wallPost.likes;
	}
	
	@Override
	protected int getCommentsCount(SocialGroupComment wallPost) {
		// Comments have no replies of their own, so zero is reported here and also passed to the
		// like button.
		return  0;
	}
	
	@Override
	protected boolean hasMultiImages(SocialGroupComment wallPost) {
		return WallImage.hasMultiImages(wallPost.image_list);
	}
	
	@Override
	protected String getImageUrl(SocialGroupComment wallPost) {
		return WallImage.getImageUrl(wallPost.image_list);
	}
	
	@Override
	protected String getImageThumbUrl(SocialGroupComment wallPost) {
		return WallImage.getImageThumbUrl(wallPost.image_list);
	}
	
	@Override
	protected List<String> getImagesThumbUrl(SocialGroupComment wallPost) {
		return WallImage.getImagesThumbUrl(wallPost.image_list);
	}
	
	@Override
	protected List<String> getImagesUrl(SocialGroupComment wallPost) {
		return WallImage.getImagesUrl(wallPost.image_list);
	}
	
	@Override
	protected boolean canPostComments(SocialGroupComment wallPost) {
		// Returns false for every comment, so no reply can be posted to a comment.
		return false;
	}
	
	@Override
	protected void deleteAction(final SocialGroupComment feedPost) {
		// The list is changed on the UI thread; the row is dropped first, then the delete request
		// names both the parent thread and the comment.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				remove(feedPost);
				controller.getWebserviceAPISubController().deleteSocialGroupThreadComment(parentWallPost.id, feedPost.id);
			}
		});
	}
	
	@Override
	protected void flagInappropriateAction(SocialGroupComment feedPost) {
		// A user_like of -1 means already flagged; a flag is sent as a like request with false.
		if (feedPost.user_like > -1) { // will flag only if not already flagged
			controller.getWebserviceAPISubController().putSocialGroupThreadCommentLike(feedPost.id, false);
		}
	}
	
	@Override
	protected void likeButtonAction(WallPostViewHolder mHolder, SocialGroupComment feedPost) {
		// Toggles the like locally, then sends it: user_like 0 and likes 7 become 1 and 8 with
		// true sent, while user_like 1 and likes 8 become 0 and 7 with null sent. A flagged
		// comment (-1) also becomes liked.
		int addToLikesCount = 1;
		if (feedPost.user_like < 1) {
			// Like it
			feedPost.user_like = 1;
		} else {
			// Unlike it
			feedPost.user_like = 0;
			addToLikesCount = -1;
		}
		
		feedPost.likes += addToLikesCount;
		setLikeButtonText(feedPost, feedPost.user_like == 1, hasImage(feedPost), feedPost.likes, 0, mHolder);

		// true records a like and null an unlike, keeping false for flagging.
		controller.getWebserviceAPISubController().putSocialGroupThreadCommentLike(feedPost.id, addToLikesCount == 1 ? true : null);
	}
	
	
	// =====================
	// WALL POST LIST STUFF
	// =====================

	@Override
	protected void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable, final Callback<List<SocialGroupComment>> _callback) {
		// Loads comments start through end for the parent thread only.
		controller.getWebserviceAPISubController().getSocialGroupThreadComments(parentWallPost.id, _start, _end, new GetRequestCallBack<ResourcesListResource<SocialGroupComment>>() {
			
			@Override protected void requestResult(ResourcesListResource<SocialGroupComment> _resource) {
				// A null resource is passed on as null rather than as an empty list, so the caller
				// can tell no result from an empty page.
				if (_resource == null) {
					_callback.result(null);
				} else {
					_callback.result(_resource.resourcesList);
				}
			}
		});
	}
	
	@Override
	protected void performWhoLikedRequest(final int _start, final int _end, final int _total, final GetRequestCallBack<ResourcesListResource<SimpleUser>> _callBack) {
		// Paging bounds and total for the likers list go to the service unchanged.
		controller.getWebserviceAPISubController().getSocialGroupThreadCommentLikes(_start, _end, _total, _callBack);
	}
	
}
