/*
 * Shows the current user's notification toggles and provides shared helpers that other settings
 * pages reuse to bind a toggle to a server-side flag. Each toggle gets a listener from the generic
 * createOnCheckedChangedListener. That listener disables the view and sends a PUT through an
 * OnOffSettingPutRequester. When the reply arrives it switches to the UI thread, sets the toggle
 * from the returned object (or from the local object if the reply is null), re-enables the view
 * and runs any completion runnables. Each requester copies the returned flag back into the User,
 * SocialGroup or SocialPostCategory it captured, so later reads of that object match the server.
 * The app-wide toggle's completion runnable shows or hides the container of the other app
 * notification settings.
 */
package com.jalladex.view.page.userprofile.settings.notifications;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

public class NotificationSettingsSubPage extends SubPage {

	/**
	 * Shown only while the app-wide toggle is checked; adjustCheckboxesVisibility keeps the two in
	 * step.
	 */
	private View appNotificationsContainer;

	private OnOffOptionView appWideNotificationsOnOffOptionView;
	private OnOffOptionView chatNotificationsOnOffOptionView;
	/**
	 * Enabled only while the session manager reports no current-user modification in progress.
	 */
	private OnOffOptionView emailNotificationsOnOffOptionView;

	/**
	 * Navigation buttons to the feed sub-pages; refreshUIRun hides both when there is no current
	 * user.
	 */
	private View campusFeedNotificationsButton;
	private View groupsFeedNotificationsButton;


	public NotificationSettingsSubPage(MainViewController mainView) {
		super(mainView);
	}

	/**
	 * Appends two children to the container: the toggle, full width with 16dp left padding, and
	 * then a 1dp full-width separator. The caller must set the checked state and the listener on
	 * the returned view.
	 */
	public static OnOffOptionView addNotificationSettingView(AppController controller, ViewGroup container, @NonNull String text) {
		OnOffOptionView onOffOptionView = new OnOffOptionView(controller.getMainActivity());
		onOffOptionView.setText(text);

		onOffOptionView.setPadding((int) ViewUtils.dpToPx(controller.getMainActivity(), 16), 0, 0, 0);
		container.addView(onOffOptionView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		container.addView(ViewUtils.getLayoutInflater(controller.getMainActivity()).inflate(R.layout.component_simple_line_separator_full_1_dp, container, false), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)ViewUtils.dpToPx(controller.getMainActivity(), 1)));

