/*
 * Drives a pull-to-refresh list of wall posts with a header row for writing a new post, an
 * empty-state footer, a collapsible search header and a jump-to-top button. The constructor wires
 * the list, the search component and the header, then builds the adapter through the subclass.
 * Each wall tab then calls initViews, which needs that header. A reload clears the adapter and
 * loads its first page on the UI thread, while subclass hooks decide whether posting and search
 * are allowed and what opens a new post. A search stores its text in searchQuery and goes through
 * the same reload.
 */
package com.jalladex.view.socialwall;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.chat.AppController;
import app.core.logging.Logger;
import app.imaging.ImageLoader;
import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import app.ui.LayoutUtils;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.WallPost;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.discussion.list.WallPostListAdapter;
import com.jalladex.view.edit.SearchHeaderComponent;

import java.util.List;

public abstract class AbstractPostWall<T extends WallPost> {

	final AppController appContext;
	final MainViewController pageHost;
	final @NonNull BasePage tabHost;

	private final PullToRefreshListViewContainer listContainer;
	/**
	 * Built by the subclass inside the constructor, so it is still null while initSearchInfo runs;
	 * the search and refresh paths that could run that early check it for null.
	 */
	final WallPostListAdapter<T> adapter; 

	@Nullable
	private Runnable onExpandCallback;

	@Nullable
	private Runnable onCollapseCallback;

	private String searchQuery = "";

	@Nullable
	SearchHeaderComponent<String> uiSearchInfo;

	private View headerView;

	/**
	 * The search component and header row are set up before createAdapter, and the footer is added
	 * before the adapter is attached. createAdapter runs before any subclass field initializer, so
	 * an implementation can only rely on the fields assigned here.
	 */
	AbstractPostWall(AppController appContext, MainViewController pageHost, @NonNull BasePage tabHost, View rootView) {
		this.appContext = appContext;
		this.pageHost = pageHost;
		this.tabHost = tabHost;

		//UI
		listContainer = (PullToRefreshListViewContainer)rootView.findViewById(R.id.page_wall_threads_list);
		listContainer.getListView().setDivider(null);
		listContainer.getListView().setDividerHeight(0);

		initSearchInfo(rootView);
		onDataChanged();

		//List View
		EmptyFeedView emptyFeedView = new EmptyFeedView(appContext.getMainActivity(), listContainer.getListView());
		// Starts hidden; the -1 resource ids are never read, because setEmptyState only loads them
		// when visible is true.
		emptyFeedView.setEmptyState(appContext.getMainActivity(), false, -1, -1);
		adapter = createAdapter(emptyFeedView, listContainer);
		listContainer.getListView().addFooterView(emptyFeedView.getView());

		//Adapter
		listContainer.setAdapter(adapter);
	}

	@NonNull
	private View createHeaderView(AppController appContext, REAListView listView) {
		return ViewUtils.getLayoutInflater(appContext.getMainActivity()).inflate(R.layout.page_wall_social_group_post_header, listView, false);
	}

	private void initSearchInfo(View parentView) {

		// Any failure is logged and swallowed; if construction itself fails uiSearchInfo stays
		// null, and each later use checks for that.
		try {
			uiSearchInfo = new SearchHeaderComponent<String>(appContext.getMainActivity(), tabHost, parentView) {
				@Override
				protected Integer getListViewId() {
					return R.id.page_wall_threads_list;
				}

				@Override
				protected void performSearch(String query, final ResultCallback<List<String>> callback) {
					if(adapter == null) return;

					searchQuery = query;
					refreshPosts(
							new Runnable() {
								@Override
								public void run() {
									callback.result(null);
								}
							});
				}

				@Override
				protected void onSearchResults(List<String> list) {}

				@Override
				public void closeSearch() {
					super.closeSearch();
					runIfNotNull(onExpandCallback);
				}

				@Override
				protected void openSearch() {
					super.openSearch();
					runIfNotNull(onCollapseCallback);
				}
			};

			uiSearchInfo.setSearchButtonMargin(48);
			uiSearchInfo.setSearchFieldVisible(false);
		}
		catch (Throwable ignore) {
			Logger.log(Logger.LogCategory.MISC, "Could not init UISearchInfo");
		}
	}

	public void setSearchHeight(int marginStart) {

		if(uiSearchInfo == null) return;

		uiSearchInfo.setSearchButtonMargin(marginStart);
	}

	public final void refresh() {
		refreshPosts(null);
	}

