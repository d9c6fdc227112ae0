/*
 * Campus-wide wall that can be narrowed to one post category. Either the chosen category or, when
 * none is chosen, every non-integrated category becomes a comma-separated id filter. refreshPosts
 * hands that filter to the adapter before each reload. Model events add, remove or refresh threads
 * in place, and posting opens either a category picker or the page of the chosen category.
 */
package com.jalladex.view.socialwall;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.notification.NotificationMeta;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.social.IdentifiedPage;
import com.jalladex.view.discussion.list.SearchableCampusWallThreadList;
import com.jalladex.view.newpost.category.CategoryDetailPage;
import com.jalladex.view.newpost.category.PostCategoryPage;

import app.core.model.listener.ModelListener;

import java.util.List;

public class CampusWallTab extends AbstractPostWall<CampusWallThread> {

	public CampusWallTab(AppController appContext, MainViewController pageHost, @NonNull BasePage tabHost, View rootView) {
		super(appContext, pageHost, tabHost, rootView);
		initViews();

		// Model events update the list without a full reload; additions and removals go through
		// the UI thread, while refreshes call the adapter directly.
		tabHost.addModelListener(new ModelListener() {
			@Override
			public void onCampusWallThreadAdded(final CampusWallThread thread) {

				// With a category selected, threads of another post_type are dropped; with none
				// selected, every new thread is added.
				if ((selectedCategory != null) && (selectedCategory.id != thread.post_type)) return;

				appContext.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.addItem(thread);
						adapter.onDataChanged();
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override public void onCampusWallThreadChanged(int threadId)               { adapter.refreshItem(threadId); }
			@Override public void onCampusWallThreadRemoved(int threadId)               { appContext.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.removeItem(threadId);
				}
			}); }

			@Override
			public boolean onNotification(NotificationMeta meta) {

				// Only this notification type refreshes a thread; false is returned in every case.
				if(	meta.type == 2) {
					Integer threadId = meta.objectId;
					if(threadId != null) {
						adapter.refreshItem(threadId.intValue());
					}
					return false;
				}
				return false;
			}

			@Override public void onCampusWallCommentAdded(CampusWallComment comment)  { adapter.refreshItem(comment.campus_thread_id); }
			@Override public void onCampusWallCommentRemoved(int threadId, int commentId) { adapter.refreshItem(threadId); }

			@Override public void onCampusWallCommentChanged(int commentId)              { adapter.refreshItem(commentId); }
			@Override
			public void onCampusWallThreadUpdated(@NonNull CampusWallThread thread) {
				adapter.updateItem(thread);
			}

		});
	}

	//************************************
	//* Category															 *
	//************************************//

	@Nullable private SocialPostCategory selectedCategory = null;

	/**
	 * The reload carries the new filter string to the adapter through refreshPosts.
	 */
	public void setCategory(@Nullable SocialPostCategory category) {
		selectedCategory = category;
		refresh();
	}

	//************************************
	//* Implementation setup								 *
	//************************************//

	private String onDataChanged() {

		// Example: categories 3 (integrated), 5 and 7 give "5,7"; no categories at all give null,
		// all-integrated gives an empty string, and a selected category 5 gives "5". This is
		// separate from the private onDataChanged in AbstractPostWall, since private methods are
		// not overridden.
		if (selectedCategory == null) {
			List<SocialPostCategory> categories = appContext.getModel().getSchoolInfo().getSocialPostCategories();

			if (categories.isEmpty()) return null;

			StringBuilder builder = new StringBuilder();
			boolean isSeparator = false;

			for (SocialPostCategory category : categories) {

				if (category.is_integrated) continue;

				if (isSeparator) {
					builder.append(",");
				}
				builder.append(category.id);
				isSeparator = true;
			}
			return builder.toString();
		}

		return "" + selectedCategory.id;
	}

	//************************************
	//* Rendering											 *
	//************************************//

	@Override
	protected SearchableCampusWallThreadList createAdapter(EmptyFeedView emptyFeedView, PullToRefreshListViewContainer listContainer) {
		// tabHost must implement IdentifiedPage or this cast fails; the wall is passed twice, once
		// as the campus tab and once as the generic wall.
		return new  CampusWallAdapter(this, pageHost, tabHost, this, listContainer, emptyFeedView, ((IdentifiedPage)tabHost).getNotifiedPostId());
	}

	@Override
	protected boolean canPost() {
		return selectedCategory == null || selectedCategory.is_postable;
	}

	@Override
	protected boolean isSearchAllowed() {
		return true;
	}

	//************************************
	//* User Interaction										 *
	//************************************//

	@Override
	public void openNewPost() {

		// Nothing opens when no filter can be built, for example when every category is integrated
		// or the list is empty.
		if(!canPost()) return;

		String filterString = onDataChanged();
		if(GeneralUtils.isEmpty(filterString)) return;

		if (selectedCategory == null) {
			tabHost.openPage(new PostCategoryPage(pageHost));
			return;
		}

		tabHost.openPage(new CategoryDetailPage(pageHost, selectedCategory));
	}

	//************************************
	//* Data Manipulation									 *
	//************************************//

	@Override
	public void refreshPosts(Runnable callback) {
		if(adapter == null) return;

		// The filter replaces the adapter's query before the reload; the cast holds because
		// createAdapter builds a CampusWallAdapter.
		String filterString = onDataChanged();
		((SearchableCampusWallThreadList)adapter).setSearchQuery(filterString);
		super.refreshPosts(callback);
	}
}
