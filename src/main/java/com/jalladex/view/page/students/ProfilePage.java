package com.jalladex.view.page.students;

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
import com.jalladex.view.MainView;
import com.jalladex.view.PageFactory;
import com.jalladex.view.page.AbstractRootPage;
import com.jalladex.view.page.userprofile.settings.UserSettingsSubPage;

import java.util.List;

import org.json.JSONObject;

public final class ProfilePage extends AbstractRootPage {

	/**
	 * Carries no fields of its own; the JSON constructor lets the page be rebuilt through
	 * PageFactory.
	 */
	private static class PageParams extends PageFactory.AbstractPageParams<ProfilePage> {

		PageParams() {
			super();
		}

		PageParams(JSONObject json) {
			super(json);
		}
	}

	public static final PageFactory.AbstractPageBuilder<ProfilePage> BUILDER = new PageFactory.AbstractPageBuilder<ProfilePage>() {

		@Override
		public ProfilePage buildPage(MainView mainView, PageFactory.AbstractPageParams<ProfilePage> params) {
			// The cast holds only for params made by buildPageParams or the page's own
			// constructors.
			return new ProfilePage(mainView, (ProfilePage.PageParams) params);
		}

		@Override
		public PageFactory.AbstractPageParams<ProfilePage> buildPageParams(JSONObject json) {
			return new PageParams(json);
		}
	};

	private ProfilePageDisplay profilePageDisplay;

	public ProfilePage(MainView _mainView) {
		this(_mainView, new PageParams());
	}

	public ProfilePage(MainView _mainView, PageParams _pageParams) {
		super(_mainView, _pageParams);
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
		// The window pans for the soft keyboard instead of resizing the layout.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.profile;
	}

	@Override
	protected void getViewedNotification(List<Pair<NotificationHelper.NotificationType, Integer>> viewedNotificationList) {
		// Marks friend-request-accepted notifications as viewed when this page is seen, with -2 as
		// the value paired with the tag.
		viewedNotificationList.add(new Pair<NotificationHelper.NotificationType, Integer>(
				NotificationHelper.NotificationType.USER_FRIEND_REQUEST_ACCEPTED, -2));
	}

	@Override
	public void initComponents(View view) {

		// The display must exist before the listeners below run, since each of them calls its
		// refreshUI.
		profilePageDisplay = new ProfilePageDisplay(mainView);
		profilePageDisplay.initComponents(view);

		// User, school and group-list changes can all change what the profile shows, so each
		// triggers a full redraw.
		addSessionManagerListener(new ConnectionListener2() {
			@Override
			public void onSessionChanged() {
				profilePageDisplay.refreshUI();
			}
		});

		addModelListener(new ModelListener() {
			@Override
			public void schoolChanged() {
				profilePageDisplay.refreshUI();
			}

			@Override
			public void socialGroupsListChanged() {
				profilePageDisplay.refreshUI();
			}

		});
	}

	@Override
	protected void actionSettingsButton(ClickCallback callback) {
		openPage(new UserSettingsSubPage(mainView));
		callback.complete();
	}

}
