/*
 * Builds the feed screen around a pull-to-refresh list. The screen has a posting header row, an
 * empty-feed footer, a search bar in the title and a jump-to-top button. Subclasses supply the
 * list adapter, the post action, and whether posting and searching are allowed. The constructor
 * finds the list, sets up search and the header, asks the subclass for its adapter, then adds the
 * footer and attaches the adapter. Subclasses must call initListViewAttributes afterwards to wire
 * the buttons and scroll tracking. Text typed into the search bar is kept in currentSearchString,
 * which adapters read through getSearchText. Every search or refreshUI clears the adapter and
 * reloads the newest posts on the UI thread.
 */
package com.jalladex.view.page.wall.ui;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidImageLoaderUtils;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.view.drawables.RERFBGDrawable;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.logs.RELogsManager;
import com.jalladex.studentlifemobileapi.resource.FeedPost;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.Callback;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.wall.listadapters.AbstractFeedPostListViewAdapter;
import com.jalladex.view.uidatainfo.UITitleSearchInfo;

import java.util.List;

public abstract class AbstractFeedUI<T extends FeedPost> {
	
	/**
	 * The jump-to-top button can only appear once the first visible row index reaches 10. Header
	 * and footer rows count toward that index.
	 */
	private static final int MIN_ROW_COUNT_FOR_SCROLL_TO_TOP_SHOWING = 10;
	
	final         REController                    controller;
	final         MainView                        mainView;
	final         AbstractPage                    feedPage;
	final         AbstractFeedPostListViewAdapter<T> threadsListAdapter;
	
	@Nullable
	private UITitleSearchInfo<String>             uiSearchInfo;
	
	/**
	 * Starts empty, so adapters query without a filter until a search is performed.
	 */
	private String                                currentSearchString = "";
	
	//Runnables called when the search is opened or closed
	@Nullable
	private Runnable searchOpenRunnable;
	@Nullable
	private Runnable searchCloseRunnable;
	
	private       PullToRefreshListViewContainer feedPostsPullToRefreshListViewContainer;
	
	private       View                            groupPostHeader;
	
	AbstractFeedUI(REController _controller, MainView _mainView, AbstractPage _feedPage, View _rootView) {
		this.controller = _controller;
		this.mainView = _mainView;
		this.feedPage = _feedPage;
		
		feedPostsPullToRefreshListViewContainer = _rootView.findViewById(R.id.page_wall_threads_list);
		// Dividers are turned off here. A subclass adapter may set a height again, as the social
		// group adapter does when a group is selected.
		feedPostsPullToRefreshListViewContainer.getListView().setDivider(null);
		feedPostsPullToRefreshListViewContainer.getListView().setDividerHeight(0);
		
		// Search is initialised before the adapter exists. A search fired before
		// threadsListAdapter is assigned is therefore ignored by the null check in performSearch.
		initSearchHeaderView(_rootView);
		createAndAddTopHeaderView();
		
		EmptyFeedUI emptyFeedUI = new EmptyFeedUI(controller.getMainActivity(), feedPostsPullToRefreshListViewContainer.getListView());
		emptyFeedUI.setUIState(controller.getMainActivity(), false, -1, -1);
		
		// createListAdapter runs inside this constructor, before subclass field initialisers
		// execute. Implementations may rely on controller, mainView and feedPage, which are
		// already set, but not on subclass fields.
		threadsListAdapter = createListAdapter(emptyFeedUI, feedPostsPullToRefreshListViewContainer);
		
		//The empty feed view is shown as the list footer
		feedPostsPullToRefreshListViewContainer.getListView().addFooterView(emptyFeedUI.getRootView());
		
		// The header and footer are added before setAdapter, because older Android versions reject
		// list footers added after an adapter is set.
		feedPostsPullToRefreshListViewContainer.setAdapter(threadsListAdapter);
	}
	
	private void createAndAddTopHeaderView() {
		groupPostHeader = createPostHeaderView(controller, feedPostsPullToRefreshListViewContainer.getListView()); 
		feedPostsPullToRefreshListViewContainer.getListView().addHeaderView(groupPostHeader);
		RERFBGDrawable.createSquareLightBg(groupPostHeader, true, Color.WHITE, null);
	}
	
	@NonNull
	private View createPostHeaderView(REController _controller, REAListView _feedPostsListView) {
		// Inflating with the list as parent but not attaching lets the layout parameters resolve
		// from the XML. setPostButtonVisible later edits those parameters.
		return AndroidUtils.getLayoutInflaterFromContext(_controller.getMainActivity()).inflate(R.layout.page_wall_social_group_post_header, _feedPostsListView, false);
	}
	
