/*
 * Builds the privacy settings sub-page. Its rows open the block list, the change-password page,
 * the privacy policy URL and a close-account confirmation flow, and a toggle sets whether the
 * current user's group memberships are visible. refreshUIRun redraws that toggle whenever the
 * session's current user, its modification status or the social group list changes. The
 * refreshingUI flag, shared by refreshUIRun and the toggle listener, keeps those programmatic
 * redraws from being sent as PUT requests. The static helpers at the end build per-group
 * visibility toggles through NotificationSettingsSubPage's on/off listener factory, with a
 * requester that issues the group PUT and copies the returned flag into the local SocialGroup.
 */
package com.jalladex.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;

import com.jalladex.R;
import com.jalladex.REAppConstants;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.view.listeners.REAOnCheckListener;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.controller.REController;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.controller.service.session.listener.RESessionManagerAdapter;
import com.jalladex.model.listener.REModelAdapter;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.Callback;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;

public class PrivacySettingsSubPage extends AbstractSubPage {
	
	/**
	 * Toggle for the current user's membership visibility; refreshUIRun enables it only when a
	 * current user exists and no modification of that user is in progress.
	 */
	private OnOffOptionView groupsOnOffOptionView;
	
	/**
	 * True only while refreshUIRun runs, so the toggle listener can tell check changes made by
	 * setChecked there from changes made by the user.
	 */
	private boolean refreshingUI = false;
	
	PrivacySettingsSubPage(MainView mainView) { 
		super(mainView);
	}
	
	@Override
	public @NonNull AppContext getAnalyticsCurrentContext() {
		return AppContext.PRIVACY_SETTINGS;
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
	public void initComponents(View v) {
		groupsOnOffOptionView = (OnOffOptionView) v.findViewById(R.id.subpage_user_profile_edit_privacy_groups_onoffoptionview);
		
		v.findViewById(R.id.subpage_user_profile_edit_privacy_blocked_users_option).setOnClickListener(new REAOnClickListener(AppAction.BLOCKED_USERS_BUTTON) {
			@Override
			public void onClickImpl(View view, REAUIActionListenerCallback listenerCallback) {
				actionClickBlockListOption();
				listenerCallback.onUIActionCompleted();
			}
		});
		
		User user = controller.getSessionManager().getCurrentUser();
		
		// The password row is hidden when there is no current user or when the user's
		// read_only_fields includes "password"; otherwise it gets a click listener that opens
		// ChangePasswordSubPage.
		if (user == null || user.read_only_fields.contains("password")) {
			v.findViewById(R.id.subpage_user_profile_edit_privacy_change_password_container).setVisibility(View.GONE);
		} else {
			v.findViewById(R.id.subpage_user_profile_edit_privacy_change_password_option).setOnClickListener(new REAOnClickListener(AppAction.CHANGE_PASSWORD_BUTTON) {
				@Override
				public void onClickImpl(View view, REAUIActionListenerCallback listenerCallback) {
					mainView.openPage(new ChangePasswordSubPage(mainView));
					listenerCallback.onUIActionCompleted();
				}
			});
		}
		
		v.findViewById(R.id.subpage_user_profile_edit_privacy_privacy_policy_option).setOnClickListener(new REAOnClickListener(AppAction.PRIVACY_POLICY_BUTTON) {
			@Override
			public void onClickImpl(View view, REAUIActionListenerCallback listenerCallback) {
				// The action is reported complete before the URL is opened, and any Throwable from
				// looking up or opening the URL is only printed, so a failure never leaves the
				// action pending.
				listenerCallback.onUIActionCompleted();
				try {
					controller.openUrlWithSystemDefault(REAppConstants.getPrivacyPolicyURL(controller.getMainActivity()));
				} catch (Throwable e) { e.printStackTrace(); }
			}
		});
		
		v.findViewById(R.id.subpage_user_profile_edit_privacy_close_account).setOnClickListener(new REAOnClickListener(AppAction.CLOSE_ACCOUNT_BUTTON) {
			@Override
			public void onClickImpl(View view, REAUIActionListenerCallback listenerCallback) {
				actionClickCloseAccountOption();
				listenerCallback.onUIActionCompleted();
			}
		});
		
		// Each of these events re-runs refreshUI, so the toggle follows the session's current user
		// and its pending-modification state.
		addSessionManagerListener(new RESessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				refreshUI();
			}
			
			@Override
			public void currentUserModificationOnGoing(boolean newStatus) {
				refreshUI();
			}
		});
		
		addModelListener(new REModelAdapter() {
			@Override
			public void socialGroupsListChanged() {
				refreshUI();
			}
		});
		
		// The first refresh runs before the check listener is attached, so the initial setChecked
		// cannot fire a visibility request.
		refreshUI();
		
