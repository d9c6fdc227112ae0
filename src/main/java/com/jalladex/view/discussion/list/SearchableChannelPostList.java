package com.jalladex.view.discussion.list;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.socialwall.AbstractPostWall;
import com.jalladex.view.socialwall.EmptyFeedView;

import java.util.ArrayList;

/**
 * Channel post list that loads either all posts or the posts of one selected channel, filtered by
 * the wall's search query.
 */
public class SearchableChannelPostList extends ChannelPostList {
	/**
	 * Null means no channel is selected, so the default unfiltered loading is used.
	 */
	private Integer channelId = null;
	private final AbstractPostWall dataSource;
	private final PullToRefreshListViewContainer refreshContainer;
	private final EmptyFeedView emptyStateView;

	public SearchableChannelPostList(MainViewController controller, BasePage page,
	                                 final AbstractPostWall wall,
	                                 PullToRefreshListViewContainer refreshContainer,
	                                 EmptyFeedView emptyView, Integer highlightedPostId) {
		super(controller, page, refreshContainer, highlightedPostId);
		this.dataSource = wall;
		this.refreshContainer = refreshContainer;
		this.emptyStateView = emptyView;
	}

	public void setChannelId(Integer channelId) {
		this.channelId = channelId;
		//We need to update visually too as we allow pull to refresh when inside a channel
		session.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Dividers and pull to refresh are only on while a channel is selected.
				listView.setDividerHeight(SearchableChannelPostList.this.channelId == null ? 0 : 1);
				refreshContainer.setPullToRefreshMotionEnabled(SearchableChannelPostList.this.channelId != null);
			}
		});
	}
	
	@Override
	protected void loadPosts(final int page, final int pageSize,
	                         final Runnable onSuccess, final Runnable onFailure) {
		final String query = dataSource.getSearchQuery();
		// Copied into a local so a setChannelId call during this load cannot change which branch
		// runs or which channel is asked for.
		final Integer selectedChannelId = channelId;

		if (selectedChannelId == null) {
			//No channel selected, use the default loading
			loadAllItems(page, pageSize, onSuccess, onFailure);
		} else {
			//Check prior to loading anything that this channel actually exists on our
			//local store if not handle it as no results on the service
			if (session.getModel().getUserContent().getChannelById(selectedChannelId) == null) {
				//We let the abstract framework do it's thing
				//When we return mock an empty response to be handled as empty
				onPageLoaded(page, pageSize, onSuccess, onFailure, new ArrayList<ChannelPost>());
				//and clear the empty state view
				emptyStateView.setEmptyState(session.getMainActivity(), false, -1, -1);

				// Returns so no network request is made for the unknown channel.
				return;
			}

			session.getWebserviceAPISubController().getChannelPosts(selectedChannelId, page, pageSize,
				query, new GetRequestCallBack<ResourcesListResource<ChannelPost>>() {
					@Override
					protected void requestResult(ResourcesListResource<ChannelPost> resource) {
						SearchableChannelPostList.this.onPageLoaded(page, pageSize, onSuccess, onFailure, resource);

						// Only the first page decides the empty state; later empty pages just end
						// paging.
						if (page == 1) {
							session.getMainActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A failed request, shown by a null resource, clears the empty
									// state instead of showing "no posts".
									if (resource == null || !resource.resourcesList.isEmpty()) {
										//Not in empty state, just clear it
										emptyStateView.setEmptyState(session.getMainActivity(), false, -1, -1);
									} else {
										//Contextual message
										int messageRes = R.string.no_posts;
										// A non-empty search query switches the message to "no
										// search results".
										if (!GeneralUtils.isEmpty(query)) {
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

	}
	/** No channel selected: the posts of every channel. */
	private void loadAllItems(final int page, final int pageSize, final Runnable onSuccess, final Runnable onFailure) {
		session.getWebserviceAPISubController().getAllChannelPosts(page, pageSize, dataSource.getSearchQuery(), new GetRequestCallBack<ResourcesListResource<ChannelPost>>() {
			@Override
			protected void requestResult(ResourcesListResource<ChannelPost> resource) {
				SearchableChannelPostList.this.onPageLoaded(page, pageSize, onSuccess, onFailure, resource);
			}
		});
	}

	@Override
	public void onDataChanged() {
		// Any change to the data hides the empty state until the next first-page load decides it
		// again.
		emptyStateView.setEmptyState(session.getMainActivity(), false, -1, -1);
	}
}
