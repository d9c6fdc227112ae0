/*
 * Base type for the content shown inside an OtherProfilePage. It holds the app controller, the
 * main view and the parent page for subclasses to use. Subclasses supply the layout, component
 * setup, UI refresh, analytics context and title. actionContextButton does nothing by default and
 * never invokes its callback.
 */
package com.jalladex.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.view.View;

import com.jalladex.androidutils.view.listeners.ClickCallback;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.user.profile.OtherProfilePage;

public abstract class AbstractUserPageDisplay {
	
	final AppController controller;
	final MainViewController mainView;
	final OtherProfilePage parentPage;
	
	AbstractUserPageDisplay(AppController _controller, MainViewController _mainView, OtherProfilePage _parentPage) {
		controller = _controller;
		mainView = _mainView;
		parentPage = _parentPage;
	}
	
	public abstract int getLayoutID();
	
	public abstract void initComponents(View _contentView);
	
	public abstract void refreshUIRun();
	
	@NonNull
	public abstract AnalyticsContext getAnalyticsCurrentContext();
	
	public abstract int getTitleStringResId();
	
	public void actionContextButton(@NonNull User _otherUser, @NonNull ClickCallback _callback) {
		//No operation by default
	}
	
}
