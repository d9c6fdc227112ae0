package com.jalladex.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.view.View;

import com.jalladex.utils.app.controller.service.analytics.IAnalyticsAppAction;

public abstract class REAOnClickListener extends REAUIActionListener implements View.OnClickListener {
	
	public REAOnClickListener(@NonNull IAnalyticsAppAction action) {
		super(action, null);
	}
	
	public REAOnClickListener(@NonNull IAnalyticsAppAction action, int extraInt) {
		super(action, extraInt);
	}
	
	@Override
	public final void onClick(View v) {
		// Final: each click creates a callback bound to the clicked view, so subclasses implement
		// onClickImpl instead.
		onClickImpl(v, createCallback(v));
	}
	
	public abstract void onClickImpl(View v, REAUIActionListenerCallback callback);
	
}
