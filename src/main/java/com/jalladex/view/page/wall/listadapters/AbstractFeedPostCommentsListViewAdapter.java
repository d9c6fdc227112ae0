/*
 * Base adapter for the comments of one parent feed post. Once endReached is set, the parent post
 * is appended as an extra last row, drawn by the parent's own adapter with its buttons hidden.
 * getCount, getItemViewType and ollGetView all test the same condition for that row. Comments load
 * in batches of 100 with no wait row, and after rows are added the list scrolls to the bottom or
 * to a notified comment. After the first successful query, the parent adapter is asked to refresh
 * the parent post by id.
 */
package com.jalladex.view.page.wall.listadapters;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.logs.RELogsManager;
import com.jalladex.studentlifemobileapi.resource.FeedPost;
import com.jalladex.studentlifemobileapi.resource.FeedPostComment;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SimpleUser;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.Callback;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractPage;

import java.util.List;

public abstract class AbstractFeedPostCommentsListViewAdapter<T extends FeedPostComment, V extends FeedPost> extends AbstractFeedPostListViewAdapter<T> {

	/**
	 * Stays true until a query returns a non-null list, so the parent post is refreshed at most
	 * once per adapter.
	 */
	private boolean firstQuery = true;
	/**
	 * The adapter that lists the parent post; it renders the trailing row and is told to refresh
	 * that post.
	 */
	private final AbstractFeedPostListViewAdapter<V> wallPostListViewAdapter;
	final V parentWallPost;
	
	AbstractFeedPostCommentsListViewAdapter(MainView mainView, AbstractPage parentPage, PullToRefreshListViewContainer pullToRefreshContainer, AbstractFeedPostListViewAdapter<V> wallPostListViewAdapter, V parentWallPost, Integer queryResultsLimit) {
		super(mainView, parentPage, pullToRefreshContainer, queryResultsLimit);
		this.wallPostListViewAdapter = wallPostListViewAdapter;
		this.parentWallPost = parentWallPost;
	}

	@Override
	protected boolean isCommentAdapter() {
		return true;
	}
	
	@Override
	protected abstract boolean canPostComments(T _item);
	
	@Override
	protected boolean isEditOptionAvailable(T _item) {
		return false; // comments cannot be edited
	}
	
	@Override
	protected final int getListWaitViewPosition() {
		// no query waiting behaviour for comments adapter need because for now we get them all in one call (even if this view is pull to refresh)
		return -1;
	}
	
	@Override
	protected int getListRefreshOlderItemCount() {
		// get all comments at once
		return 100;
	}
	
	@Override
	protected final void setSelectionAfterAdding(int _firstItemPosition, int _countAdded) {
		// Both selections are posted to the list, so they run after it has laid out the added
		// rows. With no notified comment it selects getCount minus header count, clamped at 0; for
		// 12 rows and 1 header that is 11. Otherwise, with notified index 3, it selects 12 - 3 - 1
		// = 8.
		final Integer notifiedPostPosition = getNotifiedPostIndexAfterClearRefresh();
		if (notifiedPostPosition == null) {
			// let's go to the bottom, as usual for comments lists
			listView.post(new Runnable() {
				public void run() {
					listView.setSelection(Math.max(0, listView.getCount() - listView.getHeaderViewsCount()));
				}
			});
		}else {
			// let's go to the last viewed comment, if possible
			listView.post(new Runnable() {
				public void run() {
					listView.setSelection((listView.getCount() - notifiedPostPosition) - listView.getHeaderViewsCount());
				}
			});
		}
	}
	
	@Override
	protected final Integer getPositionAfterClearRefresh() {
		// Because getCount counts the trailing parent row when endReached, this is that row's
		// index.
		return getCount() - 1;
	}
	
	@Override
	protected abstract void likeButtonAction(WallPostViewHolder _holder, T _item);
	
	@Override
	protected final void commentsButtonAction(T _item) {
		// intentionaly leave empty : can't comment-comment anything
	}
	
	@Override
	protected void editAction(T _item) {
		RELogsManager.logPrintln(RELogsManager.LogCategory.MISC, "TODO " + _item);
	}
	
	@Override
	protected abstract void deleteAction(T _item);

	@Override
	protected abstract void flagInappropriateAction(T _item);

	@Override
	protected abstract int getCommentsCount(T _item);

