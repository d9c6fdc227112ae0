/*
 * Shows a pull-to-refresh list of users and leaves the loading of each range to a subclass through
 * refreshQuery. initComponents builds a feed adapter and forwards each of its range requests to
 * that method. The callback hands the users, with the same range and runnables, back to the
 * adapter's queryResult. Tapping a row opens that user's profile page and reports the user id to
 * the click listener's callback. Once wiring ends, the adapter is asked to refresh its most recent
 * entries.
 */
package com.jalladex.view.page.wall;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.REAOnItemClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.studentlifemobileapi.resource.SimpleUser;
import com.jalladex.utils.Callback;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.page.userprofile.userpage.OtherUserSubPage;
import com.jalladex.view.uicomponents.REListElementDisplay;

import java.util.List;

public abstract class WhoLikedSubPage extends AbstractSubPage {

	public WhoLikedSubPage(MainView _mainView) {
		super(_mainView);
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_who_liked_post;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.people_who_liked;
	}

	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.WHO_LIKED_POST_LIST;
	}
	
	/**
	 * Implementations load the users for the range _start to _end and deliver them through
	 * queryResult. The result is nullable, and whatever arrives, null included, is passed
	 * unchanged to the adapter's queryResult.
	 */
	protected abstract void refreshQuery(final int _start, final int _end, final Callback<List<SimpleUser>> queryResult);
	
	@Override
	public void initComponents(View _inflatedView) {
		final PullToRefreshListViewContainer usersListView = (PullToRefreshListViewContainer) _inflatedView.findViewById(R.id.subpage_who_liked_post_listview);
		
		final AbstractFeedArrayAdapter<SimpleUser> adapter = new AbstractFeedArrayAdapter<SimpleUser>(mainView.getController().getMainActivity(), usersListView) {
			// The adapter identifies each row by the user's id.
			@Override protected int getObjectId(SimpleUser user) { return user.id; }

			@Override
			protected View createView(int position, SimpleUser user, ViewGroup parent, View convertView) {
				return REListElementDisplay.getViewForUser(controller, convertView, parent, user);
			}

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				WhoLikedSubPage.this.refreshQuery(_start, _end, new Callback<List<SimpleUser>>() {
					// The adapter's own _start, _end and runnables are captured here, so the
					// answer is matched to the range that was asked for.
					@Override public void result(@Nullable List<SimpleUser> _queryResult) { queryResult(_start, _end, _preRunnable, _postRunnable, _queryResult); }
				});
			}
		};
		usersListView.setAdapter(adapter);

		usersListView.getListView().setOnItemClickListener(new REAOnItemClickListener(AppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int position, long _id, REAUIActionListenerCallback _callback) {
				// The item is read back through the list view by position. A null item is skipped,
				// so no profile opens and the action is not reported as completed.
				SimpleUser user = (SimpleUser) usersListView.getListView().getItemAtPosition(position);
				if (user != null) {
					OtherUserSubPage.openOtherUserSubPage(mainView, user.id);
					_callback.onUIActionCompleted(user.id);
				}
			}
		});

		// Runs after both setAdapter and the click listener, so rows arrive in a list that is
		// already fully wired.
		adapter.refreshMostRecent();
	}
}
