/*
 * Turns each view click into an onClickImpl call with a fresh ClickCallback. onClick is final, so
 * no subclass can skip building the callback.
 */
package com.jalladex.androidutils.view.listeners;

import androidx.annotation.NonNull;
import android.view.View;

import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;

public abstract class ClickListener extends UIActionListener implements View.OnClickListener {
	
	public ClickListener(@NonNull AnalyticsAction action) {
		super(action, null);
	}
	
	/**
	 * The int is boxed and used as the default extra of every event this listener sends.
	 */
	public ClickListener(@NonNull AnalyticsAction action, int extraInt) {
		super(action, extraInt);
	}
	
	@Override
	public final void onClick(View v) {
		onClickImpl(v, createCallback(v));
	}
	
	public abstract void onClickImpl(View v, ClickCallback callback);
	
}
