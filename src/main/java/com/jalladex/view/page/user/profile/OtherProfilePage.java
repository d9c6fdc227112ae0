/*
 * Shows another user's page either as a profile or as a chat, choosing the display once at
 * construction and forwarding layout, title, analytics, context-button and refresh work to it.
 * Pages are opened through the static openers, which drop bad ids, turn the signed-in user's own
 * id into a confirmation dialog, and open nothing when chat is disabled. Each refresh waits until
 * both the signed-in user and the app configuration are known. It then fetches the other user,
 * stores it and lets the display redraw on the UI thread.
 */
package com.jalladex.view.page.user.profile;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import app.chat.AppController;
import com.jalladex.controller.service.NotificationHelper;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.notification.NotificationMeta;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.pages.profile.ProfilePage;
import com.jalladex.view.page.userprofile.userpage.AbstractUserPageDisplay;
import com.jalladex.view.page.userprofile.userpage.OtherUserProfileSubPage;
import com.jalladex.view.page.userprofile.userpage.UserPageDisplayChat;

import java.util.List;

public final class OtherProfilePage extends SubPage {
		
	/**
	 * Identifies the page: the user shown and the view mode, which is compared only against
	 * VIEW_MODE_CHAT.
	 */
	public static class PageParams {
		public final int otherUserId;
		final int viewMode;
		
		PageParams(int _otherUserId, int _viewMode) {
			otherUserId = _otherUserId;
			viewMode = _viewMode;
		}
		
	}
	
	private static final int VIEW_MODE_PROFILE = 0;
	public static final int VIEW_MODE_CHAT = 1;
	
	private final AbstractUserPageDisplay userPageDisplay;
	private final PageParams pageParams;
	
	/**
	 * These hold the last non-null values refreshUIRun saw, so a later refresh that reads null
	 * from the session or model still proceeds.
	 */
	private @Nullable AppConfiguration appConfiguration = null;
	private @Nullable User currentUser = null;
	/**
	 * Set once the fetch succeeds; context-button and avatar actions do nothing while it is null.
	 */
	@Nullable public User otherUser = null;
	
	private OtherProfilePage(MainViewController _mainView, int _otherUserId, int _viewMode) {
		this(_mainView, new PageParams(_otherUserId, _viewMode));
	}
	
	private OtherProfilePage(MainViewController _mainView, PageParams _pageParams) {
		super(_mainView);
		pageParams = _pageParams;
		
		// Any mode other than VIEW_MODE_CHAT gets the profile display, and the choice never
		// changes for this page.
		userPageDisplay = _pageParams.viewMode == VIEW_MODE_CHAT ? new UserPageDisplayChat(controller, mainView, this) : new OtherUserProfileSubPage(controller, mainView, this);
	}
	
	
	public static void openOtherUserSubPage(MainViewController _mainView, int _otherUserId) {
		openOtherUserSubPage(_mainView, _otherUserId, VIEW_MODE_PROFILE);
	}
	
	public static void openOtherUserSubPage(final MainViewController _mainView, int _otherUserId, int _viewMode) {
		AppController controller = _mainView.getController();
		User currentUser = controller.getSessionManager().getCurrentUser();
		// A non-positive id or no signed-in user opens nothing.
		if (_otherUserId <= 0 || currentUser == null) {
			return;
		}
		
		// On yes, the dialog shows the user's own ProfilePage instead of an instance of this page.
		if (currentUser.id == _otherUserId) {//currentUser profile is open like other user
			ViewUtils.DialogBuilder openUserDialogParams = 
				new ViewUtils.DialogBuilder(controller.getMainActivity())
				.setMessageRes(com.jalladex.R.string.open_own_profile_confirmation)	
				.setYesText(com.jalladex.R.string.yes)
				.setNoText(com.jalladex.R.string.no)
				.setYesRunnable(new Runnable() {
					@Override
					public void run() {
						_mainView.showPage(new ProfilePage(_mainView));
					}
				});
			ViewUtils.showDialogAsync(openUserDialogParams);
		} else {
			// When chat is disabled for the school, nothing is shown in either mode.
			if (controller.getModel().getSchoolInfo().isChatEnabled())
				_mainView.showPage(new OtherProfilePage(_mainView, _otherUserId, _viewMode));
		}
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return userPageDisplay.getAnalyticsCurrentContext();
	}
	
