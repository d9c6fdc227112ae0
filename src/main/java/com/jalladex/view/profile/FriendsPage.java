/*
 * Lists the signed-in user's contacts in a paged, pull-to-refresh list and leaves the user's own
 * entry out. Tapping a row opens that user's profile, and the search action opens
 * UserSearchListAdapter as a page. The list reloads its most recent items on first setup, on every
 * session change and on push notifications of type 211.
 */
package com.jalladex.view.profile;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.notification.NotificationMeta;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.user.profile.OtherProfilePage;
import com.jalladex.view.uicomponents.REListElementDisplay;

public class FriendsPage extends SubPage {
	
	private AbstractFeedArrayAdapter<User> friendsListAdapter;
	
	public FriendsPage(@NonNull final MainViewController _mainView) {
		super(_mainView);
	}
	
	//// Listview adapter classes
	
	@NonNull
	private AbstractFeedArrayAdapter<User> createAdapter(final PullToRefreshListViewContainer rootView) {
		// Builds the paged adapter: user rows, an empty-state footer, rows identified by user id,
		// filtering of the user's own entry, and fetching by index range.
		return new AbstractFeedArrayAdapter<User>(mainView.getController().getMainActivity(), rootView) {
			@Override
			protected View createView(final int position, final User contentViewPojo, final ViewGroup parent, final View convertView) {
				return REListElementDisplay.getViewForUser(controller, convertView, parent, contentViewPojo);
			}
			
			@Override
			protected View getEmptyStateFooterView() {
				return AbstractFeedArrayAdapter.createFooterView(controller.getMainActivity(), R.drawable.ic_friends_empty, controller.getMainActivity().getString(com.jalladex.R.string.no_friends), null, null);
			}
			
			@Override
			protected int getObjectId(final User object) {
				return object.id;
			}
			
			@Nullable
			@Override
			protected Integer getPositionAfterClearRefresh() {
				return null;
			}
			
			// With a signed-in user, hides only the row whose id equals that user's id; a null
			// object is not hidden. Without a signed-in user, the base rule decides.
			@Override
			protected boolean isIgnoredObject(final User object) {
				final User user = controller.getSessionManager().getCurrentUser();
				if (user == null) {
					return super.isIgnoredObject(object);
				} else {
					return object != null && object.id == user.id;
				}
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// Requests contacts _start through _end, passing the current user id for both id
				// arguments; the result, null included, goes straight to queryResult.
				controller.getWebserviceAPISubController().getUserContacts(controller.getUserId(), controller.getUserId(), _start, _end, new GetRequestCallBack<ResourcesListResource<User>>() {
					@Override
					protected void requestResult(final ResourcesListResource<User> _resource) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
					}
				});
			}
		};
		
	}
	
	@Override
	protected void actionSearchButton(final ClickCallback _actionListenerCallback) {
		// The search action opens the user search page and completes the analytics callback.
		openPage(new UserSearchListAdapter(mainView));
		_actionListenerCallback.complete();
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_FRIENDS;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_my_friends;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.my_friends;
	}
	
	@Override
	protected void initComponents(final View rootView) {
		final PullToRefreshListViewContainer friendsListView = (PullToRefreshListViewContainer) rootView.findViewById(R.id.subpage_my_friends_listview);
		
		friendsListAdapter = createAdapter(friendsListView);
		friendsListView.setAdapter(friendsListAdapter);
		friendsListView.getListView().setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(final AdapterView<?> _parent, final View _view, final int _position, final long _id, final ClickCallback _actionListenerCallback) {
				// Rows with no user at the tapped position are ignored; otherwise the profile
				// opens and the user id is logged.
				final User user = (User) friendsListView.getListView().getItemAtPosition(_position);
				if (user != null) {
					OtherProfilePage.openOtherUserSubPage(mainView, user.id);
					_actionListenerCallback.completeWithExtra(user.id);
				}
			}
		});
		
		// Reloading on session change keeps the list tied to whichever account is signed in.
		addSessionManagerListener(new ConnectionListener2() {
			@Override
			public void onSessionChanged() {
				refreshUI();
			}
		});
		addModelListener(new ModelListener() {
			
			@Override
			public boolean onNotification(final NotificationMeta _pushNotification) {
				// Only type 211 triggers a reload. The method always returns false, so the
				// notification is never reported as intercepted.
				if (_pushNotification.type == 211) {
					refreshUI();
				}
				return false;
			}
		});
		refreshUI();
	}
	
	/**
	 * Calls refreshMostRecent directly, on whatever thread refreshUI is called from.
	 */
	@Override
	public void refreshUI() {
		friendsListAdapter.refreshMostRecent();
	}
	
}