	/**
	 * Each wall tab here overrides this to push its filter into the adapter and then calls this
	 * version. The header is re-evaluated from canPost, and the adapter is cleared before
	 * loadFirstPage so old rows are not mixed into the new first page; callback may be null.
	 */
	void refreshPosts(final Runnable callback) {

		appContext.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setHeaderVisible(canPost());

				if(adapter != null) {
					adapter.clear();
					adapter.loadFirstPage(callback);
				}
			}
		});
	}

	/**
	 * Must run after the constructor, because it reads headerView and the parent of the list
	 * container.
	 */
	void initViews() {

		Button upButton = (Button)((View)listContainer.getParent()).findViewById(R.id.page_wall_up_button);

		upButton.setOnClickListener(new ClickListener(AnalyticsEvent2.FEED_JUMP_TO_START_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// Only jumps when the list has more than one row; the completion callback runs
				// either way.
				if (listContainer.getListView().getCount() > 1) {
					ViewUtils.cancelTouch(listContainer.getListView());
					listContainer.getListView().setSelection(0);
				}
				callback.complete();
			}
		});
		upButton.setVisibility(View.INVISIBLE);

		listContainer.getListView().addOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastOffset = 0;
			private int lastFirstVisibleItem = -1;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int inVisibleItemCount, int allItemCount) {

				//Search
				if (uiSearchInfo != null) {
					uiSearchInfo.getScrollListener().onScroll(view, firstVisibleItem, inVisibleItemCount, allItemCount);
				}

				if (firstVisibleItem < 10) {
					ViewUtils.animateVisibilityFade(upButton, View.INVISIBLE);
					return;
				}

				View v = listContainer.getListView().getChildAt(0);
				if (v == null) return;
				// Pixels that the first visible child has scrolled off the top; this grows while
				// scrolling down.
				int offset = -v.getTop();

				// Scrolling upward shows the button, e.g. first visible row 15 then 14, or the
				// same row 15 with offset 40 then 20. The opposite direction hides it, and an
				// equal row and offset leaves it as it is.
				if (lastFirstVisibleItem > firstVisibleItem || (lastFirstVisibleItem == firstVisibleItem && lastOffset > offset)) {
					ViewUtils.animateVisibilityFade(upButton, View.VISIBLE);
				}
				if (lastFirstVisibleItem < firstVisibleItem || (lastFirstVisibleItem == firstVisibleItem && lastOffset < offset)) {
					ViewUtils.animateVisibilityFade(upButton, View.INVISIBLE);
				}

				lastFirstVisibleItem = firstVisibleItem;
				lastOffset = offset;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//Search button
				if (uiSearchInfo != null) {
					uiSearchInfo.getScrollListener().onScrollStateChanged(view, scrollState);
				}
			}
		});

		updateHeaderAvatar();

		//Create new post button
		View button = headerView.findViewById(R.id.page_wall_social_group_post_header_new_message_button);
		button.setOnClickListener(new ClickListener(AnalyticsEvent2.POST_MESSAGE_TEXT) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				if(!canPost()) return;

				openNewPost();
				callback.complete();
			}
		});

		setHeaderVisible(canPost());
		setSearchEnabled(isSearchAllowed());
	}

	protected abstract boolean isSearchAllowed();
	protected abstract boolean canPost();

	protected abstract WallPostListAdapter<T> createAdapter(EmptyFeedView emptyFeedView, PullToRefreshListViewContainer listContainer);

	protected abstract void openNewPost();

	//************************************
	//* Rendering											 *
	//************************************//

	private static void runIfNotNull(@Nullable Runnable callback) {
		if(callback == null) return;

		callback.run();
	}

	/**
	 * Creates the new-post header row and adds it to the list; the constructor calls this once,
	 * before the adapter exists.
	 */
	private void onDataChanged() {
		//View
		headerView = createHeaderView(appContext, listContainer.getListView());

		listContainer.getListView().addHeaderView(headerView);
		LayoutUtils.setLayoutSize(headerView, true, Integer.valueOf(ViewGroup.LayoutParams.MATCH_PARENT), null);
	}

	/**
	 * Visibility needs both visible and canPost, but height follows visible alone. So visible true
	 * with canPost false gives an invisible header at full wrap height, while visible false
	 * collapses it to a 1-pixel row. Without layout params, only the visibility changes.
	 */
	void setHeaderVisible(boolean visible) {

		boolean shown = visible && canPost();

		headerView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);

		ViewGroup.LayoutParams params = headerView.getLayoutParams();
		if(params == null) return;

		if(visible) {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		else {
			params.height = 1;
		}

		headerView.setLayoutParams(params);
	}

	void setSearchEnabled(boolean enabled) {

		if(uiSearchInfo == null) return;
		uiSearchInfo.setSearchButtonVisible(enabled);
	}

	/**
	 * Closes an open search as a side effect and returns what closeSearchIfVisible reports;
	 * without a search component it returns false.
	 */
	public boolean isSearchActive() {
		return uiSearchInfo == null ? false : uiSearchInfo.closeSearchIfVisible();
	}

	final void refreshHeaderOnUiThread() {

		appContext.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateHeaderAvatar();
			}
		});
	}

	@Nullable
	ImageLoader.ImageSource getAvatarImage() {
		User user = appContext.getSessionManager().getCurrentUser();
		if(user == null) return null;

		return new ImageLoader.ImageSource(user.avatar_thumb_url);
	}

	boolean findHighlightedPosition() {
		User user = appContext.getSessionManager().getCurrentUser();
		return user != null && user.hasCCUserBadge();
	}

	@UiThread
	private void updateHeaderAvatar() {

		WebRoundImageView imageView = (WebRoundImageView)headerView.findViewById(R.id.page_wall_social_group_post_header_user_avatar_imageview);
		View badge = headerView.findViewById(R.id.page_wall_social_group_post_header_user_avatar_badge);
		imageView.setImage(getAvatarImage());
		badge.setVisibility(findHighlightedPosition() ? View.VISIBLE : View.GONE);
	}

	//************************************
	//* Listeners													 *
	//************************************//

	public void setOnExpandCallback(@Nullable Runnable onExpandCallback) {
		this.onExpandCallback = onExpandCallback;
	}

	public void setOnCollapseCallback(@Nullable Runnable onCollapseCallback) {
		this.onCollapseCallback = onCollapseCallback;
	}

	public String getSearchQuery() {
		return searchQuery;
	}

}
