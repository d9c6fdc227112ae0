/*
 * Common base of the listeners. It holds the analytics action and an optional extra value, and
 * builds one ClickCallback from them for each event.
 */
package com.jalladex.androidutils.view.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;

abstract class UIActionListener {
	
	@NonNull final AnalyticsAction action;
	/**
	 * Not final: CheckedChangeListener overwrites it on each change, and each new callback copies
	 * the value current at that moment.
	 */
	@Nullable Integer extraInt;
	
	UIActionListener(@NonNull AnalyticsAction action) {
		this(action, null);
	}
	
	UIActionListener(@NonNull AnalyticsAction action, @Nullable Integer extraInt) {
		this.action = action;
		this.extraInt = extraInt;
	}
	
	final ClickCallback createCallback(View componentAddingListener) {
		return new ClickCallback(componentAddingListener, action, extraInt);
	}
}
