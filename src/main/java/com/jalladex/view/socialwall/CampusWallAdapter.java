/*
 * Campus wall list adapter that only fetches posts while its search query is non-empty; with an
 * empty query a load just redraws the rows it already holds.
 */
package com.jalladex.view.socialwall;

import app.core.model.listener.ModelListener;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.discussion.list.SearchableCampusWallThreadList;

class CampusWallAdapter extends SearchableCampusWallThreadList {

	final CampusWallTab campusTab;
	/**
	 * Returns early on an empty query, so this listener refreshes a comment's thread only while a
	 * query is set.
	 */
	final ModelListener threadListener = new ModelListener() {

		@Override
		public void onCampusWallCommentAdded(CampusWallComment comment) {
			if(GeneralUtils.isEmpty(getSearchQuery())) return;
			refreshItem(comment.campus_thread_id);
		}
	};

	CampusWallAdapter(final CampusWallTab campusTab, final MainViewController pageHost, BasePage TabHost, AbstractPostWall<CampusWallThread> wall, PullToRefreshListViewContainer listContainer, EmptyFeedView emptyFeedView, Integer campusId) {
		super(pageHost, TabHost, wall, listContainer, emptyFeedView, campusId);
		this.campusTab = campusTab;
	}

	@Override
	protected void loadPosts(int threadId, int commentId, final Runnable onFailure, final Runnable onSuccess) {

		if(!GeneralUtils.isEmpty(getSearchQuery())) {
			super.loadPosts(threadId, commentId, onFailure, onSuccess);
			return;
		}

		session.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
 }
