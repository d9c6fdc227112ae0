package com.jalladex.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.NotificationHelper;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.pushnotification.PushNotification;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.PageFactory;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.page.students.ProfilePage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page showing another user, in profile or chat mode; mode is fixed at construction.
 */
public final class OtherUserSubPage extends AbstractSubPage {
		
	public static final PageFactory.AbstractPageBuilder<OtherUserSubPage> BUILDER = new PageFactory.AbstractPageBuilder<OtherUserSubPage>() {
		@Override
		public OtherUserSubPage buildPage(MainView _mainView, PageFactory.AbstractPageParams<OtherUserSubPage> _abstractPageParams) {
			return new OtherUserSubPage(_mainView, (PageParams) _abstractPageParams);
		}

		@Override
		public PageFactory.AbstractPageParams<OtherUserSubPage> buildPageParams(JSONObject _jsonObject) throws JSONException {
			return new PageParams(_jsonObject);
		}
	};
	
	
	public static class PageParams extends PageFactory.AbstractPageParams<OtherUserSubPage> {
		public final int otherUserId;
		final int viewMode;
		
		PageParams(int _otherUserId, int _viewMode) {
			otherUserId = _otherUserId;
			viewMode = _viewMode;
		}
		
		/**
		 * Restores params from saved JSON; both keys must be present or JSONException is thrown.
		 */
		PageParams(JSONObject _jsonObject) throws JSONException {
			super(_jsonObject);
			otherUserId = _jsonObject.getInt("otherUserId");
			viewMode = _jsonObject.getInt("viewMode");
		}
		
		
	}
	
	private static final int VIEW_MODE_PROFILE = 0;
	public static final int VIEW_MODE_CHAT = 1;
	
	private final AbstractUserPageDisplay userPageDisplay;
	
	private @Nullable AppConfiguration appConfiguration = null;
	private @Nullable User currentUser = null;
	@Nullable User otherUser = null;
	
	private OtherUserSubPage(MainView _mainView, int _otherUserId, int _viewMode) {
		this(_mainView, new PageParams(_otherUserId, _viewMode));
	}
	
	private OtherUserSubPage(MainView _mainView, PageParams _pageParams) {
		super(_mainView, _pageParams);
		
		// Any mode other than chat falls back to the profile display.
		userPageDisplay = _pageParams.viewMode == VIEW_MODE_CHAT ? new UserPageDisplayChat(controller, mainView, this) : new UserPageDisplayProfile(controller, mainView, this);
	}
	
	
	public static void openOtherUserSubPage(MainView _mainView, int _otherUserId) {
		openOtherUserSubPage(_mainView, _otherUserId, VIEW_MODE_PROFILE);
	}
	
	public static void openOtherUserSubPage(final MainView _mainView, int _otherUserId, int _viewMode) {
		REController controller = _mainView.getController();
		User currentUser = controller.getSessionManager().getCurrentUser();
		// Ids of 0 or below, or no signed-in user, open nothing.
		if (_otherUserId <= 0 || currentUser == null) {
			return;
		}
		
		// Opening one's own id asks for confirmation, then opens the own profile page instead.
		if (currentUser.id == _otherUserId) {//currentUser profile is open like other user
			ViewUtils.DialogBuilder openUserDialogParams = 
				new ViewUtils.DialogBuilder(controller.getMainActivity())
				.setMessageRes(com.jalladex.R.string.open_own_profile_confirmation)	
				.setYesText(com.jalladex.R.string.yes)
				.setNoText(com.jalladex.R.string.no)
				.setYesRunnable(new Runnable() {
					@Override
					public void run() {
						_mainView.openPage(new ProfilePage(_mainView));
					}
				});
			ViewUtils.showDialogAsync(openUserDialogParams);
		} else {
			// For other users the page opens only when the school has chat enabled, even in
			// profile mode.
			if (controller.getModel().getSchoolInfo().isChatEnabled())
				_mainView.openPage(new OtherUserSubPage(_mainView, _otherUserId, _viewMode));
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
		// The context button does nothing until the other user has loaded.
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
		// Hidden until the other user loads in refreshUIRun.
		setContextButtonVisible(false);
		userPageDisplay.initComponents(_contentView);
		
		addSessionManagerListener(new ConnectionListener2() {
			@Override
			public void onSessionChanged() {
				refreshUI();
			}
		});
		
		addModelListener(new ModelListener() {
			@Override
			public void appConfigurationChanged() {
				refreshUI();
			}
			
			@Override
			public boolean onPushNotificationIntercepted(PushNotification _pushNotification) {
				// Refreshes on push types 201 and 211 concerning this user; returning false leaves
				// the notification for other listeners.
				if ((_pushNotification.type == 201 || _pushNotification.type == 211) &&
					Integer.valueOf(getOtherUserId()).equals(_pushNotification.user_id)) {
					refreshUI();
				}
				return false;
			}
		});
		
		refreshUI();
	}
	
	public int getOtherUserId() {
		return getPageParams().otherUserId;
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		User currentUser = controller.getSessionManager().getCurrentUser();
		// Keeps the last non-null user and configuration so a transient null does not discard
		// loaded state.
		if (currentUser != null)
			this.currentUser = currentUser;
		
		AppConfiguration appConfiguration = controller.getModel().getSchoolInfo().getAppConfiguration();
		if (appConfiguration != null)
			this.appConfiguration = appConfiguration;
		
		// Fetching waits until both values exist; the listeners above retry when they change.
		if (this.currentUser == null || this.appConfiguration == null)
			return;

		controller.getWebserviceAPISubController().getUserFromId(getPageParams().otherUserId, new GetRequestCallBack<User>() {
			
			@Override
			public void requestResult(User otherUser) {
				// A failed lookup closes the page.
				if (otherUser == null) {
					closeSubPage();
					return;
				}
				
				OtherUserSubPage.this.otherUser = otherUser;
				
				setContextButtonVisible(true);
				setWaitViewVisible(false);
				
				// The display refresh touches views, so it runs on the UI thread.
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
		// Marks chat-message notifications from this user as viewed while the page is open.
		_viewedNotificationsList.add(new Pair<NotificationHelper.NotificationType, Integer>(NotificationHelper.NotificationType.NEW_CHAT_MESSAGE, getPageParams().otherUserId));
	}
	
	
	@Override
	public PageParams getPageParams() {
		return (PageParams) super.getPageParams();
	}
	
	@Override
	public String getPageUniqueID() {
		// Includes user id and mode so profile and chat pages for the same user stay distinct.
		return super.getPageUniqueID() + getPageParams().otherUserId + getPageParams().viewMode;
	}
	
}
