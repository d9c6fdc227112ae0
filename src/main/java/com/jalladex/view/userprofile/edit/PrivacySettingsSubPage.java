/*
 * Presents privacy options: blocked users, password change, a privacy-policy link and account
 * closure. It also has static helpers that tie a group's membership-visibility switch to the web
 * service. initComponents wires each option and refreshes the page on session and model changes.
 * Closing an account runs through a chain of dialogs, from startCloseAccount to
 * confirmCloseAccount to confirmAndCloseAccount, and ends in deleteAccount, which sends the
 * request inside a blocking progress task.
 */
package com.jalladex.view.userprofile.edit;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.model.listener.ModelListener;
import app.chat.AppController;
import app.imaging.ViewUtils;
import app.imaging.ViewUtils.DialogBuilder;
import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.userprofile.settings.BlockListSubPage;
import com.jalladex.view.page.userprofile.settings.ChangePasswordSubPage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.userprofile.edit.privacytoggles.Toggle;

public class PrivacySettingsSubPage extends SubPage {

	public PrivacySettingsSubPage(MainViewController mainView) {
		super(mainView);
	}

	/**
	 * Builds the click listener for a group's visibility switch; Toggle.create gets the switch,
	 * the group and a binding that reads and changes its state.
	 */
	public static ClickListener createPrivacyToggle(AppController controller, OnOffOptionView onOffOptionView, @NonNull final SocialGroup socialGroup) {
		return Toggle.create(controller, AnalyticsEvent2.GROUP_PRIVACY_TOGGLE, onOffOptionView, socialGroup, createPrivacyToggleCallback(controller, socialGroup));
	}

	/**
	 * getId and isChecked read from the group passed to them, while requestChange writes the
	 * server's answer back into the group captured here.
	 */
	private static Toggle.Binding<SocialGroup> createPrivacyToggleCallback(final AppController controller, final SocialGroup socialGroup) {
		return new Toggle.Binding<SocialGroup>() {

			@Override
			public int getId(@NonNull SocialGroup socialGroup) {
				return socialGroup.id;
			}

			@Override
			public boolean isChecked(@NonNull SocialGroup socialGroup) {
				return socialGroup.is_membership_visible;
			}

			@Override
			public void requestChange(int socialGroupID, boolean showMembership, final ResultCallback<SocialGroup> callback) {
				controller.getWebserviceAPISubController().updateGroupMembershipVisibility(socialGroupID, showMembership, new PutRequestCallBack<SocialGroup>() {

					@Override
					protected void requestResult(SocialGroup sge) {
						// Only a successful response updates the local flag. On failure the group
						// keeps its old value and the callback still runs, with null.
						if (sge != null)
							socialGroup.is_membership_visible = sge.is_membership_visible;
						callback.result(sge);
					}
				});
			}
		};
	}

	/**
	 * Sets the switch from the stored flag without sending any request.
	 */
	public static void bindPrivacyToggle(SocialGroup socialGroup, OnOffOptionView onOffOptionView) {
		onOffOptionView.setChecked(socialGroup.is_membership_visible);
	}

	// ---------------
	// Actions
	// ---------------

	private void openBlockedUsers() {
		parent.openPage(new BlockListSubPage(mainView));
	}

	private void startCloseAccount() {
		final User user = controller.getSessionManager().getCurrentUser();
		if (user == null) return;

		confirmCloseAccount(user);
	}

	/**
	 * A single input dialog asks for confirmation and a reason for closing.
	 */
	private void confirmCloseAccount(@NonNull final User user) {
		final DialogBuilder alert = new DialogBuilder(controller.getMainActivity());
		alert.setTitleRes(R.string.close_account);
		alert.setMessageRes(R.string.account_close_confirmation);
		alert.setInputHint(R.string.reason_for_closing);
		alert.setYesText(R.string.yes);
		alert.setCancelText(R.string.no);
		alert.setInputCallback(new ResultCallback<String>() {

			@Override
			public void result(@Nullable String reason) {
				// A null reason stops the flow here, so no request is made.
				if (reason == null) return;
				confirmAndCloseAccount(user, reason);
			}
		});
		ViewUtils.showDialogAsync(alert);
	}

	private void confirmAndCloseAccount(@NonNull final User user, final String reason) {
		// Accounts without a CC admin id are closed at once without cascade. The others get a
		// second dialog, and only its Yes closes with cascade set.
		if (!user.hasCCAdminId()) {
			deleteAccount(reason, false);
			return;
		}

		final DialogBuilder alert = new DialogBuilder(controller.getMainActivity());
		alert.setTitleRes(R.string.close_account);
		alert.setMessageRes(R.string.account_close_confirmation_cascade);
		alert.setYesText(R.string.yes);
		alert.setCancelText(R.string.no);
		alert.setYesRunnable(new Runnable() {

			@Override
			public void run() {
				deleteAccount(reason, true);
			}
		});
		ViewUtils.showDialogAsync(alert);
	}

