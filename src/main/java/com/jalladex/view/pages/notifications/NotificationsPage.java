/*
 * Builds a tab page listing incoming friend requests and then user notifications in one mixed
 * list. Each refresh fetches a fixed window of incoming friend requests. `createAdapterContent`
 * joins them with the notification center manager's notifications into a list of `Pair` section
 * headers, `User` rows and `UserNotification` rows, and the adapter picks each row's view type
 * from the item's runtime class. Accepting or rejecting a request marks the user id as pending,
 * which swaps the buttons for a progress bar. When the answer finishes, the id is recorded as
 * completed and a refresh drops it from pending. Static helpers build notification text and titles
 * and route notification taps. Refreshes also run on badge changes and on push notifications of
 * type 201.
 */
package com.jalladex.view.pages.notifications;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.REButton;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import app.chat.AppController;
import com.jalladex.controller.service.PushService;
import com.jalladex.controller.service.NotificationHelper;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.notification.NotificationMeta;
import com.jalladex.view.page.inbox.NotificationDetailsSubPage;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.FriendRequest;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserNotification;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.TabPage;
import com.jalladex.view.page.userprofile.userpage.FriendshipRequestButtonManager;
import com.jalladex.view.page.user.profile.OtherProfilePage;
import com.jalladex.view.uicomponents.AbstractREViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;


public class NotificationsPage extends TabPage {

	/**
	 * Passed with start 1 to the incoming friend-request query, so every refresh requests the same
	 * window whatever range the adapter asks for.
	 */
	private static final int FRIEND_REQUESTS_MAX_DISPLAY_COUNT = 10;
	
	/**
	 * Holds user ids whose accept or reject answer has been sent. Such rows show a progress bar
	 * instead of buttons. The set is written from click handlers and read from the request
	 * callback, hence the synchronized wrapper.
	 */
	private final Set<Integer> currentlyPendingFriendRequestQueries = Collections.synchronizedSet(new TreeSet<Integer>());
	/**
	 * Holds user ids whose answer call has finished. They are subtracted from the pending set when
	 * the next friend-request result arrives.
	 */
	private final Set<Integer> currentlyCompletedFriendRequestQueries = Collections.synchronizedSet(new TreeSet<Integer>());
	
	private AbstractFeedArrayAdapter<Object> notificationsListAdapter;
	
	/**
	 * The friend-request header has no action button, so its second element is null.
	 */
	private final Pair<String, Pair<Integer, ClickListener>> frientRequestTitle = new Pair<>(controller.getMainActivity().getString(R.string.friend_requests), null);
	/**
	 * The notifications header carries the "mark all as read" label resource and its click
	 * listener as the action-button pair.
	 */
	private final Pair<String, Pair<Integer, ClickListener>> userNotificationTitle = new Pair<>(controller.getMainActivity().getString(R.string.notifications),
				new Pair<Integer, ClickListener>(R.string.mark_all_as_read, markAllAsReadClickListener()));

	public NotificationsPage(MainViewController mainView) {
		super(mainView);
	}

	/**
	 * Produces the adapter rows. For example, 2 friend requests and 3 notifications with none
	 * unread give [friend header, `User`, `User`, notifications header without button, n1, n2,
	 * n3], which is 7 items. Friend requests contribute their `other_user`, not the
	 * `FriendRequest` itself. With no requests and no notifications the list is empty.
	 */
	private List<Object> createAdapterContent(List<FriendRequest> resourcesList) {
		final List<Object> res = new ArrayList<>();

		if (!resourcesList.isEmpty()) {
			res.add(frientRequestTitle);
			for (FriendRequest request : resourcesList) {
				res.add(request.other_user);
			}
		}

		final PushService notifsCenterManager = controller.getNotificationCenterManager();
		final List<UserNotification> userNotifications = notifsCenterManager.getNotifications();
		if (!userNotifications.isEmpty()) {
			// The mark-all-as-read button is dropped from the header when nothing is unread; a
			// fresh Pair is built so the shared userNotificationTitle keeps its button.
			res.add(notifsCenterManager.getUnreadNotificationCount() == 0?
						new Pair<>(userNotificationTitle.getFirst(), null):
						new Pair<>(userNotificationTitle.getFirst(), userNotificationTitle.getSecond()));
			res.addAll(userNotifications);
		}

		return res;
	}

