/*
 * Loads the social group by id from the user content on each refresh. On the UI thread it then
 * either closes the page, when the group is no longer found, or binds the visibility and
 * notification switches to that group. The leave button sends a membership request with the wait
 * view shown, and socialGroupRequestOnGoing blocks repeat taps until the callback arrives. A
 * failed request triggers a refresh. Any model change also refreshes, so the page follows the
 * stored group state.
 */
package com.jalladex.view.page.wall;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.userprofile.edit.PrivacySettingsSubPage;
import com.jalladex.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;

/** Settings of a social group: visibility, notifications and leaving the group */
public class SocialGroupSettingsSubPage extends SubPage {
	
	private View groupOptionsContainer;
	private OnOffOptionView groupVisibilitySwitch;
	private OnOffOptionView groupNotificationsSwitch;
	
	private SocialGroup associatedSocialGroup = null;
	/**
	 * Set from the leave tap until the webservice callback. While it is set, new taps are ignored
	 * and refreshUIRun keeps the wait view up instead of rebinding the switches.
	 */
	private boolean socialGroupRequestOnGoing = false;
	
	private final Integer associatedSocialGroupId;
	
	public SocialGroupSettingsSubPage(final MainViewController mainView, final Integer associatedSocialGroupId) {
		super(mainView);
		
		this.associatedSocialGroupId = associatedSocialGroupId;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_social_group_settings;
	}

	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SOCIAL_GROUP_SETTINGS;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.settings;
	}

	@Override
	protected void initComponents(final View topContainer) {
		groupOptionsContainer = topContainer.findViewById(R.id.subpage_social_group_settings_options_container);
		
		groupVisibilitySwitch = (OnOffOptionView) topContainer.findViewById(R.id.component_group_settings_ui_visibility_switch);
		groupNotificationsSwitch = (OnOffOptionView) topContainer.findViewById(R.id.component_group_settings_ui_notifications_switch);
		
		final View leaveButton = topContainer.findViewById(R.id.component_group_settings_ui_leave_button);
		leaveButton.setOnClickListener(new ClickListener(AnalyticsEvent2.LEAVE_GROUP) {
			@Override
			public void onClickImpl(final View v, final ClickCallback actionPerformedCallback) {
				// There is nothing to leave until a refresh has found the group.
				if (associatedSocialGroup == null) {
					return;
				}
				
				if (socialGroupRequestOnGoing) {
					return;
				}
				
				setWaitViewVisible(true);
				socialGroupRequestOnGoing = true;
				
				controller.getWebserviceAPISubController().actionSetSocialGroupMembership(associatedSocialGroup.id, false, new ResultCallback<Boolean>() {
					@Override
					public void result(final @Nullable Boolean isSuccess) {
						socialGroupRequestOnGoing = false;
						// A null or false result counts as failure. The flag is already cleared by
						// then, so refreshUI rebinds the switches and hides the wait view. On
						// success, no refresh is started here.
						if (!Boolean.TRUE.equals(isSuccess)) {
							refreshUI();
						}
					}
				});
				
				// Completion is reported right after the request is sent, before its result
				// arrives.
				actionPerformedCallback.complete();
			}
		});
		
		addModelListener(new ModelListener() {
			@Override
			public void onModelChanged() {
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(final Runnable onRefreshUIDone) {
		associatedSocialGroup = controller.getModel().getUserContent().getSocialGroupById(associatedSocialGroupId);
		
		// The binding is posted through the task executor and then back onto the UI thread.
		// onRefreshUIDone is therefore called without waiting for refreshUIRun.
		controller.runOnTaskExecutor(new Runnable() {
			@Override
			public void run() {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun();
					}
				});
			}
		});
		
		onRefreshUIDone.run();
	}
	
	
	@Override
	protected void refreshUIRun() {
		// If the last lookup found no group, the page closes instead of showing options.
		if (shouldClosePageOnRefreshRun()) {
			closeSubPage();
			return;
		}
		
		if (socialGroupRequestOnGoing) {
			setWaitViewVisible(true);
			return;
		}
		
		if (associatedSocialGroup == null) {
			groupOptionsContainer.setVisibility(View.GONE);
			
		} else {
			groupOptionsContainer.setVisibility(View.VISIBLE);
			
			groupVisibilitySwitch.setOnCheckedChangeListener(null); // we temporary disable listener (changing values programmatically can trigger listener otherwise)
			PrivacySettingsSubPage.bindPrivacyToggle(associatedSocialGroup, groupVisibilitySwitch);
			// The visibility switch gets a click listener, while the notifications switch gets a
			// checked-change listener; each is attached only after the switch value has been set.
			groupVisibilitySwitch.setOnClickListener(PrivacySettingsSubPage.createPrivacyToggle(controller, groupVisibilitySwitch, associatedSocialGroup));
			
			groupNotificationsSwitch.setOnCheckedChangeListener(null); // we temporary disable listener (changing values programmatically can trigger listener otherwise)
			NotificationSettingsSubPage.initSocialGroupSettingView(associatedSocialGroup, groupNotificationsSwitch);
			groupNotificationsSwitch.setOnCheckedChangeListener(NotificationSettingsSubPage.createOnCheckedChangedListener(controller, groupNotificationsSwitch, associatedSocialGroup));
		}
		
		setWaitViewVisible(false);
	}
	
	
	/**
	 * Returns true exactly when the last lookup in refreshUIImpl found no group.
	 */
	private boolean shouldClosePageOnRefreshRun() {
		return associatedSocialGroup == null;
	}

}