	@Override
	public int getLayoutID() {
		return userPageDisplay.getLayoutID();
	}
	
	@Override
	protected int getTitleStringResId() {
		return userPageDisplay.getTitleStringResId();
	}
	
	@Override
	protected void actionContextButton(@NonNull ClickCallback _callback) {
		if (otherUser == null)
			return;
		userPageDisplay.actionContextButton(otherUser, _callback);
		
	}
	
	@Override
	protected void actionAvatarButton(ClickCallback _callback) {
		actionContextButton(_callback);
	}
	
	@Override
	public void initComponents(View _contentView) {
		setMoreButtonVisible(false);
		userPageDisplay.initComponents(_contentView);
		
		// Session and school info changes both refresh, since refreshUIRun depends on the current
		// user and the app configuration.
		addSessionManagerListener(new ConnectionListener2() {
			@Override
			public void onSessionChanged() {
				refreshUI();
			}
		});
		
		addModelListener(new ModelListener() {
			@Override
			public void onSchoolInfoChanged() {
				refreshUI();
			}
			
			@Override
			public boolean onNotification(NotificationMeta _pushNotification) {
				// Only notifications of type 201 or 211 whose entity id equals this page's user
				// trigger a refresh. Comparing through Integer.equals keeps a null entityId from
				// matching.
				if ((_pushNotification.type == 201 || _pushNotification.type == 211) &&
					Integer.valueOf(getUserId()).equals(_pushNotification.entityId)) {
					refreshUI();
				}
				return false;
			}
		});
		
		refreshUI();
	}
	
	public int getUserId() {
		return getPageParams().otherUserId;
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		User currentUser = controller.getSessionManager().getCurrentUser();
		if (currentUser != null)
			this.currentUser = currentUser;
		
		AppConfiguration appConfiguration = controller.getModel().getSchoolInfo().getAppConfiguration();
		if (appConfiguration != null)
			this.appConfiguration = appConfiguration;
		
		// Until both are known no fetch is made; a later session or school info change triggers
		// the next attempt.
		if (this.currentUser == null || this.appConfiguration == null)
			return;

		controller.getWebserviceAPISubController().getUserFromId(getPageParams().otherUserId, new GetRequestCallBack<User>() {
			
			@Override
			public void requestResult(User otherUser) {
				// A failed lookup closes the page instead of showing an empty user.
				if (otherUser == null) {
					closeSubPage();
					return;
				}
				
				OtherProfilePage.this.otherUser = otherUser;
				
				setMoreButtonVisible(true);
				setWaitViewVisible(false);
				
				// The display redraw touches views, so it is posted to the UI thread.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						userPageDisplay.refreshUIRun();
					}
				});
			}
		});
	}
	
	@Override
	protected void getViewedNotification(List<Pair<NotificationHelper.NotificationType, Integer>> _viewedNotificationsList) {
		// Reports new chat message notifications keyed by this user's id as viewed.
		_viewedNotificationsList.add(new Pair<NotificationHelper.NotificationType, Integer>(NotificationHelper.NotificationType.NEW_CHAT_MESSAGE, getPageParams().otherUserId));
	}
	
	
	public PageParams getPageParams() {
		return pageParams;
	}
	
	@Override
	public String getPageUniqueID() {
		// Appends the user id and mode digits to the base id, so each user and mode gets its own
		// page id; user 42 in chat mode gives the suffix "421".
		return super.getPageUniqueID() + getPageParams().otherUserId + getPageParams().viewMode;
	}
	
}