	@NonNull
	public static CharSequence getUserNotificationText(@NonNull Context c, @NonNull UserNotification userNotification) {
		int highlightColor = ViewUtils.getColor(c, R.color.dark_gray3);
		if (userNotification.notification_type == 301) {
			return getUserNotificationTextForType301(userNotification, highlightColor);
		}
		else {
			return getUserNotificationTextRegular(userNotification, highlightColor);
		}
	}

	/**
	 * Collapses double newlines and highlights from the start to the first newline, or the whole
	 * text if there is none. For example, "Alert\n\nMore" becomes "Alert\nMore" with 0..5
	 * highlighted.
	 */
	private static CharSequence getUserNotificationTextForType301(@NonNull UserNotification userNotification, int highlightColor) {
		String msg = userNotification.display_text.replaceAll("\n\n", "\n");
		int endIndex = msg.indexOf("\n");
		return ViewUtils.highlightRanges(msg, highlightColor, Collections.singletonList(new Pair<Integer, Integer>(0, endIndex < 0? msg.length(): endIndex)));
	}

	@NonNull
	private static CharSequence getUserNotificationTextRegular(@NonNull UserNotification userNotification, int highlightColor) {
		String res = userNotification.display_text;
		final Set<String> replacementKeys = userNotification.display_text_data.keySet();
		if (replacementKeys.isEmpty()) {
			int endIndex = res.indexOf("\n");
			if (endIndex > 0) {
				return ViewUtils.highlightRanges(res, highlightColor, Collections.singletonList(new Pair<Integer, Integer>(0, endIndex)));
			}
			else {
				return res;
			}
		}
		else {
			final String[] replacementValues = new String[replacementKeys.size()];

			int index = 0;
			for (String key : replacementKeys) {
				String replacementValue = GeneralUtils.ellipsize(userNotification.display_text_data.get(key), 24);

				if (index < replacementValues.length) {
					replacementValues[index] = replacementValue;
					index++;
				}

				res = res.replace(key, replacementValue);
			}

			return ViewUtils.highlight(res, highlightColor, replacementValues);
		}
	}

