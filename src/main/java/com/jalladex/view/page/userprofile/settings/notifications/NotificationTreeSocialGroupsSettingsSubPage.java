/*
 * Lets the user turn group feed notifications on or off, with a root switch for the account-wide
 * setting and one child switch per eligible social group. initComponents reads the current user,
 * sets the root switch from group_wall_notify, and then attaches a listener built by
 * NotificationSettingsSubPage that also refreshes the children's visibility once it finishes. The
 * child list is built from the model's social groups, and it is rebuilt from scratch each time the
 * model reports a change. If no user is signed in, the subpage closes before any state is touched.
 */
package com.jalladex.view.page.userprofile.settings.notifications;

import android.support.annotation.NonNull;
import android.view.View;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.userprofile.settings.TreeSettingsSubPage;

import java.util.List;

/**
 * Settings subpage for group feed notifications: a root switch bound to the user's
 * group_wall_notify flag, with one child switch per eligible social group.
 */
public class NotificationTreeSocialGroupsSettingsSubPage extends TreeSettingsSubPage {
	
	NotificationTreeSocialGroupsSettingsSubPage(MainViewController _mainView) {
		super(_mainView);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SOCIAL_GROUPS_NOTIFICATION_SETTINGS;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.groups_feed_notifications;
	}
	
	@Override
	public void initComponents(View _contentView) {
		super.initComponents(_contentView);
		
		User currentUser = controller.getSessionManager().getCurrentUser();
		if (currentUser == null) {
			closeSubPage();
			return;
		}
		
		// The listener is detached before the stored flag is written, so this programmatic
		// setChecked is not treated as a change made by the user.
		rootOnOffSettingsView.setOnCheckedChangeListener(null);
		rootOnOffSettingsView.setChecked(currentUser.group_wall_notify);
		
		CheckedChangeListener onGlobalCheckListener = NotificationSettingsSubPage.createOnCheckedChangedListener(controller, rootOnOffSettingsView,
				AnalyticsEvent2.NOTIFICATION_SETTINGS_SOCIAL_GROUPS_ROOT_CHECK, currentUser, NotificationSettingsSubPage.UserNotificationPreferenceType.GROUPS_WALL, 
				new Runnable() {
			public void run() {
				// The completion runnable is posted through runOnUiThread, so
				// adjustTreeChildrenVisibility touches views on the Android UI thread whichever
				// thread invokes the runnable.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					public void run() {
						adjustTreeChildrenVisibility();
					}
				});
			}
		});
		
		rootOnOffSettingsView.setOnCheckedChangeListener(onGlobalCheckListener);
		// The stored value was set with the listener detached, so the children follow it here.
		adjustTreeChildrenVisibility();
		
		// Each model change rebuilds the whole child list, so groups that are added or removed
		// show up without reopening the subpage.
		addModelListener(new ModelListener() {
			@Override
			public void onModelChanged() {
				updateSocialGroupsList();
			}
		});
		
		updateSocialGroupsList();
	}
	
	private void updateSocialGroupsList() {
		// The group list is read inside the posted runnable, so each rebuild uses the model as it
		// stands when the UI thread runs it, not when the rebuild was requested.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updateSocialGroupsListRun(controller.getModel().getUserContent().getSocialGroups());
			}
		});
	}
	
	private void updateSocialGroupsListRun(List<SocialGroup> _userSocialGroupsList) {
		// Old rows are cleared first, so repeated rebuilds do not leave duplicate switches behind.
		settingsChildrenContainer.removeAllViews();
		
		for (SocialGroup socialGroup : _userSocialGroupsList) {
			// Only groups that pass the type check for TYPE_STORE_CLUB or TYPE_CALENDAR and whose
			// wall is not disabled get a switch.
			if (SocialGroup.SocialGroupType.isSocialGroupOfType(socialGroup, SocialGroup.SocialGroupType.TYPE_STORE_CLUB, SocialGroup.SocialGroupType.TYPE_CALENDAR) && !SocialGroup.isWallDisabled(socialGroup)) {
				OnOffOptionView onOffView = NotificationSettingsSubPage.addNotificationSettingView(controller, settingsChildrenContainer, socialGroup.name);
				NotificationSettingsSubPage.initSocialGroupSettingView(socialGroup, onOffView);
				// The listener is attached after initSocialGroupSettingView has set the initial
				// state, so that setup is not reported as a user change.
				onOffView.setOnCheckedChangeListener(NotificationSettingsSubPage.createOnCheckedChangedListener(controller, onOffView, socialGroup));
			}
		}
	}
	
	/**
	 * The base tree logic gets false here, and initComponents then overrides it with the user's
	 * real flag.
	 */
	@Override
	protected boolean isInitiallyGlobalChecked() {
		//will be set in initComponents method
		return false;
	}
	
	@Override
	protected void onGlobalChecked(boolean _isChecked) {
		//will be done in initComponents method
	}

}