	private void deleteAccount(final String reason, final boolean cascade) {
		final MainActivity activity = controller.getMainActivity();

		// On success the activity is reinitialized before the closed message is queued; on failure
		// a generic failure dialog is shown instead.
		final DeleteRequestCallBack callback = new DeleteRequestCallBack<User>() {

			@Override
			public void requestResult(boolean success) {
				DialogBuilder builder;
				if (success) {
					activity.reinitialize();
					builder = new DialogBuilder(activity);
					builder.setMessageRes(R.string.account_closed);
				} else {
					builder = new DialogBuilder(activity);
					builder.setTitleRes(R.string.generic_api_failure_title);
					builder.setMessageRes(R.string.generic_api_failure_message);
				}
				ViewUtils.showDialogAsync(builder);
			}
		};

		// The close request runs as a progress task under a please-wait dialog, not straight from
		// the dialog's callback.
		final AppController.Builder progressTask = new AppController.Builder();
		progressTask.setTitleRes(R.string.please_wait);
		progressTask.setMessageRes(R.string.closing_account);
		progressTask.setTask(new Runnable() {

			@Override
			public void run() {
				controller.getWebserviceAPISubController().closeAccount(reason, cascade, callback);
				// Blocks this progress task until the request finishes, so the progress dialog
				// stays up for the whole close. Only the answer is awaited: the callback restarts the
				// activity, which waits for this task to end.
				callback.waitAndGetResult();
			}
		});
		controller.postProgressTask(progressTask);
	}

	// ---------------
	// Override
	// ---------------

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.PRIVACY_SETTINGS;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_edit_privacy;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.privacy;
	}

	@Override
	public void initComponents(View rootView) {
		rootView.findViewById(R.id.subpage_user_profile_edit_privacy_blocked_users_option).setOnClickListener(new ClickListener(AnalyticsEvent2.BLOCKED_USERS_BUTTON) {

			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onProcessFinishedCallback) {
				openBlockedUsers();
				onProcessFinishedCallback.complete();
			}
		});

		final User user = controller.getSessionManager().getCurrentUser();
		// With no user, or when the server marks the password read-only, the whole change-password
		// row is hidden and no listener is attached.
		if (user == null || user.read_only_fields.contains("password"))
			rootView.findViewById(R.id.subpage_user_profile_edit_privacy_change_password_container).setVisibility(View.GONE);
		else
			rootView.findViewById(R.id.subpage_user_profile_edit_privacy_change_password_option).setOnClickListener(new ClickListener(AnalyticsEvent2.CHANGE_PASSWORD_BUTTON) {

				@Override
				public void onClickImpl(View v, @NonNull ClickCallback onProcessFinishedCallback) {
					// Opened through mainView.showPage, while blocked users open through
					// parent.openPage.
					mainView.showPage(new ChangePasswordSubPage(mainView));
					onProcessFinishedCallback.complete();
				}
			});


		rootView.findViewById(R.id.subpage_user_profile_edit_privacy_privacy_policy_option).setOnClickListener(new ClickListener(AnalyticsEvent2.PRIVACY_POLICY_BUTTON) {

			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onProcessFinishedCallback) {
				// The click is completed before the link opens. Any failure while reading the
				// school's client or opening the link is only printed, and with no client the tap
				// does nothing.
				onProcessFinishedCallback.complete();
				try {
					Client client = controller.getModel().getSchoolInfo().getClient();
					if (client != null) controller.openLinkNoCallback(client.privacy_policy_url);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});

		rootView.findViewById(R.id.subpage_user_profile_edit_privacy_close_account).setOnClickListener(new ClickListener(AnalyticsEvent2.CLOSE_ACCOUNT_BUTTON) {

			@Override
			public void onClickImpl(View v, @NonNull ClickCallback onProcessFinishedCallback) {
				startCloseAccount();
				onProcessFinishedCallback.complete();
			}
		});

		// Session state changes, session changes and model changes each trigger a refresh of the
		// page.
		addSessionManagerListener(new ConnectionListener2() {

			@Override
			public void onSessionStateChanged(boolean inProgress) {
				refreshUI();
			}

			@Override
			public void onSessionChanged() {
				refreshUI();
			}
		});

		addModelListener(new ModelListener() {

			@Override
			public void onModelChanged() {
				refreshUI();
			}
		});

		// First refresh, once all listeners are attached.
		refreshUI();
	}
}
