/*
 * Shows a chat with another user inside a profile page. The first UI refresh that finds the app
 * configuration, the current user and the other user builds a chat manager, registers it with the
 * parent page as a killable resource and delegates every refresh to it. Images picked with request
 * code 3 go to the existing manager, or are held and passed to its constructor.
 */
package com.jalladex.view.page.userprofile.userpage;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import app.chat.AppController;
import com.jalladex.controller.mainactivity.listeners.ActivityListener;
import com.jalladex.controller.mainactivity.listeners.PendingAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.user.profile.OtherProfilePage;

public class UserPageDisplayChat extends AbstractUserPageDisplay {

	/**
	 * Holds a picked image while no manager exists; it is read only when the manager is built.
	 */
	@Nullable private Bitmap initialImageToSend;

	/**
	 * Null until refreshUIRun has configuration and both users; after that the same instance
	 * serves every refresh.
	 */
	@Nullable private UserPageDisplayChatManager userPageDisplayChatManager;
	
	public UserPageDisplayChat(AppController controller, MainViewController mainView, OtherProfilePage parentPage) {
		super(controller, mainView, parentPage);
		
		initialImageToSend      = null;
		userPageDisplayChatManager = null;
	}

	@Override
	public void actionContextButton(final @NonNull User user, final @NonNull ClickCallback callback) {
		ViewUtils.hideKeyboard(controller.getMainActivity(), parentPage.getView());
		OtherProfilePage.openOtherUserSubPage(mainView, user.id);
	}

	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.OTHER_USER_CHAT;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_other_user_chat;
	}

	@Override
	public int getTitleStringResId() {
		return R.string.chat;
	}

	@Override
	public void initComponents(final View pageView) {
		
		parentPage.addActivityListener(new ActivityListener() {
			@Override
			public void onActivityResult(@NonNull PendingAction.ActivityResult info) {
				// picture type 3: image picked to be sent in the chat
				if (info.requestCode == 3) {
					synchronized (this) {
						// With no chat built yet, the bitmap is kept for the constructor; a second
						// pick before then replaces the first.
						if (userPageDisplayChatManager == null) {
							initialImageToSend = info.bitmap;
						}
						else {
							userPageDisplayChatManager.actionImageMessage(info.bitmap);
						}
					}
				}
			}
		});
	}

	@Override
	public void refreshUIRun() {
		if (userPageDisplayChatManager == null) {
			AppConfiguration appConfiguration = controller.getModel().getSchoolInfo().getAppConfiguration();
			// A missing prerequisite returns without building or refreshing, so a later refresh
			// tries again.
			if (appConfiguration == null) return;
			User currentUser = controller.getSessionManager().getCurrentUser();
			if (currentUser == null)      return;

			User otherUser = parentPage.otherUser;
			if (otherUser == null) return;
			
			parentPage.setTitleComponentText(otherUser.username);
			
			synchronized (this) {
				// Checked again inside the lock so that two refreshes passing the outer check
				// build and register only one manager.
				if (userPageDisplayChatManager == null) {
					userPageDisplayChatManager = new UserPageDisplayChatManager(controller, mainView, parentPage, appConfiguration, currentUser, otherUser, parentPage.getView(), initialImageToSend);
					parentPage.addKillableResource(userPageDisplayChatManager);
				}
			}
		}
		
		// Reached only when a manager exists, either from before or just built above.
		userPageDisplayChatManager.refreshUI();
	}
}
