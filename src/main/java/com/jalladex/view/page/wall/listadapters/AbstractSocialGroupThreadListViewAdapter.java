/*
 * Maps social-group thread resources onto the generic feed-post adapter's accessors and connects
 * its user actions to web-service calls. The base class reads each displayed field through the
 * getters here. The action hooks change the thread object and the list in place before sending the
 * matching request, so the row shows the change without waiting for a reply. Whether commenting is
 * allowed depends on the owning group in the user content model. Refreshing one row fetches that
 * thread by id and hands it back to the base class, while subclasses still supply the list-level
 * query.
 */
package com.jalladex.view.page.wall.listadapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.androidutils.AndroidImageLoaderUtils;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SimpleUser;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.wall.comments.SocialGroupThreadCommentsSubPage;
import com.jalladex.view.page.wall.createmessage.CreateSGTSubPage;

import java.util.List;

public abstract class AbstractSocialGroupThreadListViewAdapter extends AbstractFeedPostListViewAdapter<SocialGroupThread> {

	public AbstractSocialGroupThreadListViewAdapter(MainView _mainView, AbstractPage _parentPage, PullToRefreshListViewContainer _pullToRefreshContainer, Integer itemsPerPage) {
		super(_mainView, _parentPage, _pullToRefreshContainer, itemsPerPage);
		
	}

	/**
	 * Threads are top-level posts, so the base adapter treats these rows as posts rather than
	 * comments.
	 */
	@Override
	protected boolean isCommentAdapter() {
		return false;
	}
	
	@Override
	protected long getAddedTimeEpochSeconds(@NonNull SocialGroupThread wallPost) {
		return wallPost.added_time;
	}
	
	@Override
	protected int getUserId(SocialGroupThread wallPost) {
		return wallPost.user_id;
	}
	
	@Override
	protected int getWallPostId(SocialGroupThread wallPost) {
		return wallPost.id;
	}
	
	@Override
	protected String getUserAvatarUrl(SocialGroupThread wallPost) {
		return wallPost.avatar_thumb;
	}
	
	@Override
	protected CharSequence getUserDisplayName(SocialGroupThread wallPost) {
		// NO TRIMMING HERE FOR SGT
		return wallPost.display_name; 
	}
	
	@Override
	@Nullable protected AndroidImageLoaderUtils.RELoadableImage getCategoryIcon(SocialGroupThread wallPost) {
		return null; // no category here
	}
	
	@Override
	protected CharSequence getCategoryText(SocialGroupThread wallPost) {
		return null; // no category here
	}
	
	@Override
	protected String getMessageText(SocialGroupThread wallPost) {
		return wallPost.message;
	}
	
	@Override
	protected boolean hasImage(SocialGroupThread wallPost) {
		return wallPost.has_image;
	}
	
	@Override
	protected boolean isHiddenPost(SocialGroupThread wallPost) {
		return wallPost.is_hidden;
	}
	
	@Override
	protected boolean isCurrentUserLike(SocialGroupThread wallPost) {
		// Only 1 counts as liked; 0 and the -1 left on a flagged thread both read as not liked.
		return wallPost.user_like == 1;
	}
	
	@Override
	protected int getLikesCount(SocialGroupThread wallPost) {
		return wallPost.likes;
	}
	
	@Override
	protected int getCommentsCount(SocialGroupThread wallPost) {
		return  wallPost.comment_count;
	}
	
	@Override
	protected boolean hasMultiImages(SocialGroupThread wallPost) {
		// All image accessors read the same image_list through WallImage, so single-image and
		// multi-image views stay consistent for one thread.
		return WallImage.hasMultiImages(wallPost.image_list);
	}
	
	@Override
	protected String getImageUrl(SocialGroupThread wallPost) {
		return WallImage.getImageUrl(wallPost.image_list);
	}
	
	@Override
	protected String getImageThumbUrl(SocialGroupThread wallPost) {
		return WallImage.getImageThumbUrl(wallPost.image_list);
	}
	
	@Override
	protected List<String> getImagesThumbUrl(SocialGroupThread wallPost) {
		return WallImage.getImagesThumbUrl(wallPost.image_list);
	}
	
	@Override
	protected List<String> getImagesUrl(SocialGroupThread wallPost) {
		return WallImage.getImagesUrl(wallPost.image_list);
	}
	
	@Override
	protected boolean canPostComments(SocialGroupThread wallPost) {
		// The group comes from the locally held user content; if it is not found there, the method
		// returns false.
		SocialGroup group = controller.getModel().getUserContent().getSocialGroupById(wallPost.group_id);
		// Members at or above the group's commenting level may comment, and anyone may when
		// comments already exist: member_type 1, min_commenting_member_type 2 and comment_count 3
		// gives true, but with comment_count 0 it gives false.
		return group != null && (group.member_type >= group.min_commenting_member_type || wallPost.comment_count != 0);
	}
	
	@Override
	protected void commentsButtonAction(SocialGroupThread feedPost) {
		parentPage.openPage(new SocialGroupThreadCommentsSubPage(mainView, feedPost));
	}
	
	@Override
	protected void deleteAction(final SocialGroupThread feedPost) {
		// The adapter's list is changed on the UI thread; the row is removed first and the delete
		// request is then sent without waiting for its result.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				remove(feedPost);
				controller.getWebserviceAPISubController().deleteSocialGroupThread(feedPost.id);
			}
		});
	}
	
	@Override
	protected void editAction(final SocialGroupThread feedPost) {
		parentPage.openPage(new CreateSGTSubPage(mainView, feedPost));
	}
	
	@Override
	protected void flagInappropriateAction(SocialGroupThread feedPost) {
		// A user_like of -1 marks a thread already flagged; a flag is sent as a like request with
		// false.
		if (feedPost.user_like > -1) { // will flag only if not already flagged
			controller.getWebserviceAPISubController().putSocialGroupThreadLike(feedPost.id, false);
		}
	}
	
	@Override
	protected void likeButtonAction(WallPostViewHolder mHolder, SocialGroupThread feedPost) {
		// Toggles the local like state and count, redraws the button, then sends the change. For
		// example, user_like 0 and likes 4 become 1 and 5 and true is sent; user_like 1 and likes
		// 5 become 0 and 4 and null is sent. A flagged thread (-1) also becomes liked.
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
		setLikeButtonText(feedPost, feedPost.user_like == 1, hasImage(feedPost), feedPost.likes, feedPost.comment_count, mHolder);
		
		// true records a like and null an unlike, leaving false to mean a flag.
		controller.getWebserviceAPISubController().putSocialGroupThreadLike(feedPost.id, addToLikesCount == 1 ? true : null);
	}

	@Override
	protected void refreshQuery(final int _itemId) {
		// Fetches only this one thread and passes it, with the id it was asked for, to queryResult
		// so the base class can update that row.
		controller.getWebserviceAPISubController().getSocialGroupThread(_itemId, new GetRequestCallBack<SocialGroupThread>() {
			
			@Override public void requestResult(SocialGroupThread resource) {
				queryResult(_itemId, resource);
			}
		});
	}
	
	@Override
	protected void performWhoLikedRequest(final int _start, final int _end, final int _total, final GetRequestCallBack<ResourcesListResource<SimpleUser>> _callBack) {
		// Paging bounds and total for the likers list go to the service unchanged.
		controller.getWebserviceAPISubController().getSocialGroupThreadLikes(_start, _end, _total, _callBack);
	}
	
}
