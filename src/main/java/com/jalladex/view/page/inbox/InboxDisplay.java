/*
 * Builds and drives the inbox list of conversations shown inside a parent page. initComponents
 * must run first: it stores the list container, creates a paging feed adapter whose queries go to
 * the web-service sub-controller, wires a row tap to open a chat page and a long-press to a
 * delete-conversation dialog, and registers session and model listeners on the parent page. Those
 * listeners keep the list current. A user change or a type 201 push reloads the most recent items,
 * while closing a chat page or a type -1 push re-queries only the row for that other user. Each
 * row is bound by a static method through a cached view holder.
 */
package com.jalladex.view.page.inbox;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.a.a.d;
import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.view.listeners.REAOnItemClickListener;
import com.jalladex.androidutils.view.listeners.REAOnItemLongClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.pushnotification.PushNotification;
import com.jalladex.controller.service.session.listener.RESessionManagerAdapter;
import com.jalladex.model.listener.REModelAdapter;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserChatMessage;
import com.jalladex.studentlifemobileapi.resource.UserInbox;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.userprofile.userpage.OtherUserSubPage;

public class InboxDisplay {
	
	private final MainView mainView;
	/**
	 * Taken from mainView once in the constructor and used for the activity, string lookups and
	 * every web-service call.
	 */
	private final REController controller;
	
	/**
	 * Page that owns this display; its listener registries are where initComponents attaches the
	 * session and model listeners.
	 */
	private final AbstractPage parentPage;
	
	/**
	 * Both this and the adapter stay null until initComponents runs, so refreshUI, the listeners
	 * and updateInboxWithUserId throw NullPointerException if reached earlier.
	 */
	private PullToRefreshListViewContainer inboxListView;
	private AbstractFeedArrayAdapter<Object> inboxListViewAdapter;
	
	public InboxDisplay(MainView _mainView, AbstractPage _parentPage) {
		mainView = _mainView;
		controller = mainView.getController();
		parentPage = _parentPage;
	}
	
	/**
	 * Reloads the newest range of inbox entries through the adapter's own refreshMostRecent.
	 */
	public void refreshUI() {
		inboxListViewAdapter.refreshMostRecent();
	}
	
