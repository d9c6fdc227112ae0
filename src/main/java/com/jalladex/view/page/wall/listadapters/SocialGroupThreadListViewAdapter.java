/*
 * Supplies the social group feed list with one page of threads at a time for the currently
 * selected group, and uses each first-page result to drive the shared empty-feed footer. The base
 * adapter calls refreshQuery with a page range and the two runnables. With no group selected, that
 * request is passed straight to the four-argument queryResult. A missing or wall-disabled group
 * gets an empty list. Otherwise the webservice is asked for that page, filtered by the feed UI's
 * current search text. setSelectedGroupId only changes the group that later queries read, and
 * adjusts list chrome on the UI thread.
 */
package com.jalladex.view.page.wall.listadapters;

import com.jalladex.R;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.wall.ui.AbstractFeedUI;
import com.jalladex.view.page.wall.ui.EmptyFeedUI;

import java.util.ArrayList;

public class SocialGroupThreadListViewAdapter extends AbstractSocialGroupThreadListViewAdapter {
	
	private final AbstractFeedUI            feedUI;
	private final EmptyFeedUI               emptyFeedUI;
	private final PullToRefreshListViewContainer pullToRefreshListViewContainer;
	
	/**
	 * Null means no group is chosen. It is written by setSelectedGroupId and read by refreshQuery
	 * and the UI-thread runnable that setSelectedGroupId posts.
	 */
	private       Integer                   selectedGroupId = null;
	
	public SocialGroupThreadListViewAdapter(MainView _mainView, AbstractPage _page, AbstractFeedUI _feedUI,
			PullToRefreshListViewContainer _pullToRefreshListViewContainer, EmptyFeedUI _emptyFeedUI, Integer _notifiedPostId) {
		super(_mainView, _page, _pullToRefreshListViewContainer, _notifiedPostId);
		feedUI = _feedUI;
		emptyFeedUI = _emptyFeedUI;
		pullToRefreshListViewContainer = _pullToRefreshListViewContainer;
	}
	
	@Override
	public void hideContentEmptyView() {
		// When hiding, setUIState ignores the image and text arguments, so -1 is passed for both.
		emptyFeedUI.setUIState(controller.getMainActivity(), false, -1, -1);
	}
	
	@Override
	protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
		// The search text is read once, so the request and the later choice of empty-sign text
		// both use the value that was current when the query started.
		final String usedSearchText = feedUI.getSearchText();
		
		// The field is copied into a local, so the null check and the group lookup see the same
		// value even if setSelectedGroupId runs during the query.
		Integer _selectedGroupId = selectedGroupId;
		if(_selectedGroupId == null) {
			queryResult(_start, _end, _preRunnable, _postRunnable); //empty query results
			
		} else {
			SocialGroup socialGroup = controller.getModel().getUserContent().getSocialGroupById(_selectedGroupId);
			if(socialGroup == null || SocialGroup.isWallDisabled(socialGroup)) {
				queryResult(_start, _end, _preRunnable, _postRunnable, new ArrayList<>()); //empty query results
				emptyFeedUI.setUIState(controller.getMainActivity(), false, -1, -1);//Hides displayed empty sign
			} else {
				controller.getWebserviceAPISubController().getSocialGroupThreads(_selectedGroupId, _start, _end, usedSearchText, new GetRequestCallBack<ResourcesListResource<SocialGroupThread>>() {
					@Override
					protected void requestResult(final ResourcesListResource<SocialGroupThread> _resource) {
						//We send the request result (or null) to the query result consumer immediately
						//This result UI is modified (setUIState()) below separately in a queued runnable posted to UI thread
						queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
						
						// Only the first page (start 1) decides whether the empty sign shows.
						// Later pages that come back empty do not replace a list that already has
						// rows with the empty sign.
						if(_start == 1) {
							controller.getMainActivity().runOnUiThread(new Runnable() {
								public void run() {
									// A null resource hides the sign instead of showing "no
									// posts". Example: a search for "abc" that returns an empty
									// list shows no_search_results. An empty search text with an
									// empty list shows no_posts.
									if(_resource != null && _resource.resourcesList.isEmpty()) {
										int emptyTextResId = !GeneralUtils.isEmpty(usedSearchText)? R.string.no_search_results : R.string.no_posts;
										emptyFeedUI.setUIState(controller.getMainActivity(), true, R.drawable.ic_posts_empty, emptyTextResId);
									} else {
										emptyFeedUI.setUIState(controller.getMainActivity(), false, -1, -1);//Hides displayed empty sign
									}
								}
							});
						}
					}
				});
			}
		}
	}
	
	/**
	 * Setting the group does not re-query by itself. The next refreshQuery reads the new value.
	 */
	public void setSelectedGroupId(Integer _selectedGroupId) {
		this.selectedGroupId = _selectedGroupId;
		
		controller.getMainActivity().runOnUiThread(new Runnable() {
			public void run() {
				// With no group, the divider height is 0 and pull-to-refresh is disabled. With a
				// group, the divider height is 1 and pulling is allowed.
				listView.setDividerHeight(selectedGroupId == null? 0 : 1);
				pullToRefreshListViewContainer.setPullToRefreshMotionEnabled(selectedGroupId != null);
			}
		});
	}
}
