/*
 * Lists only the current user's own campus feed posts. initComponents builds a CampusFeedUI
 * subclass whose list adapter is limited to self posts and which turns off posting and searching,
 * then refreshes it. Every later refreshUI goes straight to that UI. The remaining overrides
 * return fixed values for input mode, multi-pane behavior, layout, title and analytics context.
 */
package com.jalladex.view.page.wall;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.jalladex.R;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.wall.listadapters.CampusWallThreadListViewAdapter;
import com.jalladex.view.page.wall.ui.CampusFeedUI;
import com.jalladex.view.page.wall.ui.EmptyFeedUI;

public class MyFeedPostsSubPage extends AbstractFeedSubPage {
	
	private CampusFeedUI campusFeedUI;
	
	public MyFeedPostsSubPage(final MainView mainView) {
		// Both extra parent constructor arguments are null for this page.
		super(mainView, null, null);
	}
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}
	
	@Override
	public AbstractPage.MultiPaneMode getMultiPaneMode() {
		return AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_my_feed_posts;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.my_feed_posts;
	}
	
	@Override
	public @NonNull AppContext getAnalyticsCurrentContext() {
		return AppContext.MY_FEED_POSTS;
	}
	
	@Override
	public void initComponents(final View topContainer) {
		campusFeedUI = createCampusFeedUI(topContainer);
		
		refreshUI();
	}
	
	@NonNull
	private CampusFeedUI createCampusFeedUI(final View topContainer) {
		return new CampusFeedUI(controller, mainView, this, topContainer) {
			@Override
			protected CampusWallThreadListViewAdapter createListAdapter(final EmptyFeedUI emptyFeedUI, final PullToRefreshListViewContainer pullToRefreshListView) {
				// The last adapter argument is null, and isSelfPostsOnly is overridden to return
				// true, which restricts the list to the user's own posts.
				return new CampusWallThreadListViewAdapter(MyFeedPostsSubPage.this.mainView, MyFeedPostsSubPage.this, this, pullToRefreshListView, emptyFeedUI, null) {
					@Override
					protected boolean isSelfPostsOnly() {
						return true;
					}
				};
			}
			
			@Override
			protected boolean isPostable() {
				return false; // this list only shows the user's own posts, no posting from here
			}
			
			@Override
			protected boolean isSearchable() {
				// Searching is turned off as well as posting, so the UI offers neither action
				// here.
				return false;
			}
		};
	}
	
	@Override
	public void refreshUI() {
		// campusFeedUI is only assigned in initComponents, so refreshUI must not run before it.
		campusFeedUI.refreshUI();
	}
	
}
