/*
 * Passes a compound button's checked change to the subclass, along with a ClickCallback that
 * reports the action to analytics.
 */
package com.jalladex.androidutils.view.listeners;

import android.widget.CompoundButton;

import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;

public abstract class CheckedChangeListener extends UIActionListener implements CompoundButton.OnCheckedChangeListener {
	
	public CheckedChangeListener(AnalyticsAction action) {
		super(action);
	}
	
	public CheckedChangeListener(AnalyticsAction action, Integer extraInt) {
		super(action, extraInt);
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Stores the new state as the extra before createCallback copies it, so the event carries
		// 1 for checked and 0 for unchecked. The value stays on the listener afterwards.
		extraInt = isChecked ? 1 : 0;
		onCheckedChangedImpl(buttonView, isChecked, createCallback(buttonView));
	}
	
	protected abstract void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback callback);
	
}