		groupsOnOffOptionView.setOnCheckedChangeListener(new REAOnCheckListener(AppAction.PRIVACY_GROUPS_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, REAUIActionListenerCallback listenerCallback) {
				if (refreshingUI) return;//discard change, most likely a refreshUI changed the control state.
				
				// Disabled at once to block repeated toggles; the refreshUI below enables it again
				// only if the session reports no current-user modification in progress.
				groupsOnOffOptionView.setEnabled(false);
				
				// The checked state is sent as an int: checked gives 1, unchecked gives 0.
				controller.getWebserviceAPISubController().putCurrentUserMemberShipVisibility(isChecked ? 1 : 0);
				
				listenerCallback.onUIActionCompleted();
				
				refreshUI();
			}
		});
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		// The flag must be set before setChecked below, because setChecked fires the toggle
		// listener, which returns early while the flag is true.
		refreshingUI = true;
		
		User user = controller.getSessionManager().getCurrentUser();
		// With no user or a pending modification, the toggle is only disabled; its checked state
		// is left as it was.
		if (user == null || controller.getSessionManager().isCurrentUserModificationOnGoing()) {
			groupsOnOffOptionView.setEnabled(false);
		} else {
			// A null is_membership_visible is shown as checked, so only an explicit false unchecks
			// the toggle.
			groupsOnOffOptionView.setChecked(user.is_membership_visible == null || user.is_membership_visible);
			groupsOnOffOptionView.setEnabled(true);
			setWaitViewVisible(false);
		}
		
		refreshingUI = false;
	}
	
	private void actionClickBlockListOption() {
		parent.openPage(new BlockListSubPage(mainView));
	}
	
	private void actionClickCloseAccountOption() {
		final MainActivity activity = controller.getMainActivity();
		
		AndroidUtils.REDialogParams params = new AndroidUtils.REDialogParams(activity);
		params.setTitle(R.string.close_account);
		params.setMessage(R.string.account_close_confirmation);
		params.setInputTextHint(R.string.reason_for_closing);
		params.setYesOptionText(R.string.yes); 
		params.setCancelOptionText(R.string.no);
		params.setOutputTextCallback(new Callback<String>() {
			@Override
			public void result(final @Nullable String reason) {
				// A null reason ends the flow with no request; any non-null text, even an empty
				// one, goes on to delete the account.
				if (reason == null) return;
				
				// On success the user is logged out and then told the account is closed; on
				// failure nothing is shown.
				final DeleteRequestCallBack<User> deleteRequestCallBack = new DeleteRequestCallBack<User>() {
					@Override
					public void requestResult(boolean attemptSucceed) {
						if (attemptSucceed) {
							activity.actionLogout();
							AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(activity).setMessage(R.string.account_closed));
						}
					}
				};
				
				controller.runTaskInBackgroundWithWaitDialog(
						new REController.BGTaskParams().setTitleTextResId(R.string.please_wait).setMessageTextResId(R.string.closing_account).setTaskRunnable(
								new Runnable() {
									@Override
									public void run() {
										controller.getWebserviceAPISubController().deleteCurrentUserAccount(reason, deleteRequestCallBack);
										// Blocks the background runnable until the delete callback
										// has fired, so the wait dialog stays up for the whole
										// request rather than closing as soon as it is sent.
										deleteRequestCallBack.waitForRequestCompletion();
									}
								}
						)
				);
			}
		});
		AndroidUtils.showREDialog(params);
	}
	
	//GROUPS
	
	public static REAOnCheckListener createOnCheckedChangedListener(REController controller, OnOffOptionView onOffOptionView, @NonNull SocialGroup socialGroup) {
		// Returns the shared on/off listener, bound to this group and to the GROUP_PRIVACY_TOGGLE
		// analytics action, with the group visibility requester.
		return NotificationSettingsSubPage.createOnCheckedChangedListener(controller, AppAction.GROUP_PRIVACY_TOGGLE, onOffOptionView, socialGroup, createRequester(controller, socialGroup));
	}
	
	private static NotificationSettingsSubPage.OnOffSettingPutRequester<SocialGroup> createRequester(final REController controller, final SocialGroup socialGroup) {
		return new NotificationSettingsSubPage.OnOffSettingPutRequester<SocialGroup>() {
			@Override
			public void executeRequest(int elementID, boolean elementSettingValue, final Callback<SocialGroup> callback) {
				controller.getWebserviceAPISubController().putSocialGroupMembershipVisibility(elementID, elementSettingValue,
						new PutRequestCallBack<SocialGroup>() {
							@Override
							protected void requestResult(SocialGroup resource) {
								// The local group is updated only when the server returns a
								// resource; the callback is still called with null so the caller
								// can handle the failure.
								if (resource != null) {
									socialGroup.is_membership_visible = resource.is_membership_visible;
								}
								callback.result(resource);
							}
						}
				);
			}
			
			@Override
			public int getId(@NonNull SocialGroup resource) {
				return resource.id;
			}
			
			@Override
			public boolean isChecked(@NonNull SocialGroup resource) {
				return resource.is_membership_visible;
			}
		};
	}
	
	/**
	 * Shows the group's current visibility flag on its toggle without going through any listener
	 * logic.
	 */
	public static void initSocialGroupSettingView(SocialGroup group, OnOffOptionView mSocialGroupView) {
		mSocialGroupView.setChecked(group.is_membership_visible);
	}
	
}