	@Override
	protected abstract String getImageUrl(T _item);

	@Override
	protected abstract int getLikesCount(T _item);

	@Override
	protected abstract String getMessageText(T _item);

	@Override
	protected abstract String getUserAvatarUrl(T _item);

	@Override
	protected abstract CharSequence getUserDisplayName(T _item);

	@Override
	protected abstract int getUserId(T _item);

	@Override
	protected abstract int getWallPostId(T _item);

	@Override
	protected abstract boolean hasImage(T _item);

	@Override
	protected abstract boolean hasMultiImages(T _item);

	@Override
	protected abstract boolean isCurrentUserLike(T _item);

	@Override
	protected abstract void performWhoLikedRequest(int _itemId, int _start, int _end, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback);
	
	@NonNull
	@Override
	public final View ollGetView(int _position, View _convertView, ViewGroup _parent) {
		// The trailing parent row is always inflated fresh and ignores _convertView, then built by
		// the parent's adapter. Its like, more, comment, category and bottom controls are hidden
		// and the comments count button is disabled, so it reads as a static copy.
		if (endReached && getCount() - 1 == _position) {
			View view = controller.getMainActivity().getLayoutInflater().inflate(getItemLayoutResId(_position), _parent, false);
			WallPostViewHolder holder = new WallPostViewHolder(view);
			view.setTag(holder);
			wallPostListViewAdapter.buildViewElement(parentWallPost, holder, true);
			
			holder.topSeparatorView.setVisibility(View.GONE);
			holder.rootView.setBackgroundColor(Color.WHITE);
			holder.rootView.setOnClickListener(null);
			holder.likeButton.setVisibility(View.GONE);
			holder.moreButton.setVisibility(View.GONE);
			holder.commentButton.setVisibility(View.GONE);
			holder.categoryIcon.setVisibility(View.GONE);
			holder.categoryText.setVisibility(View.GONE);
			holder.bottomButtonsContainer.setVisibility(View.GONE);
			holder.commentsCountButton.setEnabled(false);
			
			return view;
		}else {
			// A recycled view may be a former trailing row with its like and more buttons hidden.
			// Those two are shown again before the base adapter binds the comment. The cast relies
			// on every row carrying a WallPostViewHolder tag, which the trailing row sets itself.
			if (_convertView != null) {
				WallPostViewHolder holder = (WallPostViewHolder) _convertView.getTag();
				holder .likeButton.setVisibility(View.VISIBLE);
				holder.moreButton.setVisibility(View.VISIBLE);
			}
			return super.ollGetView(_position, _convertView, _parent);
		}
	}
	
	/**
	 * Adds a 'dummy' wall post at the bottom of the comment adapter, same type view as the wall post displayed right above in last position
	 */
	@Override
	public int getItemViewType(int _position) {
		// Reports the parent adapter's view type for the parent post, so the list recycles the
		// trailing row only with views of that same layout.
		if (endReached && getCount() - 1 == _position) {
			return wallPostListViewAdapter.getItemViewType(parentWallPost);
		}
		return super.getItemViewType(_position);
	}
	
	@Override
	public final int getCount() {
		// Adds one row for the parent post only after endReached; it is final, so subclasses
		// cannot break the agreement with ollGetView and getItemViewType.
		if (endReached) {
			return super.getCount() + 1;
		}
		return super.getCount();
	}

	/**
	 * Upon the first successful query after comments adapter is opened, we want to notify the parent post.
	 */
	@Override
	protected final void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
		// Passes every result to queryResult first. If it is the first query and the list is
		// non-null, the flag is cleared and the parent post is refreshed by id. A null result
		// leaves firstQuery true, so a later successful query still triggers the refresh.
		refreshQuery(_start, _end, _preRunnable, _postRunnable, new Callback<List<T>>() {
			@Override public void result(@Nullable List<T> _result) {
				queryResult(_start, _end, _preRunnable, _postRunnable, _result);
				if (firstQuery) {
					if (_result != null) { // only if end all ok
						firstQuery = false;
						wallPostListViewAdapter.updateItemWithId(wallPostListViewAdapter.getWallPostId(parentWallPost));
					}
				}
			}
		});
	}
	
	/**
	 * Subclasses fetch the comments for this range and report them through _callback; the wrapper
	 * above treats a null list as a failed query.
	 */
	protected abstract void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable, Callback<List<T>> _callback);

}
