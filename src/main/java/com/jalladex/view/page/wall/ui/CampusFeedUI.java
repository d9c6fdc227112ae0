/*
 * Shows the campus-wall feed, optionally narrowed to one post category. Model events update,
 * remove or insert rows in the list adapter. Removals and insertions are posted to the UI thread;
 * updates call the adapter directly. Every refreshUI rebuilds a comma-separated list of post type
 * ids and pushes it into the adapter before reloading. When that list is empty, the adapter skips
 * querying and waits for the post categories to change before refreshing. Selecting a category
 * changes the filter for new threads, the page that posting opens, and whether posting is allowed.
 */
package com.jalladex.view.page.wall.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.pushnotification.PushNotification;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.page.wall.IFeedPage;
import com.jalladex.view.page.wall.createmessage.CreateCWTSubPage;
import com.jalladex.view.page.wall.createmessage.SelectFeedChannelSubPage;
import com.jalladex.view.page.wall.listadapters.CampusWallThreadListViewAdapter;

import java.util.List;

public class CampusFeedUI extends AbstractFeedUI<CampusWallThread> {
	
	@Nullable
	private SocialPostCategory currentlySelectedSocialPostCategory = null;
	
	public CampusFeedUI(REController _controller, MainView _mainView, AbstractPage _feedPage, View _page) {
		super(_controller, _mainView, _feedPage, _page);
		
		//Init Campus Feed List View Attributes
		initListViewAttributes();

		feedPage.addModelListener(new ModelListener() {
			@Override
			public void onCampusWallThreadChanged(int _threadId) {
				threadsListAdapter.updateItemWithId(_threadId);
			}
			
			@Override
			public void onCampusWallCommentRemoved(int _threadId, int _commentId) {
				threadsListAdapter.updateItemWithId(_threadId);
			}
			
			@Override
			public void onCampusWallCommentAdded(CampusWallComment _campusWallComment) {
				threadsListAdapter.updateItemWithId(_campusWallComment.campus_thread_id);
			}
			
			@Override
			public void onCampusWallThreadRemoved(final int _campusWallThreadID) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					public void run() {
						threadsListAdapter.removeItemWithId(_campusWallThreadID);
					}
				});
			}
			
			@Override
			public void onCampusWallThreadUpdated(@NonNull CampusWallThread _campusWallThread) {
				threadsListAdapter.updateItem(_campusWallThread);
			}
			
			@Override
			public void onCampusWallThreadAdded(final CampusWallThread _campusWallThread) {
				// When a category is selected, a new thread from another category is ignored.
				// Example: selected id 3, thread post_type 5, nothing is inserted. With no
				// category, every new thread is inserted.
				if(currentlySelectedSocialPostCategory != null && currentlySelectedSocialPostCategory.id != _campusWallThread.post_type) { return; }
				
				controller.getMainActivity().runOnUiThread(new Runnable() {
					public void run() {
						threadsListAdapter.insertAtStart(_campusWallThread);
						// The empty footer is hidden because the list now has at least one thread.
						threadsListAdapter.hideContentEmptyView();
						threadsListAdapter.notifyDataSetChanged();
					}
				});
			}
			