	@Nullable
	public static String getUserNotificationTitleText(@NonNull Context context, @Nullable UserNotification notification) {
		if (notification != null && NotificationMeta.NOTIFICATION_CENTER_NOTIFICATION_TYPES.contains(notification.notification_type)) {
			int notifType = notification.notification_type;
			if (NotificationMeta.ACADEMIC_NOTIFICATION_TYPES.contains(notifType)) {
				return context.getString(R.string.notification_type_academic);
			}
			else if (1 == notifType) {
				return context.getString(R.string.notification_type_wall_post);
			}
			else if (2 == notifType) {
				return context.getString(R.string.notification_type_wall_post_comment);
			}
			else if (3 == notifType) {
				return context.getString(R.string.notification_type_wall_post_like);
			}
			else if (4 == notifType) {
				return context.getString(R.string.notification_type_wall_post_comment_like);
			}
			else if (5 == notifType) {
				return context.getString(R.string.notification_type_wall_post);
			}
			else if (6 == notifType) {
				return context.getString(R.string.notification_type_wall_post_comment);
			}
			else if (7 == notifType) {
				return context.getString(R.string.notification_type_wall_post_like);
			}
			else if (8 == notifType) {
				return context.getString(R.string.notification_type_wall_post_comment_like);
			}
			else if (301 == notifType) {
				return context.getString(R.string.notification_type_campus_alert);
			}
			else if (302 == notifType) {
				return context.getString(R.string.notification_type_campus_alert);
			}
			else if (701 == notifType) {
				return context.getString(R.string.finances);
			}
			else {
				return null;
			}
		}
		else {
			return context.getString(R.string.notification_type_unknown);
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_notification_center;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.notification_center;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.NOTIFICATION_CENTER;
	}

	@Override
	protected void getViewedNotification(List<Pair<NotificationHelper.NotificationType, Integer>> viewedNotifications) {
		// Adds the friend-request notification type, paired with -2, to the list the tab page
		// collects as viewed.
		viewedNotifications.add(new Pair<>(NotificationHelper.NotificationType.USER_FRIEND_REQUEST, -2));
	}

	@Override
	protected void initComponents(View rootView) {
		
		final PullToRefreshListViewContainer notificationsListRefreshContainer = (PullToRefreshListViewContainer) rootView.findViewById(R.id.subpage_notification_center_listview);
		notificationsListAdapter = initNotificationsListAdapter(notificationsListRefreshContainer);
		notificationsListRefreshContainer.setAdapter(notificationsListAdapter);
		notificationsListRefreshContainer.getListView().setOnItemClickListener(rowClickListener(notificationsListRefreshContainer.getListView()));

		addModelListener(new ModelListener() {
			@Override
			public void onBadgesChanged() {
				refreshUI();
			}
			@Override
			public boolean onNotification(NotificationMeta pushNotification) {
				if (pushNotification.type == 201) {
					refreshUI();
				}
				return false;
			}
		});
		refreshUI();
	}

	@Override
	protected void refreshUIRun() {
		notificationsListAdapter.refreshMostRecent();
	}

	//---------------------------------
	//---------- List Adapter ---------
	//---------------------------------
	
	private AbstractFeedArrayAdapter<Object> initNotificationsListAdapter(@NonNull PullToRefreshListViewContainer refreshListViewContainer) {
		return new AbstractFeedArrayAdapter<Object>(controller.getMainActivity(), refreshListViewContainer) {
			
			// Android's adapter contract needs view types in 0 to `getViewTypeCount()` - 1, which
			// here is 0, 1 and 2.
			private static final int ITEM_TYPE_TITLE = 0;
			private static final int ITEM_TYPE_FRIEND_REQUEST = 1;
			private static final int ITEM_TYPE_USER_NOTIFICATION= 2;

			@Override
			public int getViewTypeCount() {
				return 3;
			}
			
			@Override
			public int getItemViewType(int position) {
				// Row kind is decided only by runtime class: any Pair is a section title, any
				// User a friend request, and everything else is cast to UserNotification in
				// createView.
				Object obj = getItem(position);
				if (obj instanceof Pair) {
					return ITEM_TYPE_TITLE;
				}
				else if (obj instanceof User) {
					return ITEM_TYPE_FRIEND_REQUEST;
				}
				else {
					return ITEM_TYPE_USER_NOTIFICATION;
				}
			}

			@Override
			protected int getListRefreshMostRecentItemCount() {
				return Integer.MAX_VALUE; // we always display all entries
			}
			
			@Override
			protected int getObjectId(Object checkObject) {
				return 0; // unused
			}
			
			@Override
			protected boolean isDuplicateObject(Object existingItem) {
				return false; // unused
			}

			@Override
			protected View getEmptyStateFooterView() {
				return AbstractFeedArrayAdapter.createFooterView(controller.getMainActivity(),
						R.drawable.ic_tabbar_notification_inactive, controller.getMainActivity().getString(R.string.you_dont_have_any_notifications_yet), null, null);
			}

			@Override
			protected void refreshQuery(final int start, final int end, Runnable preQueryUIRunnableAsync, Runnable postQueryUIRunnable) {
				final List<Object> res = new ArrayList<>();
				controller.getWebserviceAPISubController().getFriendRequestIncoming(1, FRIEND_REQUESTS_MAX_DISPLAY_COUNT, new GetRequestCallBack<ResourcesListResource<FriendRequest>>() {
					@Override
					protected void requestResult(ResourcesListResource<FriendRequest> result) {
						// Runs before the new rows are built, so a user still in the response
						// whose answer already finished loses the progress bar. The completed set
						// itself is left as it is.
						currentlyPendingFriendRequestQueries.removeAll(currentlyCompletedFriendRequestQueries);
						if (result == null) {
							// A failed response still completes the refresh, with the user
							// notifications alone (the empty-state footer when there are none).
							res.addAll(createAdapterContent(Collections.<FriendRequest>emptyList()));
							queryResult(start, end, preQueryUIRunnableAsync, postQueryUIRunnable, res);
						} else {
							List<FriendRequest> resultList = result.resourcesList;
							res.addAll(createAdapterContent(resultList));
							queryResult(start, end, preQueryUIRunnableAsync, postQueryUIRunnable, res);
						}
						
					}
				});
			}

			@Override
			protected View createView(int position, Object object, ViewGroup parent, View previousView) {
				final Object item = getItem(position);
				switch (getItemViewType(position)) {
					case ITEM_TYPE_TITLE:
						return getTitleRowView((Pair) item, previousView, parent);
					case ITEM_TYPE_FRIEND_REQUEST:
						return getFriendRequestRowView((User) item, previousView, parent).rootView;
					default:
						return getUserNotificationRowView((UserNotification) item, previousView, parent);
				}
			}

			private View getTitleRowView(Pair<String, Pair<Integer, ClickListener>> notificationCategory,
										 View previousView, ViewGroup parent) {
				ListElementViews.TitleViewHolder.TitleBuilder params = new ListElementViews.TitleViewHolder.TitleBuilder(controller.getMainActivity());
				params.setAllCaps(true);
				params.setTitle(notificationCategory.getFirst());

				Pair<Integer, ClickListener> buttonParams = notificationCategory.getSecond();
				if (buttonParams != null) {
					params.setActionAllCaps(true);
					params.setActionTextRes(buttonParams.getFirst());
					params.setActionListener(buttonParams.getSecond());
				}

				return ListElementViews.bindTitleDisplay(params, previousView, parent);
			}

			// The view holder may be recycled from `previousView`, so all three listeners are set
			// again on each bind and always target this row's user.
			private FriendRequestViewHolder getFriendRequestRowView(@NonNull final User _user, View previousView, ViewGroup parent) {
				final FriendRequestViewHolder viewHolder = FriendRequestViewHolder.getViewHolder(mainView, parent, previousView, _user);

				// Given to the answer call. On completion it moves to the UI thread, records the
				// id as completed and refreshes, which reloads the list.
				final Runnable onActionRunnable = new Runnable() {
					
					@Override
					public void run() {
						controller.getMainActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								currentlyCompletedFriendRequestQueries.add(_user.id);
								refreshUI();
							}
						});
						
					}
				};
				
				viewHolder.rootView.setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
					
					@Override
					public void onClickImpl(View v, ClickCallback notifyTaskOver) {
						OtherProfilePage.openOtherUserSubPage(mainView, _user.id);
						notifyTaskOver.complete();
					}
				});
				
				viewHolder.friendRequestAcceptButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ACCEPT) {
					
					@Override
					public void onClickImpl(View v, ClickCallback notifyTaskOver) {
						// The id is marked pending before `notifyDataSetChanged`, so the rebind
						// hides both buttons and shows the progress bar while the answer is sent.
						// The reject button below follows the same order.
						currentlyPendingFriendRequestQueries.add(_user.id);
						notificationsListAdapter.notifyDataSetChanged();
						FriendshipRequestButtonManager.putFriendRequestAnswer(controller, _user.id, true, onActionRunnable);
						notifyTaskOver.complete();
					}
				});
				
				viewHolder.friendRequestRejectButton.setOnClickListener(new ClickListener(AnalyticsEvent2.DECLINE) {
					
					@Override
					public void onClickImpl(View v, ClickCallback notifyTaskOver) {
						currentlyPendingFriendRequestQueries.add(_user.id);
						notificationsListAdapter.notifyDataSetChanged();
						FriendshipRequestButtonManager.putFriendRequestAnswer(controller, _user.id, false, onActionRunnable);
						notifyTaskOver.complete();
					}
				});
				
				// Recomputed on every bind from the pending set, because a recycled view keeps the
				// previous row's visibility.
				boolean updateInprogress = currentlyPendingFriendRequestQueries.contains(_user.id);
						
				viewHolder.friendRequestAcceptButton.setVisibility(updateInprogress? View.GONE: View.VISIBLE);
				viewHolder.friendRequestRejectButton.setVisibility(updateInprogress? View.GONE: View.VISIBLE);
				
				viewHolder.progressBar.setVisibility(updateInprogress? View.VISIBLE: View.GONE);
				
				return viewHolder;
			}
			
			private View getUserNotificationRowView(UserNotification userNotification, View previousView, ViewGroup parent) {
				final UserNotificationViewHolder viewHolder = UserNotificationViewHolder.getViewHolder(mainView, parent, previousView, userNotification);
				return viewHolder.rootView;
			}

			@Override
			protected boolean ollIsEnabled(int position) {
				return getItemViewType(position) != ITEM_TYPE_TITLE;
			}
		};
	}

	/**
	 * Built while `userNotificationTitle` is initialised, so the header's button always marks this
	 * controller's notifications as read.
	 */
	private ClickListener markAllAsReadClickListener() {
		return new ClickListener(AnalyticsEvent2.MARK_ALL_AS_READ) {
			@Override
			public void onClickImpl(View v, ClickCallback notifyTaskOver) {
				controller.getNotificationCenterManager().markAllNotificationsAsRead();
				notifyTaskOver.complete();
			}
		};
	}
	
	/**
	 * The notification is marked read before routing. Types in the notification-center set that
	 * are not 301, 302 or academic go through `handlePushMessage`. Every other type, including
	 * unknown ones, opens the details sub-page.
	 */
	public static void onItemClickImpl(@NonNull AppController controller, @NonNull UserNotification userNotification) {
		controller.getNotificationCenterManager().markNotificationAsRead(userNotification.id);

		final MainViewController mainView = controller.getMainView();
		int notificationType = userNotification.notification_type;
		if (notificationType != 301 && notificationType != 302 && !NotificationMeta.ACADEMIC_NOTIFICATION_TYPES.contains(notificationType)
				&& NotificationMeta.NOTIFICATION_CENTER_NOTIFICATION_TYPES.contains(notificationType)) {
			controller.handlePushMessage(new NotificationMeta(userNotification), false, true);
		}
		else {
			mainView.showPage(new NotificationDetailsSubPage(mainView, userNotification));
		}
	}
	
	private ItemClickHandler rowClickListener(final ListView _notificationsListView) {
		return new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parentView, View clickedView, int position, long id, ClickCallback notifyTaskOver) {
				// Headers and friend-request rows are skipped here; friend-request rows handle
				// taps through their own root-view listener.
				Object item = _notificationsListView.getItemAtPosition(position);
				if (!(item instanceof UserNotification)) {
					return;
				}
				UserNotification userNotification = (UserNotification) item;
				NotificationsPage.onItemClickImpl(controller, userNotification);
			}
		};
	}
	
	static class UserNotificationViewHolder extends AbstractREViewHolder<UserNotification> {

		private final AbstractWebImageView avatarImage1;
		private final AbstractWebImageView avatarImage2;
		private final View unreadMarkerView;
		private final TextView mainText;
		private final TextView timeText;

		public UserNotificationViewHolder(@NonNull MainViewController mainView, ViewGroup parent) {
			super(mainView, parent);
			
			avatarImage1 = (AbstractWebImageView) rootView.findViewById(R.id.component_user_notification_list_element_display_avatar_imageview_1);
			avatarImage2 = (AbstractWebImageView) rootView.findViewById(R.id.component_user_notification_list_element_display_avatar_imageview_2);
			unreadMarkerView = rootView.findViewById(R.id.component_user_notification_list_element_display_unread_marker);
			mainText = (TextView) rootView.findViewById(R.id.component_user_notification_list_element_display_main_text);
			timeText = (TextView) rootView.findViewById(R.id.component_user_notification_list_element_display_time_text);
		}
		
		static UserNotificationViewHolder getViewHolder(MainViewController mainView, ViewGroup parentView, View previousView, @NonNull UserNotification userNotification) {
			return getViewHolder(UserNotificationViewHolder.class, mainView, parentView, previousView, userNotification);
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.component_user_notification_list_element_display;
		}

		@Override
		public void setViewHolderContent(@Nullable UserNotification userNotification) {
			if (userNotification == null) {
				return;
			}
			
			// A `read_at_epoch` of -1 marks the notification unread. `INVISIBLE` rather than
			// `GONE` keeps the marker's space, so the row layout does not shift.
			if (userNotification.read_at_epoch == -1) {
				unreadMarkerView.setVisibility(View.VISIBLE);
			} else {
				unreadMarkerView.setVisibility(View.INVISIBLE);
			}
			
			// The first thumbnail goes into the first avatar, or the avatar is cleared. Clearing
			// matters because the holder is reused across rows.
			final List<String> imageThumbUrls = WallImage.getImagesThumbUrl(userNotification.image_list);
			if (imageThumbUrls.size() > 0) {
				avatarImage1.setBitmapUrl(imageThumbUrls.get(0));
			} else {
				avatarImage1.setBitmapUrl(null);
			}
			
			// With a second thumbnail, the second avatar shows and the marker's right margin is
			// 8dp. Otherwise the second avatar is hidden and cleared, and the margin is 16dp.
			ViewGroup.MarginLayoutParams markerImageLayoutParams = (ViewGroup.MarginLayoutParams) unreadMarkerView.getLayoutParams();
			if (imageThumbUrls.size() > 1) {
				avatarImage2.setVisibility(View.VISIBLE);
				avatarImage2.setBitmapUrl(imageThumbUrls.get(1));
				markerImageLayoutParams.rightMargin = (int) ViewUtils.dpToPx(controller.getMainActivity(), 8);
			} else {
				avatarImage2.setVisibility(View.GONE);
				avatarImage2.setBitmapUrl(null);
				markerImageLayoutParams.rightMargin = (int) ViewUtils.dpToPx(controller.getMainActivity(), 16);
			}
			unreadMarkerView.setLayoutParams(markerImageLayoutParams);
			
			mainText.setText(getUserNotificationText(controller.getMainActivity(), userNotification));
			
			// `content_updated_time_epoch` is read as Unix seconds and shown as a past-time
			// string.
			final RETimeFormatter.Timestamp notificationDate = RETimeFormatter.Timestamp.fromUnixSeconds(userNotification.content_updated_time_epoch);
			timeText.setText(RETimeFormatter.pastMessageTimeToString(controller.getMainActivity(), notificationDate));
		}
	}
	
	/**
	 * Binds only the avatar and username. The adapter sets the buttons' visibility and listeners
	 * on each bind.
	 */
	static class FriendRequestViewHolder extends AbstractREViewHolder<User> {

		final WebRoundImageView avatarImageView;
		final TextView userNameTextView;
		final REButton friendRequestAcceptButton;
		final REButton friendRequestRejectButton;
		
		final View progressBar;
		
		
		
		public FriendRequestViewHolder(@NonNull MainViewController mainView, ViewGroup parent) {
			super(mainView, parent);
			
			avatarImageView = (WebRoundImageView) rootView.findViewById(R.id.component_friend_request_list_element_display_avatar_imageview);
			userNameTextView = (TextView) rootView.findViewById(R.id.component_friend_request_list_element_display__user_name);
			friendRequestAcceptButton = (REButton) rootView.findViewById(R.id.component_friend_request_list_element_display__accept_button);
			friendRequestRejectButton = (REButton) rootView.findViewById(R.id.component_friend_request_list_element_display_reject_button);
			
			progressBar = rootView.findViewById(R.id.component_friend_request_list_element_display_request_progressbar);
		}
		
		static FriendRequestViewHolder getViewHolder(MainViewController mainView, ViewGroup parentView, View previousView, @NonNull User user) {
			return getViewHolder(FriendRequestViewHolder.class, mainView, parentView, previousView, user);
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.component_friend_request_list_element_display;
		}

		@Override
		public void setViewHolderContent(User user) {
			avatarImageView.setBitmapUrl(user.avatar_thumb_url);
			userNameTextView.setText(user.username);
		}
	}
}
