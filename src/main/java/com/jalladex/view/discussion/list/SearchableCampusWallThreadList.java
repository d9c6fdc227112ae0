/*
 * Loads campus wall threads page by page and sends two search strings with each request: one set
 * on this list and one read from the wall on each load. Every response goes first to the base
 * list's `onPageLoaded`. Only the first page then sets or clears the empty-feed view on the UI
 * thread. Any data change hides the empty view again.
 */
package com.jalladex.view.discussion.list;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.socialwall.AbstractPostWall;
import com.jalladex.view.socialwall.EmptyFeedView;

public abstract class SearchableCampusWallThreadList extends CampusWallThreadList {
	/**
	 * Set through `setSearchQuery` and sent with every later load; null until then.
	 */
	private String searchQuery = null;
	private final AbstractPostWall dataSource;
	private final EmptyFeedView emptyStateView;

	public SearchableCampusWallThreadList(MainViewController controller, BasePage page,
	                                      final AbstractPostWall wall,
	                                      PullToRefreshListViewContainer refreshContainer, EmptyFeedView emptyView, Integer wallViewableType) {
		super(controller, page, refreshContainer, wallViewableType);
		dataSource = wall;
		emptyStateView = emptyView;
	}

	public void setSearchQuery(String query) {
		searchQuery = query;
	}

	@Override
	protected void loadPosts(final int page, final int pageSize,
	                         final Runnable onSuccess, final Runnable onFailure) {
		// Read once per load so the empty-state message matches the query actually sent.
		final String wallSearchQuery = dataSource.getSearchQuery();
		session.getWebserviceAPISubController().getThreads(page, pageSize, searchQuery, wallSearchQuery,
			isSearchEnabled(), new GetRequestCallBack<ResourcesListResource<CampusWallThread>>() {
				@Override
				protected void requestResult(ResourcesListResource<CampusWallThread> resource) {
					SearchableCampusWallThreadList.this.onPageLoaded(page, pageSize, onSuccess, onFailure, resource);

					// Only page 1 decides the empty state, so an empty later page leaves the view
					// as it is.
					if (page == 1) {
						session.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A null resource clears the view just as results do; only a
								// successful first page with zero threads shows it. For example,
								// wall query "abc" with no threads gives `no_search_results`,
								// while an empty query gives `no_posts`.
								if (resource == null || !resource.resourcesList.isEmpty()) {
									//Not in empty state, just clear it
									emptyStateView.setEmptyState(session.getMainActivity(), false, -1, -1);
								} else {
									//Contextual message
									int messageRes = R.string.no_posts;
									if (!GeneralUtils.isEmpty(wallSearchQuery)) {
										messageRes = R.string.no_search_results;
									}

									emptyStateView.setEmptyState(session.getMainActivity(), true,
										R.drawable.ic_posts_empty, messageRes);
								}
							}
						});
					}
				}
			});
	}
	@Override
	public void onDataChanged() {
		emptyStateView.setEmptyState(session.getMainActivity(), false, -1, -1);
	}

	protected String getSearchQuery() {
		return searchQuery;
	}

	/**
	 * Sent to `getThreads` as the search flag; subclasses can override this to return true.
	 */
	protected boolean isSearchEnabled() {
		return false;
	}
}
