/*
 * Loads pages of campus wall threads filtered by a post-type query string, the feed UI's search
 * text and an own-posts-only flag, and drives an empty-state view from the first page's result.
 * Subclasses narrow the feed to the user's own posts by overriding isSelfPostsOnly. The type
 * filter set through the setter is read on each query, so a new value applies from the next
 * refresh.
 */
package com.jalladex.view.page.wall.listadapters;

import com.jalladex.R;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.wall.ui.AbstractFeedUI;
import com.jalladex.view.page.wall.ui.EmptyFeedUI;

public abstract class CampusWallThreadListViewAdapter extends AbstractCampusWallThreadListViewAdapter {

	/**
	 * Null until set; the value is passed to the service as it stands.
	 */
	private String postTypesQueryString = null;
	private final AbstractFeedUI feedUI;

	private final EmptyFeedUI emptyFeedUI;
	
	
	public CampusWallThreadListViewAdapter(MainView _mainView, AbstractPage _parentPage, AbstractFeedUI _feedUI, PullToRefreshListViewContainer _pullToRefreshContainer, final EmptyFeedUI _emptyFeedUI, Integer itemsPerPage) {
		super(_mainView, _parentPage, _pullToRefreshContainer, itemsPerPage);
		feedUI = _feedUI;
		emptyFeedUI = _emptyFeedUI;
	}
	
	public String getPostTypesQueryString() {
		return postTypesQueryString;
	}
	
	@Override
	public void hideContentEmptyView() {
		// The -1 icon and message ids are placeholders, because a hidden empty view shows neither.
		emptyFeedUI.setUIState(controller.getMainActivity(), false, -1, -1);
	}
	
	protected boolean isSelfPostsOnly() {
		return false;
	}

	@Override
	protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
		// The search text is captured before the request, so the empty message matches the search
		// that produced the result even if the box changes meanwhile.
		final String usedSearchText = feedUI.getSearchText();
		controller.getWebserviceAPISubController().getCampusWallThreads(_start, _end, postTypesQueryString, usedSearchText, isSelfPostsOnly(), new GetRequestCallBack<ResourcesListResource<CampusWallThread>>() {
			
			@Override protected void requestResult(final ResourcesListResource<CampusWallThread> _resource) {
				// The base class handles the page first; the empty-state update is queued after
				// it.
				queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
				
				// Only the first page decides the empty state; later pages never change it.
				if (_start == 1) {
					controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override public void run() {
							// A null resource hides the empty view; only a non-null, empty list
							// shows it.
							if (_resource != null && _resource.resourcesList.isEmpty()) {
								// Non-empty search text picks the no-results message, otherwise
								// the no-posts message is used.
								int emptyMessageId = !Utils.isStringNullOrEmpty(usedSearchText) ? R.string.no_search_results : R.string.no_posts;
								emptyFeedUI.setUIState(controller.getMainActivity(), true, R.drawable.ic_posts_empty, emptyMessageId);
	
							} else {
								emptyFeedUI.setUIState(controller.getMainActivity(), false, -1, -1);
							}
						}
					});
				}
				
			}
		});
	}
	
	public void setPostTypesQueryString(String postTypesQueryString) {
		this.postTypesQueryString = postTypesQueryString;
	}
	
}
