/*
 * Adapts campus wall comments, shown under one parent campus thread, to the generic feed comment
 * adapter. Getters expose each comment's fields to the base class, with no category, a reply count
 * of zero and no replies allowed. Delete, like, flag, page loading and the likers list each call
 * the web service. The delete and page calls are scoped by the parent thread's id held in
 * parentWallPost. Like and delete change the local comment and list before the request goes out.
 */
package com.jalladex.view.page.wall.listadapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.androidutils.AndroidImageLoaderUtils;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SimpleUser;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.utils.Callback;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractPage;

import java.util.List;

/**
 * Rows are CampusWallComment, while the parent post and parent adapter are both typed to campus
 * threads.
 */
public class CampusThreadCommentListAdapter extends AbstractFeedPostCommentsListViewAdapter<CampusWallComment, CampusWallThread> {
	
	public CampusThreadCommentListAdapter(MainView mainView, AbstractPage parentPage, PullToRefreshListViewContainer _pullToRefreshContainer, AbstractFeedPostListViewAdapter<CampusWallThread> _parentAdapter,
			CampusWallThread _parentWallPost, Integer itemsPerPage) {
		super(mainView, parentPage, _pullToRefreshContainer, _parentAdapter, _parentWallPost, itemsPerPage);
		
	}
	
	@Override
	protected long getAddedTimeEpochSeconds(@NonNull CampusWallComment wallPost) {
		return wallPost.added_time;
	}
	
	@Override
	protected int getUserId(CampusWallComment wallPost) {
		return wallPost.user_id;
	}
	
	@Override
	protected int getWallPostId(CampusWallComment wallPost) {
		return wallPost.id;
	}
	
	@Override
	protected String getUserAvatarUrl(CampusWallComment wallPost) {
		return wallPost.avatar_thumb;
	}
	
	@Override
	protected CharSequence getUserDisplayName(CampusWallComment wallPost) {
		return wallPost.display_name;
	}
	
	@Override
	@Nullable protected AndroidImageLoaderUtils.RELoadableImage getCategoryIcon(CampusWallComment wallPost) {
		return null; // no category here
	}
	
	@Override
	protected CharSequence getCategoryText(CampusWallComment wallPost) {
		return null; // no category here
	}
	
	@Override
	protected String getMessageText(CampusWallComment wallPost) {
		// A comment's body is held in its comment field rather than in message.
		return wallPost.comment;
	}
	
	@Override
	protected boolean hasImage(CampusWallComment wallPost) {
		return wallPost.has_image;
	}
	
	@Override
	protected boolean isHiddenPost(CampusWallComment wallPost) {
		return wallPost.is_hidden;
	}
	
	@Override
	protected boolean isCurrentUserLike(CampusWallComment wallPost) {
		return wallPost.user_like == 1;
	}
	
	@Override
	protected int getLikesCount(CampusWallComment wallPost) {
		return wallPost.likes;
	}
	
	@Override
	protected int getCommentsCount(CampusWallComment wallPost) {
		// Comments have no replies of their own, so zero is reported here and also passed to the
		// like button.
		return  0;
	}
	
	@Override
	protected boolean hasMultiImages(CampusWallComment wallPost) {
		return WallImage.hasMultiImages(wallPost.image_list);
	}
	
	@Override
	protected String getImageUrl(CampusWallComment wallPost) {
		return WallImage.getImageUrl(wallPost.image_list);
	}
	
	@Override
	protected String getImageThumbUrl(CampusWallComment wallPost) {
		return WallImage.getImageThumbUrl(wallPost.image_list);
	}
	
	@Override
	protected List<String> getImagesThumbUrl(CampusWallComment wallPost) {
		return WallImage.getImagesThumbUrl(wallPost.image_list);
	}
	
	@Override
	protected List<String> getImagesUrl(CampusWallComment wallPost) {
		return WallImage.getImagesUrl(wallPost.image_list);
	}
	
	@Override
	protected boolean canPostComments(CampusWallComment wallPost) {
		// Returns false for every comment, so no reply can be posted to a comment.
		return false;
	}
	
	@Override
	protected void deleteAction(final CampusWallComment feedPost) {
		// The list is changed on the UI thread; the row is dropped first, then the delete request
		// names both the parent thread and the comment.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				remove(feedPost);
				controller.getWebserviceAPISubController().deleteCampusWallComment(parentWallPost.id, feedPost.id);
			}
		});
	}
	
	@Override
	protected void flagInappropriateAction(CampusWallComment feedPost) {
		// A user_like of -1 means already flagged; a flag is sent as a like request with false.
		if (feedPost.user_like > -1) { // will flag only if not already flagged
			controller.getWebserviceAPISubController().putLikeCampusWallComment(feedPost.id, false);
		}
	}
	
	@Override
	protected void likeButtonAction(WallPostViewHolder mHolder, CampusWallComment feedPost) {
		// Toggles the like locally, then sends it: user_like 0 and likes 2 become 1 and 3 with
		// true sent, while user_like 1 and likes 3 become 0 and 2 with null sent.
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
		controller.getWebserviceAPISubController().putLikeCampusWallComment(feedPost.id, addToLikesCount == 1 ? true : null);
	}

	@Override
	protected void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable, final Callback<List<CampusWallComment>> _callback) {
		// Loads comments start through end for the parent thread only.
		controller.getWebserviceAPISubController().getCampusWallComments(parentWallPost.id, _start, _end, new GetRequestCallBack<ResourcesListResource<CampusWallComment>>() {
			
			@Override protected void requestResult(ResourcesListResource<CampusWallComment> _resource) {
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
		controller.getWebserviceAPISubController().getCampusWallCommentLikes(_start, _end, _total, _callBack);
	}
}
