/*
 * Shows the current user's block list and lets the user unblock someone by tapping a row and
 * confirming in a dialog. Each refresh fetches the list from the webservice and copies it into a
 * new list, which is empty when the request returns nothing. On the UI thread it then installs a
 * new adapter and click handler and hides the wait view. Confirming an unblock shows the wait view
 * and sends the unblock request. Its reply triggers another full refresh, so the list is rebuilt
 * from the server, not edited locally.
 */
package com.jalladex.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.REListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public class BlockListSubPage extends SubPage {
	private ListView blockListView;

	public BlockListSubPage(MainViewController mainView) {
		super(mainView);
	}

	/**
	 * Static factory for an adapter over the given list; each row view comes from
	 * REListElementDisplay.getViewForUser with the passed controller.
	 */
	private static ItemListAdapter<User> createUserArrayAdapterForBlockList(final AppController controller, List<User> users) {
		ItemListAdapter<User> listAdapter = new ItemListAdapter<User>(controller.getMainActivity(), android.R.layout.simple_list_item_1, users) {

			@Override
			public @NonNull View getItemView(int position, View convertView, ViewGroup parent) {
				User user = getItem(position);
				return REListElementDisplay.getViewForUser(controller, convertView, parent, user);
			}
		};

		return listAdapter;
	}
	
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.BLOCK_LIST;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_edit_blocklist;
	}

	@Override
	public void initComponents(View rootView) {
		this.blockListView = (ListView) rootView.findViewById(R.id.subpage_user_profile_edit_blocklist_listview);

		refreshUI();
	}

	@Override
	public void refreshUI() {
		controller.getWebserviceAPISubController().getCurrentUserBlockList(new GetRequestCallBack<ResourcesListResource<User>>() {

			@Override
			protected void requestResult(ResourcesListResource<User> currentUserBlockList) {
				// Filled here so that a failed request still produces an adapter over an empty
				// list, and the wait view is still hidden.
				List<User> usersInBlockedList = new ArrayList<User>();
				if (currentUserBlockList != null) {
					usersInBlockedList.addAll(currentUserBlockList.resourcesList);
				}
				// Moved to the main thread because refreshRun changes the list view.
				controller.getMainActivity().runOnUiThread(new Runnable() { @Override public void run() {
					refreshRun(usersInBlockedList);
				}});
			}
		});
	}
	
	private void refreshRun(List<User> usersInBlockedList) {
		// Every refresh creates a new adapter and click listener, which replace the ones from the
		// previous load.
		final ItemListAdapter<User> listAdapter = createUserArrayAdapterForBlockList(controller, usersInBlockedList);

		blockListView.setAdapter(listAdapter);

		blockListView.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View itemRootView, int position, long id, ClickCallback listenerCallback) {
				final User user = listAdapter.getItem(position);
				if (user == null) {return;}

				Runnable yesAction = new Runnable() {
					@Override
					public void run() {
						setWaitViewVisible(true);
						controller.getWebserviceAPISubController().putUserUnblock(user.id, new PutRequestCallBack<User>() {

							@Override
							public void requestResult(User userDTO, int errorType, String errorMsg) {
								// The reply's outcome is not checked; success or failure both
								// reload the list, and the reload hides the wait view.
								refreshUI();
							}
						});
					}
				};

				// The dialog is shown asynchronously, so the click callback below completes at
				// once, before the user answers.
				ViewUtils.showDialogAsync(new ViewUtils.DialogBuilder(controller.getMainActivity())
				.setMessageRes(R.string.unblock_question)
				.setYesText(R.string.yes)
				.setNoText(R.string.no)
				.setYesRunnable(yesAction)
						);
				// Completes the click with the tapped user's id as extra data.
				listenerCallback.completeWithExtra(Integer.valueOf(user.id));
			}
		});
		
		// Runs after every load, including the one that follows an unblock, so the wait view from
		// yesAction is cleared here.
		setWaitViewVisible(false);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.blocked_users;
	}

}
