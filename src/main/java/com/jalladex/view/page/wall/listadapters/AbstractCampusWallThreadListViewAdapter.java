/*
 * Adapts CampusWallThread items to the generic feed post list adapter. Field getters map straight
 * onto thread fields. Like, flag, delete, who-liked and single-item refresh go to the web service
 * sub-controller, while comment and edit open new pages. The constructor copies the model's campus
 * feed post categories into three parallel arrays (icon, name, id as a string) that share one
 * index. Category lookups scan those arrays for the thread's post_type, so they reflect the
 * categories as they were when the adapter was built.
 */
package com.jalladex.view.page.wall.listadapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.androidutils.AndroidImageLoaderUtils;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SimpleUser;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.wall.AbstractFeedSubPage;
import com.jalladex.view.page.wall.comments.FeedCommentsSubPage;
import com.jalladex.view.page.wall.createmessage.CreateCWTSubPage;

import java.util.List;

public abstract class AbstractCampusWallThreadListViewAdapter extends AbstractFeedPostListViewAdapter<CampusWallThread> {
	
	/**
	 * Parallel arrays of equal length; index i of each holds data from category i of the model's
	 * list.
	 */
	private final String[] tagsStrings;
	private final String[] tagsValueStrings;
	private final AndroidImageLoaderUtils.RELoadableImage[] tagsIcons;
	
	@SuppressWarnings("null")
	public AbstractCampusWallThreadListViewAdapter(MainView mainView, AbstractPage parentPage, PullToRefreshListViewContainer pullToRefreshContainer, Integer queryResultsLimit) {
		super(mainView, parentPage, pullToRefreshContainer, queryResultsLimit);
		
		List<SocialPostCategory> categoryList = controller.getModel().getSchoolInfo().getCampusFeedPostCategories();
		tagsIcons = new AndroidImageLoaderUtils.RELoadableImage[categoryList.size()];
		tagsStrings = new String[categoryList.size()];
		tagsValueStrings = new String[categoryList.size()];
		
		for (int i = 0; i < categoryList.size(); i++) {
			SocialPostCategory category = categoryList.get(i);
			tagsIcons[i] = AbstractFeedSubPage.getSocialPostCategoryIcon(category);
			tagsStrings[i] = category.name;
			// The id is stored as a decimal string, and lookups compare it with "" + post_type;
			// post_type 4 matches "4".
			tagsValueStrings[i] = "" + category.id;
		}
	}
	
	

	@Override
	protected void refreshQuery(final int _itemId) {
		// Fetches the one thread with this id and hands the result to queryResult under the same
		// id.
		controller.getWebserviceAPISubController().getCampusWallThread(_itemId, new GetRequestCallBack<CampusWallThread>() {
			@Override public void requestResult(CampusWallThread _result) {queryResult(_itemId, _result);}
		});
	}

	@Override
	protected boolean isCommentAdapter() {
		return false;
	}

