/*
 * Profile tab page that takes its layout, title, analytics context and keyboard behaviour from
 * fixed constants. On initComponents it wraps the inflated view in a ProfilePageView and redraws
 * it whenever the session, the model or the school info changes. It also marks
 * friend-request-accepted notifications as viewed and opens the user settings sub-page from the
 * settings button.
 */
package com.jalladex.view.pages.profile;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.NotificationHelper;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import app.core.model.listener.ModelListener;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.TabPage;
import com.jalladex.view.profile.ProfilePageView;
import com.jalladex.view.page.userprofile.settings.UserSettingsSubPage;

import java.util.List;

public final class ProfilePage extends TabPage {

	/**
	 * Assigned only in initComponents; every listener added there reads it, so it must be set
	 * before they are registered.
	 */
	private ProfilePageView profilePageDisplay;

	public ProfilePage(MainViewController _mainView) {
		super(_mainView);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.PROFILE;
	}

	@Override
	public int getLayoutID() {
		return R.layout.page_profile;
	}

	@Override
	protected int getSoftInputMode() {
		// Pan mode moves the window to keep the focused field visible instead of resizing the
		// layout.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.profile;
	}

	@Override
	protected void getViewedNotification(List<Pair<NotificationHelper.NotificationType, Integer>> viewedNotificationList) {
		viewedNotificationList.add(new Pair<NotificationHelper.NotificationType, Integer>(
				NotificationHelper.NotificationType.USER_FRIEND_REQUEST_ACCEPTED, -2));
	}

	@Override
	public void initComponents(View view) {

		profilePageDisplay = new ProfilePageView(mainView);
		// Binding the view first lets any later refreshUI call draw onto it.
		profilePageDisplay.attachView(view);

		addSessionManagerListener(new ConnectionListener2() {
			@Override
			public void onSessionChanged() {
				profilePageDisplay.refreshUI();
			}
		});

		addModelListener(new ModelListener() {
			@Override
			public void onModelChanged() {
				profilePageDisplay.refreshUI();
			}

			// The rows shown depend on the school's feature switches.
			@Override
			public void onSchoolInfoChanged() {
				profilePageDisplay.refreshUI();
			}

		});
	}

	@Override
	protected void actionSettingsButton(ClickCallback callback) {
		openPage(new UserSettingsSubPage(mainView));
		// Completed as soon as the sub-page is opened, without waiting for it to close.
		callback.complete();
	}

}