		return onOffOptionView;
	}

	/**
	 * Posts to the UI thread so it can be called from a session or request callback. It reads the
	 * toggle itself, which after a reply already holds the server value.
	 */
	private void adjustCheckboxesVisibility() {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				appNotificationsContainer.setVisibility(appWideNotificationsOnOffOptionView.isChecked() ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * For the current user's own flags: builds a User requester for notifType and passes the
	 * runnables through, to run after every reply.
	 */
	static CheckedChangeListener createOnCheckedChangedListener(final @NonNull AppController controller, final @NonNull OnOffOptionView onOffSettingView, @NonNull AnalyticsEvent2 appAction, final @NonNull User currentUser, final @NonNull UserNotificationPreferenceType notifType, final @NonNull Runnable... onWebServiceActionCompletedRunnable) {
		return createOnCheckedChangedListener(controller, appAction, onOffSettingView, currentUser, createRequester(controller, currentUser, notifType), onWebServiceActionCompletedRunnable);
	}

	/**
	 * Social group variant; no completion runnables are passed, so nothing runs after the reply
	 * except restoring the toggle.
	 */
	public static CheckedChangeListener createOnCheckedChangedListener(AppController controller, OnOffOptionView onOffSettingView, @NonNull SocialGroup group) {
		return createOnCheckedChangedListener(controller, AnalyticsEvent2.NOTIFICATION_SETTINGS_SOCIAL_GROUP_SUBSCRIBE_CHECK, onOffSettingView, group, createRequester(controller, group));
	}

	static CheckedChangeListener createOnCheckedChangedListener(AppController controller, OnOffOptionView onOffSettingView, @NonNull SocialPostCategory socialPostCategory) {
		return createOnCheckedChangedListener(controller, AnalyticsEvent2.NOTIFICATION_SETTINGS_CAMPUS_FEED_CHANNEL_SUBSCRIBE_CHECK, onOffSettingView, socialPostCategory, createRequester(controller, socialPostCategory));
	}

	/**
	 * Sends the group's receive-notifications flag. A non-null result is copied into the captured
	 * group. A null result leaves the group unchanged but is still forwarded, so the listener
	 * restores the old local flag.
	 */
	private static OnOffSettingPutRequester createRequester(final AppController _controller, final SocialGroup _socialGroup) {
		return new OnOffSettingPutRequester<SocialGroup>() {

			@Override
			public void executeRequest(int id, boolean value, final ResultCallback<SocialGroup> _callback) {

				_controller.getWebserviceAPISubController().putSocialGroupReceiveNotifications(id, value, new PutRequestCallBack<SocialGroup>() {

					@Override
					protected void requestResult(SocialGroup result) {
						if (result != null) {
							_socialGroup.receive_notification = result.receive_notification;
						}

						_callback.result(result);
					}

				});
			}

			@Override
			public int getId(@NonNull SocialGroup obj) { return obj.id; }

			@Override
			public boolean isChecked(@NonNull SocialGroup obj) {
				return obj.receive_notification;
			}
		};
	}

	/**
	 * Same pattern as the group requester, but for a campus feed post category and its own
	 * endpoint.
	 */
	private static OnOffSettingPutRequester createRequester(final AppController _controller, final SocialPostCategory _socialPostCategory) {
		return new OnOffSettingPutRequester<SocialPostCategory>() {

			@Override
			public void executeRequest(int id, boolean value, final ResultCallback<SocialPostCategory> _callback) {

				_controller.getWebserviceAPISubController().putSocialPostCategoryReceiveNotifications(id, value, new PutRequestCallBack<SocialPostCategory>() {
					@Override
					protected void requestResult(SocialPostCategory result) {
						if (result != null) {
							_socialPostCategory.receive_notification = result.receive_notification;
						}

						_callback.result(result);
					}
				});
			}

			@Override
			public int getId(@NonNull SocialPostCategory obj) { return obj.id; }

			@Override
			public boolean isChecked(@NonNull SocialPostCategory obj) {
				return obj.receive_notification;
			}
		};
	}

	/**
	 * Builds the shared listener, which holds one in-flight guard per instance. While doingRequest
	 * is set, further toggles are ignored until the reply has been applied.
	 */
	public static <T> CheckedChangeListener createOnCheckedChangedListener(final @NonNull AppController _controller, final AnalyticsEvent2 appAction, final @NonNull OnOffOptionView _onOffSettingView, final @NonNull T _notifObj, final @NonNull OnOffSettingPutRequester<T> _requester, final @NonNull Runnable... _onWebServiceActionCompletedRunnable) {
		return new CheckedChangeListener(appAction) {

			private boolean doingRequest = false;

			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, final boolean isChecked, final ClickCallback callback) {
				// Ignore changes while a request is still pending
				if(doingRequest) { return; }

				doingRequest = true;

				// Disabled until the reply is applied, so the user cannot queue a second change on
				// this toggle.
				_onOffSettingView.setEnabled(false);
				// The User requester ignores this id, because its endpoints act on the current
				// user.
				_requester.executeRequest(_requester.getId(_notifObj), isChecked, new ResultCallback<T>() {
					@Override
					public void result(@Nullable final T _result) {
						_controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A null result means no server object came back, so the toggle
								// reverts to the local flag, which requesters update only on
								// success. Example: chat goes from off to on, the reply is null,
								// currentUser.chat_notify is still false, and the toggle is set
								// back to off.
								_onOffSettingView.setChecked(_result == null ? _requester.isChecked(_notifObj) : _requester.isChecked(_result));

								// Cleared only after setChecked, so if setChecked notifies this
								// listener, the guard is still set and restoring the value starts
								// no new request.
								doingRequest = false;
								_onOffSettingView.setEnabled(true);

								// Runs after every reply, successful or not, and always on the UI
								// thread.
								for (Runnable runnable : _onWebServiceActionCompletedRunnable) {
									runnable.run();
								}
							}
						});
					}
				});

				// Completes the click callback at once with 1 for checked and 0 for unchecked,
				// without waiting for the request, so it carries the requested value rather than
				// the outcome.
				callback.completeWithExtra(isChecked ? 1 : 0);
			}
		};
	}

	/**
	 * Selects which User flag a User requester reads and writes, and which endpoint it calls.
	 */
	public enum UserNotificationPreferenceType {
		GLOBAL,
		CAMPUS_WALL,
		GROUPS_WALL,
		CHAT,
		ANNOUNCEMENTS,
		SOCIAL_EMAILS,
	}

	/**
	 * One requester handles a single flag type. Only that field of _currentUser is overwritten
	 * from the reply; the other preference fields keep their local values.
	 */
	private static OnOffSettingPutRequester<User> createRequester(final AppController _controller, final User _currentUser, final UserNotificationPreferenceType _notificationType) {
		return new OnOffSettingPutRequester<User>() {

			@Override
			public void executeRequest(int userId, boolean isChecked, final ResultCallback<User> _callback) {
				PutRequestCallBack<User> requestCallback = new PutRequestCallBack<User>() {

					@Override
					protected void requestResult(@Nullable User result) {
						if (result != null) {
							if (_notificationType == UserNotificationPreferenceType.GLOBAL) {
								_currentUser.global_notify = result.global_notify;

							} else if (_notificationType == UserNotificationPreferenceType.CAMPUS_WALL) {
								_currentUser.campus_wall_notify = result.campus_wall_notify;

							} else if (_notificationType == UserNotificationPreferenceType.GROUPS_WALL) {
								_currentUser.group_wall_notify = result.group_wall_notify;

							} else if (_notificationType == UserNotificationPreferenceType.CHAT) {
								_currentUser.chat_notify = result.chat_notify;

							} else if (_notificationType == UserNotificationPreferenceType.ANNOUNCEMENTS) {
								_currentUser.announcement_notify = result.announcement_notify;

							} else if (_notificationType == UserNotificationPreferenceType.SOCIAL_EMAILS) {
								_currentUser.receive_app_social_emails = result.receive_app_social_emails;
							}
						}

						_callback.result(result);
					}
				};

				// Picks the endpoint for the type. Each endpoint receives only the boolean, not
				// userId.
				if (_notificationType == UserNotificationPreferenceType.GLOBAL) {
					_controller.getWebserviceAPISubController().putCurrentUserNotifPrefGlobal(isChecked, requestCallback);

				} else if (_notificationType == UserNotificationPreferenceType.CAMPUS_WALL) {
					_controller.getWebserviceAPISubController().putCurrentUserNotifPrefCampusWall(isChecked, requestCallback);

				} else if (_notificationType == UserNotificationPreferenceType.GROUPS_WALL) {
					_controller.getWebserviceAPISubController().putCurrentUserNotifPrefGroupWall(isChecked, requestCallback);

				} else if (_notificationType == UserNotificationPreferenceType.CHAT) {
					_controller.getWebserviceAPISubController().putCurrentUserNotifPrefChat(isChecked, requestCallback);

				} else if (_notificationType == UserNotificationPreferenceType.ANNOUNCEMENTS) {
					_controller.getWebserviceAPISubController().putCurrentUserNotifPrefAnnouncements(isChecked, requestCallback);

				} else if (_notificationType == UserNotificationPreferenceType.SOCIAL_EMAILS) {
					_controller.getWebserviceAPISubController().putCurrentUserReceiveSocialEmails(isChecked, requestCallback);
				}
			}

			@Override
			public int getId(@NonNull User obj) { return obj.id; }

			@Override
			public boolean isChecked(@NonNull User obj) {
				if (_notificationType == UserNotificationPreferenceType.GLOBAL) {
					return obj.global_notify;

				} else if (_notificationType == UserNotificationPreferenceType.CAMPUS_WALL) {
					return obj.campus_wall_notify;

				} else if (_notificationType == UserNotificationPreferenceType.GROUPS_WALL) {
					return obj.group_wall_notify;

				} else if (_notificationType == UserNotificationPreferenceType.CHAT) {
					return obj.chat_notify;

				} else if (_notificationType == UserNotificationPreferenceType.ANNOUNCEMENTS) {
					return obj.announcement_notify;

				} else if (_notificationType == UserNotificationPreferenceType.SOCIAL_EMAILS) {
					return obj.receive_app_social_emails;
				}

				// Reached only when the type is null, since each of the six constants has a branch
				// above.
				return false;
			}

		};
	}

	/**
	 * Contract used by the generic listener. executeRequest must invoke the callback once: if it
	 * never does, the toggle stays disabled and the guard stays set. getId and isChecked read from
	 * a local or returned object.
	 */
	public static abstract class OnOffSettingPutRequester<T> {
		public abstract void executeRequest(int id, boolean value, ResultCallback<T> _callback);
		public abstract int getId(@NonNull T obj);
		public abstract boolean isChecked(@NonNull T obj);



	}

	/**
	 * Sets only the checked state and attaches no listener.
	 */
	public static void initSocialGroupSettingView(SocialGroup socialGroup, OnOffOptionView onOffSettingView) {
		onOffSettingView.setChecked(socialGroup.receive_notification);
	}

	/**
	 * Posted to the UI thread because it is also called from the session listener. The email
	 * toggle is locked while a current-user modification is in progress.
	 */
	private void setEmailNotifWaitViewVisibleAccordingToIfModifyingUser() {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				emailNotificationsOnOffOptionView.setEnabled(! controller.getSessionManager().isCurrentUserModificationOnGoing());
			}
		});
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.notifications;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_notification_settings;
	}

	@Override
	public void initComponents(View containerView) {
		appWideNotificationsOnOffOptionView = (OnOffOptionView) containerView.findViewById(R.id.subpage_user_profile_notification_settings_app_wide_notifications_onoffsettingsview);
		appNotificationsContainer = containerView.findViewById(R.id.subpage_user_profile_notification_settings_app_notifications_container);
		View advancedNotifSettingsBtn = containerView.findViewById(R.id.subpage_user_profile_notification_advanced_settings);
		campusFeedNotificationsButton = containerView.findViewById(R.id.subpage_user_profile_notification_settings_campus_feed_notifications_button);
		groupsFeedNotificationsButton = containerView.findViewById(R.id.subpage_user_profile_notification_settings_groups_feed_notifications_button);
		chatNotificationsOnOffOptionView = (OnOffOptionView) containerView.findViewById(R.id.subpage_user_profile_notification_settings_chat_notifications_onoffsettingsview);
		OnOffOptionView campusAnnouncementsOnOffOptionView = (OnOffOptionView) containerView.findViewById(R.id.subpage_user_profile_notification_settings_campus_announcements_notifications_onoffsettingsview);
		emailNotificationsOnOffOptionView = (OnOffOptionView) containerView.findViewById(R.id.subpage_user_profile_notification_settings_email_notifications_onoffsettingsview);


		// Re-evaluates the email toggle on each session state change; the call below applies the
		// initial state.
		addSessionManagerListener(new ConnectionListener2() {
			@Override
			public void onSessionStateChanged(boolean isOnGoing) {
				setEmailNotifWaitViewVisibleAccordingToIfModifyingUser();
			}
		});

		setEmailNotifWaitViewVisibleAccordingToIfModifyingUser();

		campusFeedNotificationsButton.setOnClickListener(new ClickListener(AnalyticsEvent2.CAMPUS_FEED_NOTIFICATION_SETTINGS) {

			@Override
			public void onClickImpl(View view, ClickCallback listenerCallback) {
				openPage(new NotificationTreeCampusFeedSettingsSubPage(mainView));

				listenerCallback.complete();
			}

		});

		groupsFeedNotificationsButton.setOnClickListener(new ClickListener(AnalyticsEvent2.GROUP_FEED_NOTIFICATION_SETTINGS) {

			@Override
			public void onClickImpl(View view, ClickCallback listenerCallback) {
				openPage(new NotificationTreeSocialGroupsSettingsSubPage(mainView));
				listenerCallback.complete();
			}

		});

		advancedNotifSettingsBtn.setOnClickListener(new ClickListener(AnalyticsEvent2.NOTIFICATIONS_ADVANCED_SETTINGS) {

			@Override
			public void onClickImpl(View view, ClickCallback listenerCallback) {
				openPage(new NotificationAdvancedSettingsSubPage(mainView));
				listenerCallback.complete();
			}

		});
		
		// With no current user, the method returns after wiring the navigation buttons, leaving
		// the toggles without listeners; viewAdded then closes the page.
		User currentUser = controller.getSessionManager().getCurrentUser();
		if (currentUser == null) { return; }

		// The stored value is set before the listener is attached, so loading it cannot send a
		// request.
		chatNotificationsOnOffOptionView.setChecked(currentUser.chat_notify);
		chatNotificationsOnOffOptionView.setOnCheckedChangeListener(createOnCheckedChangedListener(controller, chatNotificationsOnOffOptionView, AnalyticsEvent2.NOTIFICATION_SETTINGS_CHAT_CHECK, currentUser, UserNotificationPreferenceType.CHAT));

		campusAnnouncementsOnOffOptionView.setChecked(currentUser.announcement_notify);
		campusAnnouncementsOnOffOptionView.setOnCheckedChangeListener(createOnCheckedChangedListener(controller, campusAnnouncementsOnOffOptionView, AnalyticsEvent2.NOTIFICATION_SETTINGS_ANNOUNCEMENT_CHECK, currentUser, UserNotificationPreferenceType.ANNOUNCEMENTS));

		emailNotificationsOnOffOptionView.setChecked(currentUser.receive_app_social_emails);
		emailNotificationsOnOffOptionView.setOnCheckedChangeListener(createOnCheckedChangedListener(controller, emailNotificationsOnOffOptionView, AnalyticsEvent2.NOTIFICATION_SETTINGS_EMAIL_CHECK, currentUser, UserNotificationPreferenceType.SOCIAL_EMAILS));

		appWideNotificationsOnOffOptionView.setChecked(currentUser.global_notify);
		// The completion runnable re-applies the container's visibility after every reply, using
		// the toggle's restored state.
		appWideNotificationsOnOffOptionView.setOnCheckedChangeListener(createOnCheckedChangedListener(controller, appWideNotificationsOnOffOptionView, AnalyticsEvent2.NOTIFICATION_SETTINGS_APP_WIDE_CHECK, currentUser, UserNotificationPreferenceType.GLOBAL, new Runnable() {
			@Override
			public void run() {
				adjustCheckboxesVisibility();
			}
		}));

		// Applies the initial visibility from the stored global flag.
		adjustCheckboxesVisibility();
	}

	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();

		// Skips while the user is being modified, leaving visibility unchanged until a later
		// refresh.
		if (controller.getSessionManager().isCurrentUserModificationOnGoing()) { return; }

		// With no user, hides the email and chat toggles and both feed buttons.
		if (controller.getSessionManager().getCurrentUser() == null) {
			emailNotificationsOnOffOptionView.setVisibility(View.GONE);
			chatNotificationsOnOffOptionView.setVisibility(View.GONE);
			campusFeedNotificationsButton.setVisibility(View.GONE);
			groupsFeedNotificationsButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();

		// Closes the page when no user is signed in; otherwise it refreshes so the visibility
		// rules apply.
		if (controller.getSessionManager().getCurrentUser() == null) {
			closeSubPage();
		} else {
			refreshUI();
		}
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.NOTIFICATIONS_SETTINGS;
	}

}