	@Nullable
	private AndroidImageLoaderUtils.RELoadableImage getUserAvatarImage() {
		// Without a session user, no avatar image is built and null is passed to the avatar view.
		User currentUser = controller.getSessionManager().getCurrentUser();
		if(currentUser == null) { return null; }
		return new AndroidImageLoaderUtils.RELoadableImage(currentUser.avatar_thumb_url);
	}
	
	private void initSearchHeaderView(View _rootView) {
		// If building the search bar fails, the failure is logged and uiSearchInfo stays null.
		// Every later use of uiSearchInfo checks for null first.
		try {
			uiSearchInfo = new UITitleSearchInfo<String>(controller.getMainActivity(), feedPage, _rootView) {
				
				@Override
				public void closeSearch() {
					super.closeSearch();
					
					runIfNotNull(searchCloseRunnable);
				}
				
				@Override
				protected void openSearch() {
					super.openSearch();
					
					runIfNotNull(searchOpenRunnable);
				}
				
				@Override
				protected void searchResultListChanged(List<String> visibleListItems) { }
				
				@Override
				protected void performSearch(String _searchFilter, final Callback<List<String>> _searchResultListChangedCallback) {
					if(threadsListAdapter == null) { return; }
					
					// The filter is stored before the reload so the adapter's query picks it up
					// through getSearchText. The search callback then gets null, because results
					// appear in the feed list rather than in the search bar's own list.
					currentSearchString = _searchFilter;
					
					refreshUI(new Runnable() {
						public void run() {
							_searchResultListChangedCallback.result(null);
						}
					});
				}
			};
			uiSearchInfo.setOpenSearchButtonRightMarginDip(48);
			uiSearchInfo.setSpinnerEnabled(false);
		} catch (Throwable e) {
			RELogsManager.logPrintln(RELogsManager.LogCategory.MISC, "Could not init UISearchInfo");
		}
	}
	
	private static void runIfNotNull(@Nullable Runnable searchListener) {
		if(searchListener == null) { return; }
		searchListener.run();
	}
	
	protected abstract void actionAddButton();
	
	protected abstract AbstractFeedPostListViewAdapter<T> createListAdapter(EmptyFeedUI emptyFeedUI, PullToRefreshListViewContainer feedPostsPullToRefreshListViewContainer);
	
	public String getSearchText() {
		return currentSearchString;
	}
	
	/**
	 * Must be called once after construction. It expects page_wall_up_button in the list
	 * container's parent and the avatar and button ids in the header layout.
	 */
	void initListViewAttributes() {
		View parent = (View) feedPostsPullToRefreshListViewContainer.getParent();
		final Button scrollAtStartButton = (Button) parent.findViewById(R.id.page_wall_up_button);
		
		scrollAtStartButton.setOnClickListener(new REAOnClickListener(AppAction.FEED_JUMP_TO_START_BUTTON) {
			public void onClickImpl(View v, REAUIActionListenerCallback _callback) {
				
				// The fling is stopped before setSelection(0) so an ongoing fling does not keep
				// moving the list after the jump.
				if(feedPostsPullToRefreshListViewContainer.getListView().getCount() > 1) {
					AndroidUtils.stopFlingOnListView(feedPostsPullToRefreshListViewContainer.getListView());
					
					//Ask for the first item to be at the top of the listview's visible area
					feedPostsPullToRefreshListViewContainer.getListView().setSelection(0);
				}
				// The action is reported complete whether or not a jump happened.
				_callback.onUIActionCompleted();
			}
		});
		
		scrollAtStartButton.setVisibility(View.INVISIBLE);
		
		feedPostsPullToRefreshListViewContainer.getListView().addOnScrollListener(new AbsListView.OnScrollListener() {
			// These hold the previous first visible index and how far that row had scrolled off
			// the top, so each scroll event can be compared with the last one to tell direction.
			private int lastItemIndex = -1;
			private int lastItemScrollY = 0;
			
			@Override
			public void onScroll(AbsListView view, int _firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Scroll events are forwarded to the search bar first, so it keeps reacting to the
				// list even while the button is hidden.
				if(uiSearchInfo != null) {
					uiSearchInfo.getOnListViewScrollListener().onScroll(view, _firstVisibleItem, visibleItemCount, totalItemCount);
				}
				// Near the top the button fades out and the method returns before updating the
				// remembered position. The first comparison after passing index 10 therefore uses
				// the last value stored from a deeper scroll.
				if(_firstVisibleItem < MIN_ROW_COUNT_FOR_SCROLL_TO_TOP_SHOWING) {
					AndroidUtils.setViewVisibleWithFadeAnimation(scrollAtStartButton, View.INVISIBLE);
					return;
				}
				
				View topChild = feedPostsPullToRefreshListViewContainer.getListView().getChildAt(0);
				if(topChild == null) { return; } 
				// Top is zero or negative for the first child, so this is the number of pixels
				// scrolled past it. Example: top -30 gives 30.
				int currentScrollY = -topChild.getTop();
				
				// Example: the previous state was index 14 and now it is 12, or both are index 12
				// and the offset dropped from 40 to 10. The user is moving up, so the button fades
				// in. The mirror cases at the next check fade it out.
				if(lastItemIndex > _firstVisibleItem || (lastItemIndex == _firstVisibleItem && lastItemScrollY > currentScrollY)) {
					//Scrolling Up
					AndroidUtils.setViewVisibleWithFadeAnimation(scrollAtStartButton, View.VISIBLE);
				}
				
				if(lastItemIndex < _firstVisibleItem || (lastItemIndex == _firstVisibleItem && lastItemScrollY < currentScrollY)) {
					//Scrolling Down
					AndroidUtils.setViewVisibleWithFadeAnimation(scrollAtStartButton, View.INVISIBLE);
				}
				
				lastItemIndex = _firstVisibleItem;
				lastItemScrollY = currentScrollY;
			}
			
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(uiSearchInfo != null) {
					uiSearchInfo.getOnListViewScrollListener().onScrollStateChanged(view, scrollState);
				}
			}
		});
		
