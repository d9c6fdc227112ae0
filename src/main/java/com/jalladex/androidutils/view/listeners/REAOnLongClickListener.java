package com.jalladex.androidutils.view.listeners;

import android.view.View;

import com.jalladex.utils.app.controller.service.analytics.IAnalyticsAppAction;

public abstract class REAOnLongClickListener extends REAUIActionListener implements View.OnLongClickListener {

	public REAOnLongClickListener(IAnalyticsAppAction action) {
		super(action);
	}

	@Override
	public final boolean onLongClick(View v) {
		// The return value reports whether the long click was consumed.
		return onLongClickImpl(v, createCallback(v));
	}

	public abstract boolean onLongClickImpl(View v, REAUIActionListenerCallback callback);
}
