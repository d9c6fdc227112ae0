/*
 * Passes a long click to the subclass with a ClickCallback for the view. The subclass's return
 * value decides whether the press is consumed.
 */
package com.jalladex.androidutils.view.listeners;

import android.view.View;

import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;

public abstract class LongClickListener extends UIActionListener implements View.OnLongClickListener {

	public LongClickListener(AnalyticsAction action) {
		super(action);
	}

	@Override
	public final boolean onLongClick(View v) {
		return onLongClickImpl(v, createCallback(v));
	}

	public abstract boolean onLongClickImpl(View v, ClickCallback callback);
}