			@Override
			public boolean onPushNotificationIntercepted(PushNotification _pushNotification) {
				// Refresh the thread the notification refers to
				if(_pushNotification.type == 2 && _pushNotification.extra_obj_id != null) {
					threadsListAdapter.updateItemWithId(_pushNotification.extra_obj_id);
				}
				return false;
			}
			
		});
	}
	
	/**
	 * With a category selected, this returns that category's id alone. With an empty category
	 * list, it returns null. Otherwise it joins the ids of the non-integrated categories. Example:
	 * ids 1 (integrated), 4 and 7 give "4,7". If every category is integrated, the result is an
	 * empty string.
	 */
	private String getPostTypesQueryString() {
		String wallPostTypes;
		if(currentlySelectedSocialPostCategory != null) {
			wallPostTypes = currentlySelectedSocialPostCategory.id + ""; //becomes String
		} else {
			List<SocialPostCategory> categories = controller.getModel().getSchoolInfo().getSocialPostCategories();
			if(categories.isEmpty()) {
				wallPostTypes = null;
			} else {
				StringBuilder sb = new StringBuilder();
				boolean hasCategory = false;
				
				for(SocialPostCategory category : categories) {
					if(category.is_integrated) { continue; }
					
					if(hasCategory) {
						sb.append(",");
					}
					sb.append(category.id);
					hasCategory = true;
				}
				wallPostTypes = sb.toString();
			}
		}
		
		return wallPostTypes;
	}
	
	@Override
	public void actionAddButton() {
		if(!isPostable()) { return; }
		
		String wallPostTypes = getPostTypesQueryString();
		// With no post types to query, the add button does nothing.
		if(GeneralUtils.isEmpty(wallPostTypes)) { return; }
		
		AbstractSubPage _nextPage;
		// With no category selected, the user first picks a channel. With one selected, the create
		// page opens directly in that category.
		if(currentlySelectedSocialPostCategory == null) {
			_nextPage = new SelectFeedChannelSubPage(mainView);
		} else {
			_nextPage = new CreateCWTSubPage(mainView, currentlySelectedSocialPostCategory);
		}
		feedPage.openPage(_nextPage);
	}
	
	@Override
	protected CampusWallThreadListViewAdapter createListAdapter(EmptyFeedUI _emptyFeedUI, PullToRefreshListViewContainer _feedPostsPullToRefreshListViewContainer) {
		
		// Runs during the base constructor. feedPage must implement IFeedPage for the cast to
		// succeed.
		return new CampusWallThreadListViewAdapter(mainView, feedPage, CampusFeedUI.this, _feedPostsPullToRefreshListViewContainer, _emptyFeedUI, ((IFeedPage)feedPage).getNotifiedPostId()) {
			
			// A one-shot listener. On the first categories change it unregisters itself and
			// reloads the feed, which rebuilds the post type string through refreshUI.
			private final ModelListener modelListener = new ModelListener() {
				@Override
				public void onPostCategoriesChanged() {
					// A killed page neither unregisters nor refreshes.
					if(!feedPage.isKilled()) {
						controller.getModel().removeREModelListener(modelListener);
						CampusFeedUI.this.refreshUI();
					}
				}
			};
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// In this branch queryResult is never called for the requested page. Rows arrive
				// only through the refresh that the listener triggers.
				if(GeneralUtils.isEmpty(getPostTypesQueryString())) {
					//No post types yet: wait for the categories to change, then refresh
					controller.getMainActivity().runOnUiThread(new Runnable() {
						public void run() {
							if(!feedPage.isKilled()) {
								// The listener is removed from the model before being added
								// through the page.
								controller.getModel().removeREModelListener(modelListener);
								feedPage.addModelListener(modelListener);
							}
						}
					});
					
				} else {
					super.refreshQuery(_start, _end, _preRunnable, _postRunnable);
				}
			}
		};
	}
	
	@Override
	protected boolean isPostable() {
		// Posting is allowed for all categories, or for a selected category marked is_postable.
		return currentlySelectedSocialPostCategory == null || currentlySelectedSocialPostCategory.is_postable;
	}
	
	@Override
	protected boolean isSearchable() {
		return true;
	}
	
	@Override
	public void refreshUI(Runnable _postRefreshRunnable) {
		if(threadsListAdapter == null) { return; }
		
		// The query string is recomputed on each refresh, so a new category selection reaches the
		// adapter before the reload.
		String wallPostTypes = getPostTypesQueryString();
		((CampusWallThreadListViewAdapter) threadsListAdapter).setPostTypesQueryString(wallPostTypes);
		
		super.refreshUI(_postRefreshRunnable);
	}
	
	/**
	 * Changing the category refreshes immediately, which clears the list and reloads it.
	 */
	public void setCurrentlySelectedSocialPostCategory(@Nullable SocialPostCategory _currentlySelectedSocialPostCategory) {
		this.currentlySelectedSocialPostCategory = _currentlySelectedSocialPostCategory;
		
		refreshUI();
	}
}
