package com.jalladex.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.view.View;

import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.view.MainView;

/**
 * Strategy for how OtherUserSubPage renders the other user; the page delegates layout, title,
 * analytics context and refresh to it.
 */
abstract class AbstractUserPageDisplay {
	
	final REController controller;
	final MainView mainView;
	final OtherUserSubPage parentPage;
	
	AbstractUserPageDisplay(REController _controller, MainView _mainView, OtherUserSubPage _parentPage) {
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
	
	/**
	 * Called only once the other user has loaded; subclasses override to act on the context
	 * button.
	 */
	void actionContextButton(@NonNull User _otherUser, @NonNull ClickCallback _callback) {
		//No operation by default
	}
	
}
