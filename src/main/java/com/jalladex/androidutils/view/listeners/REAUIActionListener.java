package com.jalladex.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Shared base: stores the action and an optional extra int, and makes a callback bound to a view.
 * Subclasses may change extraInt before createCallback.
 */
abstract class REAUIActionListener {
	
	@NonNull final IAnalyticsAppAction action;
	@Nullable Integer extraInt;
	
	REAUIActionListener(@NonNull IAnalyticsAppAction action) {
		this(action, null);
	}
	
	REAUIActionListener(@NonNull IAnalyticsAppAction action, @Nullable Integer extraInt) {
		this.action = action;
		this.extraInt = extraInt;
	}
	
	final REAUIActionListenerCallback createCallback(View componentAddingListener) {
		// The callback copies extraInt now, so later changes do not affect it.
		return new REAUIActionListenerCallback(componentAddingListener, action, extraInt);
	}
}
