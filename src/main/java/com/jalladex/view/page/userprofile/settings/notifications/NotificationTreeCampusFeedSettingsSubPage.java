/*
 * Shows the campus feed notification tree. Its root toggle is bound to the current user's
 * campus_wall_notify through the shared listener, and it has one child toggle per social post
 * category from the model. The children are rebuilt whenever the post categories change, and their
 * visibility follows the root after each reply.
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
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.userprofile.settings.TreeSettingsSubPage;

import java.util.List;

public class NotificationTreeCampusFeedSettingsSubPage extends TreeSettingsSubPage {
	
	public NotificationTreeCampusFeedSettingsSubPage(MainViewController mainView) {
		super(mainView);
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.campus_feed_notifications;
	}
	
	@Override
	public void initComponents(View containerView) {
		super.initComponents(containerView);

		User currentUser = controller.getSessionManager().getCurrentUser();
		// With no current user, the page closes before any listener is attached.
		if (currentUser == null) {
			closeSubPage();
			return;
		}

		// The listener is detached first, so setting the stored value triggers none.
		rootOnOffSettingsView.setOnCheckedChangeListener(null);
		rootOnOffSettingsView.setChecked(currentUser.campus_wall_notify);

		// After every reply, successful or not, the children's visibility is re-applied from the
		// root toggle's restored state.
		CheckedChangeListener onCheckListener = NotificationSettingsSubPage.createOnCheckedChangedListener(controller, rootOnOffSettingsView, AnalyticsEvent2.NOTIFICATION_SETTINGS_CAMPUS_FEED_CHECK, currentUser, NotificationSettingsSubPage.UserNotificationPreferenceType.CAMPUS_WALL, new Runnable() {
			@Override
			public void run() {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adjustTreeChildrenVisibility();
					}
				});
			}
		});
		rootOnOffSettingsView.setOnCheckedChangeListener(onCheckListener);
		// The stored value was set with the listener detached, so the children follow it here.
		adjustTreeChildrenVisibility();

		// Rebuilds the child list whenever the model reports changed post categories; the call
		// below builds it the first time.
		addModelListener(new ModelListener() {
			@Override
			public void onPostCategoriesChanged() {
				updateCampusFeedCategoryList();
			}
		});

		updateCampusFeedCategoryList();
	}

	@Override
	protected void onGlobalChecked(boolean isValueChecked) {}

	@Override
	protected boolean isInitiallyGlobalChecked() {
		return false;
	}

	private void updateCampusFeedCategoryList() {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateCampusFeedCategoryListRun(controller.getModel().getSchoolInfo().getSocialPostCategories());
			}
		});
	}

	/**
	 * Clears every child, including separators, and then adds a toggle and a separator per
	 * category, each with its own listener and in-flight guard. An empty list leaves the container
	 * empty.
	 */
	private void updateCampusFeedCategoryListRun(@NonNull List<SocialPostCategory> campusFeedPostCategories) {
		settingsChildrenContainer.removeAllViews();

		for (SocialPostCategory socialPostCategory : campusFeedPostCategories) {
			OnOffOptionView onOffSettingView = NotificationSettingsSubPage.addNotificationSettingView(controller, settingsChildrenContainer, socialPostCategory.name);
			onOffSettingView.setChecked(socialPostCategory.receive_notification);
			onOffSettingView.setOnCheckedChangeListener(NotificationSettingsSubPage.createOnCheckedChangedListener(controller, onOffSettingView, socialPostCategory));
		}
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_FEED_NOTIFICATION_SETTINGS;
	}
	
}