	@Override protected int getWallPostId(CampusWallThread _item) {return _item.id;}
	@Override protected String getMessageText(CampusWallThread _item) {return _item.message;}
	@Override protected long getAddedTimeEpochSeconds(@NonNull CampusWallThread _item) {return _item.added_time;}
	@Override protected String getUserAvatarUrl(CampusWallThread _item) {return _item.avatar_thumb;}
	@Override protected CharSequence getUserDisplayName(CampusWallThread _item) {return _item.display_name;}
	@Override protected int getUserId(CampusWallThread _item) {return _item.user_id;}
	@Override protected int getLikesCount(CampusWallThread _item) {return _item.likes;}
	@Override protected int getCommentsCount(CampusWallThread _item) {return _item.comment_count;}
	/**
	 * Only the value 1 counts as liked. The like toggle sets 0 or 1, and flagInappropriateAction
	 * tests for -1.
	 */
	@Override protected boolean isCurrentUserLike(CampusWallThread _item) {return _item.user_like == 1;}
	@Override protected String getImageUrl(CampusWallThread _item) {return WallImage.getImageUrl(_item.image_list);}
	@Override protected List<String> getImagesUrl(CampusWallThread _item) {return WallImage.getImagesUrl(_item.image_list);}
	@Override protected List<String> getImagesThumbUrl(CampusWallThread _item) {return WallImage.getImagesThumbUrl(_item.image_list);}
	@Override protected String getImageThumbUrl(CampusWallThread _item) {return WallImage.getImageThumbUrl(_item.image_list);}
	@Override protected boolean hasMultiImages(CampusWallThread _item) {return WallImage.hasMultiImages(_item.image_list);}
	@Override protected boolean hasImage(CampusWallThread _item) {return _item.has_image;}
	@Override protected boolean isHiddenPost(CampusWallThread _item) {return _item.is_hidden;}
	/**
	 * Threads always accept comments; the comments adapter's version of this method is abstract.
	 */
	@Override protected boolean canPostComments(CampusWallThread _item) {return true;}
	
	
	@Override
	@Nullable
	protected AndroidImageLoaderUtils.RELoadableImage getCategoryIcon(CampusWallThread _item) {
		// TODO optimize this, use a hashtable
		for (int i = 0; i < tagsValueStrings.length; i++) {
			if (tagsValueStrings[i].equals("" + _item.post_type)) {
				return tagsIcons[i];
			}
		}
		return null;
	}
	
	@Override
	protected CharSequence getCategoryText(CampusWallThread _item) {
		// TODO optimize this, use a hashtable
		for (int i = 0; i < tagsValueStrings.length; i++) {
			if (tagsValueStrings[i].equals("" + _item.post_type)) {
				return tagsStrings[i];
			}
		}
		return null;
	}
	
	@Override
	protected void likeButtonAction(final WallPostViewHolder _holder, CampusWallThread _item) {
		// Updates the like locally before the request goes out. A user_like below 1 becomes 1 with
		// +1 like; otherwise it becomes 0 with -1. Example: likes 5, user_like 0 gives user_like 1
		// and likes 6. Liking sends true, while unliking sends null rather than false.
		int deltaLikes = 0; // start by forcing the good value
		if (_item.user_like < 1) {
			_item.user_like = 1;
			deltaLikes = 1;
		}else {
			_item.user_like = 0;
			deltaLikes = -1;
		}
		_item.likes += deltaLikes;
		
		boolean isLike = (_item.user_like == 1);
		boolean hasImage = hasImage(_item);
		setLikeButtonText(_item, isLike, hasImage, _item.likes, _item.comment_count, _holder);
		Boolean isLikeNew = (deltaLikes == 1 ? true : null);
		controller.getWebserviceAPISubController().putCampusWallThreadLike(_item.id, isLikeNew);
	}

	@Override
	protected void commentsButtonAction(CampusWallThread _item) {
		parentPage.openPage(new FeedCommentsSubPage(mainView, _item));
	}

	@Override
	protected void editAction(CampusWallThread _item) {
		parentPage.openPage(new CreateCWTSubPage(mainView, _item));
	}

	@Override
	protected void flagInappropriateAction(CampusWallThread _item) {
		// Sends false only when user_like is 0 or 1, so a thread already at -1 is not sent again.
		// The local item and counts are left unchanged.
		if (_item.user_like > -1) {
			controller.getWebserviceAPISubController().putCampusWallThreadLike(_item.id, false); // dislike
		}
	}

	@Override
	protected void deleteAction(final CampusWallThread _item) {
		// The item is removed on the UI thread, then the delete request is sent; the local removal
		// does not wait for its result.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AbstractCampusWallThreadListViewAdapter.this.remove(_item);
				controller.getWebserviceAPISubController().deleteCampusWallThread(_item.id);
			}
		});
	}

	@Override
	protected void performWhoLikedRequest(int _itemId, int _start, int _end, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
		controller.getWebserviceAPISubController().getCampusWallThreadLikes(_itemId, _start, _end, _callback);
	}
}