		WebRoundImageView avatarImageView = groupPostHeader.findViewById(R.id.page_wall_social_group_post_header_user_avatar_imageview);
		avatarImageView.setImage(getUserAvatarImage());
		
		View postButton = groupPostHeader.findViewById(R.id.page_wall_social_group_post_header_new_message_button);
		postButton.setOnClickListener(new REAOnClickListener(AppAction.POST_MESSAGE_TEXT) {
			public void onClickImpl(View v, REAUIActionListenerCallback _callback) {
				if(!isPostable()) { return; }
				
				actionAddButton();
				
				_callback.onUIActionCompleted();
			}
		});
		
		// Header visibility is set here once and again on every refreshUI, so changes to
		// isPostable show up on the next refresh.
		setPostButtonVisible(isPostable());
		
		setSearchVisible(isSearchable());
	}
	
	/**
	 * Lets the search bar handle Back. Without a search bar, false is returned so the caller
	 * handles it.
	 */
	public boolean interceptBackButtonAction() {
		if(uiSearchInfo == null) { return false; }
		return uiSearchInfo.interceptBackButtonAction();
	}
	
	protected abstract boolean isPostable();
	
	protected abstract boolean isSearchable();
	
	public final void refreshUI() {
		refreshUI(null);
	}
	
	/**
	 * Posts to the UI thread. There it updates the post header, empties the adapter and reloads
	 * the most recent page. The runnable is handed to refreshMostRecent unchanged and may be null.
	 */
	void refreshUI(final Runnable _postRefreshRunnable) {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setPostButtonVisible(isPostable());
				
				// Null only while the constructor has not yet assigned the adapter.
				if(threadsListAdapter == null) { return; }
				
				threadsListAdapter.clear();
				threadsListAdapter.refreshMostRecent(_postRefreshRunnable);
			}
		});
	}
	
	public void setOpenSearchButtonRightMarginDip(int _openSearchButtonRightMarginDip) {
		if(uiSearchInfo == null) { return; }
		
		uiSearchInfo.setOpenSearchButtonRightMarginDip(_openSearchButtonRightMarginDip);
	}
	
	/**
	 * Visibility needs both the argument and isPostable. The height follows the argument alone: 65
	 * dp when true, 1 pixel when false. The row collapses but stays in the list.
	 */
	void setPostButtonVisible(boolean _visible) {
		boolean shown = _visible && isPostable();
		groupPostHeader.setVisibility(shown? View.VISIBLE : View.INVISIBLE);
		ViewGroup.LayoutParams layoutParams = groupPostHeader.getLayoutParams();
		if(layoutParams != null) {
			if(_visible) {
				layoutParams.height = (int) AndroidUtils.dipToPixels(controller.getMainActivity(), 65);
			} else {
				layoutParams.height = 1;
			}
			groupPostHeader.setLayoutParams(layoutParams);
		}
	}
	
	public void setSearchCloseRunnable(@Nullable Runnable searchCloseRunnable) {
		this.searchCloseRunnable = searchCloseRunnable;
	}
	
	public void setSearchOpenRunnable(@Nullable Runnable searchOpenRunnable) {
		this.searchOpenRunnable = searchOpenRunnable;
	}
	
	void setSearchVisible(boolean _visible) {
		if(uiSearchInfo == null) { return; }
		uiSearchInfo.setOpenSearchButtonVisible(_visible);
	}
}