	/**
	 * Supplies the feed adapter with row rendering, empty and failed footers, item identity and
	 * two server queries, one by item id and one by range. Each query hands its result back to the
	 * adapter through queryResult.
	 */
	@NonNull private AbstractFeedArrayAdapter<Object> createArrayAdapter() {
		return new AbstractFeedArrayAdapter<Object>(controller.getMainActivity(), inboxListView) {
			
			@Override protected View createView(int position, Object item, ViewGroup parent, View reusedView) {
				// Casts without a check, so every item that reaches createView must be a
				// UserInbox.
				return getInboxView(controller, reusedView, parent, (UserInbox) item);
			}
			
			@Override protected View getEmptyStateFooterView() {
				return createFooterView(controller.getMainActivity(), R.drawable.flat_icon_empty_inbox, controller.getMainActivity().getString(R.string.send_private_messages_to_other_students), null, null);
			}
			
			@Override protected View getLoadFailedStateFooterView() {
				return createFooterViewForRefreshAction(controller.getMainActivity(), controller.getMainActivity().getString(R.string.refresh));
			}
			
			// Identity the adapter uses for updates and duplicate checks: the inbox id for a
			// UserInbox, and 0 for any other object.
			@Override protected int getObjectId(Object o) {
				if (o instanceof UserInbox) {
					UserInbox i = (UserInbox) o;
					return i.id;
				}
				return 0;
			}
			
			// Only UserInbox or User objects reach the base duplicate check; any other object is
			// never treated as a duplicate.
			@Override protected boolean isDuplicateObject(Object o) {
				if(!(o instanceof UserInbox || o instanceof User)) return false;
				return super.isDuplicateObject(o);
			}
			
			// Re-fetches one inbox by id and passes the result to queryResult for that id,
			// including a null result.
			@Override protected void refreshQuery(final int _itemId) {
				controller.getWebserviceAPISubController().getCurrentUserInboxById(_itemId, new GetRequestCallBack<UserInbox>() {
					@Override public void requestResult(UserInbox result) {
						if(result == null) queryResult(_itemId, null);
						else queryResult(_itemId, result);
					}
				});
			}
			
			// Loads the inbox entries between _start and _end. The pre and post runnables are
			// passed unchanged to queryResult along with the result list, which may be null.
			@Override protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				
				controller.getWebserviceAPISubController().getCurrentUserInbox(_start, _end, new GetRequestCallBack<ResourcesListResource<UserInbox>>() {
					@Override protected void requestResult(ResourcesListResource<UserInbox> result) {
						queryResult(_start, _end, _preRunnable, _postRunnable, result);
					}
				});
			}
		};
	}
	
	/**
	 * Reuses convertView when one is given; otherwise it inflates the row layout and stores a new
	 * InboxViewHolder as its tag, so later binds skip the view lookups. Because a recycled row
	 * still holds the previous conversation, each bind resets name, avatar, message text, date
	 * visibility and counter state.
	 */
	private static View getInboxView(REController controller, View convertView, ViewGroup parent, UserInbox inbox) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_inbox_list_element_display, parent, false);
			rowView.setTag(new InboxViewHolder(rowView));
		}
		
		InboxViewHolder viewHolder = (InboxViewHolder) rowView.getTag();
		viewHolder.avatarImageView.setBitmapUrl(inbox.other_user.avatar_thumb_url);
		viewHolder.userNameTextView.setText(inbox.other_user.username);
		
		viewHolder.messageContainer.setVisibility(View.VISIBLE);
		// A last_message_time of -1 takes the no-message branch: the text becomes the chat_with
		// string with the other user's first name, and the date is hidden.
		if (inbox.last_message_time == -1) {
			viewHolder.lastMessageTextView.setText(controller.getMainActivity().getString(R.string.chat_with, inbox.other_user.firstname));
			viewHolder.lastMessageDateTextView.setVisibility(View.GONE);
		}
		else {
			viewHolder.lastMessageTextView.setText(inbox.last_message_is_image ? "\uD83D\uDCF7" : d.a(inbox.last_message));
			// The date is made visible again here because a recycled row may have hidden it in the
			// -1 branch.
			viewHolder.lastMessageDateTextView.setVisibility(View.VISIBLE);
			// last_message_time is read as epoch seconds, so a value of 3600 means one hour after
			// the epoch, not 3.6 seconds.
			viewHolder.lastMessageDateTextView.setText(RETimeFormatter.pastMessageTimeToString(controller.getMainActivity(), RETimeFormatter.REDate.fromEpochSeconds(inbox.last_message_time)));
		}
		
		// The counter is filled only for a positive unread count; zero or a negative count hides
		// it.
		if (inbox.num_unread > 0) {
			AndroidUtils.updateTextViewWith2DigitsCounter(controller.getMainActivity(), viewHolder.unreadCounterTextView, inbox.num_unread);
		}
		else {
			viewHolder.unreadCounterTextView.setVisibility(View.GONE);
		}
		
		return rowView;
	}
	
	/**
	 * Caches the six child views of one inflated row so that binding a recycled row needs no
	 * further lookups.
	 */
	private static class InboxViewHolder {
		
		final WebRoundImageView avatarImageView;
		final View messageContainer;
		final TextView userNameTextView;
		final TextView lastMessageTextView;
		final TextView lastMessageDateTextView;
		final TextView unreadCounterTextView;
		
		InboxViewHolder(View view) {
			avatarImageView = (WebRoundImageView) view.findViewById(R.id.component_inbox_list_element_display_avatar_imageview);
			messageContainer = view.findViewById(R.id.component_inbox_list_element_display_message_container);
			userNameTextView = (TextView) view.findViewById(R.id.component_inbox_list_element_display_user_name);
			lastMessageTextView = (TextView) view.findViewById(R.id.component_inbox_list_element_display_last_message_textview);
			lastMessageDateTextView = (TextView) view.findViewById(R.id.component_inbox_list_element_display_last_message_date_textview);
			unreadCounterTextView = (TextView) view.findViewById(R.id.component_inbox_list_element_display_unread_counter_textview);
		}
	}
	
	/**
	 * Shows a menu with one delete choice, which opens a yes/no confirmation; only the yes action
	 * calls performConversationDeletion. The UI-action callback completes as soon as the menu is
	 * shown, not when the user picks.
	 */
	private void handleInboxLongClick(final @NonNull REAUIActionListenerCallback _callback, final @NonNull UserInbox _userInbox) {

		final AndroidUtils.REMultiChoiceDialogParams dial = new AndroidUtils.REMultiChoiceDialogParams(controller.getMainActivity(), 2);

		dial.addChoice(AppAction.DIALOG_OPTION_DELETE).setName(R.string.delete_conversation).setRunnable(new Runnable() {
			
			@Override public void run() {
				AndroidUtils.REDialogParams dial2 = new AndroidUtils.REDialogParams(controller.getMainActivity());
				dial2.setTitle(R.string.delete_conversation);
				dial2.setMessage(R.string.delete_conversation_confirmation_message);
				dial2.setYesOptionText(R.string.yes).setNoOptionText(R.string.no);
				dial2.setYesActionRunnable(new Runnable() {
					@Override public void run() {
						performConversationDeletion(_userInbox);
					}
				});
				AndroidUtils.showREDialog(dial2);
			}
		});
		
		AndroidUtils.showMultiChoiceDialog(dial);
		
		_callback.onUIActionCompleted();
	}
	
	/**
	 * Package-private so that InboxPage can forward to it. It opens the other user's sub-page.
	 */
	void openChatSubPageWithUser(final int userId) {
		OtherUserSubPage.openOtherUserSubPage(mainView, userId, 1);
	}
	
	/**
	 * inboxListView must be set before createArrayAdapter, because the adapter constructor
	 * receives it.
	 */
	public void initComponents(PullToRefreshListViewContainer _listView) {
		inboxListView = _listView;
		
		inboxListViewAdapter = createArrayAdapter();
		inboxListView.setAdapter(inboxListViewAdapter);
		
		inboxListView.getListView().setOnItemClickListener(new REAOnItemClickListener(AppAction.ROW_SELECTION) {
			@Override protected void onItemClickImpl(AdapterView<?> _adapterView, View _view, int _index, long _id, REAUIActionListenerCallback _callback) {
				// The index includes header views added by the page, so the item is read from the
				// list's own adapter. Header rows fail the instanceof check and are ignored.
				Object clickedObject = inboxListView.getListView().getAdapter().getItem(_index);
				if (clickedObject instanceof UserInbox) {
					int otherUserId = ((UserInbox) clickedObject).other_user_id;
					
					openChatSubPageWithUser(otherUserId);
					// The completed action is reported with the other user's id.
					_callback.onUIActionCompleted(otherUserId);
				}
			}
		});
		
		inboxListView.getListView().setOnItemLongClickListener(new REAOnItemLongClickListener(AppAction.ROW_LONG_CLICK) {
			@Override protected boolean onItemLongClickImpl(AdapterView<?> _adapterView, View _view, int _index, long _id, @NonNull REAUIActionListenerCallback _callback) {
				Object clickedObject = inboxListView.getListView().getItemAtPosition(_index);
				if(!(clickedObject instanceof UserInbox)) return false;
				UserInbox inbox = (UserInbox) clickedObject;
				
				// Returning false for a conversation with no message yet (time -1) leaves the
				// long-press unconsumed, and no delete menu appears.
				if(inbox.last_message_time == -1) return false;
				
				handleInboxLongClick(_callback, inbox);
				return true;
			}
		});
		
		
		parentPage.addSessionManagerListener(new RESessionManagerAdapter() {
			@Override public void currentUserChanged() {
				refreshUI();
			}
		});
		
		parentPage.addModelListener(new REModelAdapter() {
			
			@Override public void onPushNotificationReceived(PushNotification notification) {
				managePushNotification(notification);
			}
			
			@Override public void pageClosed(AbstractPage _page) {
				handlePageClosed(_page);
			}
		});
		
		// The first load starts only after every listener is attached.
		inboxListViewAdapter.refreshMostRecent(); 
	}
	
	/**
	 * Only the closing of an OtherUserSubPage matters here. A one-item range (1 to 1) of chat
	 * messages is fetched for that user, and any non-null list triggers a refresh of that user's
	 * row. The messages themselves are not read.
	 */
	private void handlePageClosed(AbstractPage _page) {
		
		if (!(_page instanceof OtherUserSubPage)) return;
		OtherUserSubPage userPage = (OtherUserSubPage) _page;
		final int otherUserId = userPage.getPageParams().otherUserId;
		
		controller.getWebserviceAPISubController().getUserChatMessages(otherUserId, 1, 1, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {

			@Override protected void requestResult(ResourcesListResource<UserChatMessage> resourcesList) {
				if (resourcesList == null) return;
				updateInboxWithUserId(otherUserId);
			}
		});
	}
	
	/**
	 * A type -1 push refreshes the sender's row unless that user's page is already on top; the
	 * null check comes before the intValue unboxing. A type 201 push reloads the newest items, and
	 * any other type is ignored.
	 */
	private void managePushNotification(PushNotification notification) {
		if (notification.type == -1) {
			AbstractPage topPage = mainView.getPagesContainer().getTopPage();
			if (notification.user_id == null) return;
			if(!(topPage instanceof OtherUserSubPage) || ((OtherUserSubPage) topPage).getOtherUserId() != notification.user_id.intValue()) updateInboxWithUserId(notification.user_id);
		}
		else if (notification.type == 201) {
			inboxListViewAdapter.refreshMostRecent();
		}
	}
	
	/**
	 * Deletes every message with the other user in one request. On success it reloads the newest
	 * entries; on failure it shows a short toast and leaves the list as it is.
	 */
	private void performConversationDeletion(@NonNull UserInbox inbox) {
		final int other_user_id = inbox.other_user_id;
		
		controller.getWebserviceAPISubController().deleteChatMessageBulk(other_user_id, new DeleteRequestCallBack<UserChatMessage>() {
			
			@Override public void requestResult(boolean deletionSuccess) {
				if(deletionSuccess) {
					inboxListViewAdapter.refreshMostRecent();
				}
				else {
					AndroidUtils.showShortToastMessage(controller.getMainActivity(), R.string.could_not_delete_chat_message);
				}
			}
		});
	}
	
	/**
	 * Posts to the UI thread because request callbacks are among its callers. It scans the list
	 * adapter, headers included, for the first inbox whose other_user_id matches, then asks the
	 * feed adapter to re-query that item by inbox id. If no row matches, nothing happens.
	 */
	private void updateInboxWithUserId(final int _userId) {
		controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override public void run() {
				ListAdapter adapter = inboxListView.getListView().getAdapter();
				for (int x = 0; x < adapter.getCount(); x++) {
					Object item = adapter.getItem(x);
					if (item instanceof UserInbox) {
						UserInbox inbox = (UserInbox) item;
						if (inbox.other_user_id == _userId) {
							inboxListViewAdapter.updateItemWithId(inbox.id);
							return;
						}
					}
				}
			}
		});
	}
}
