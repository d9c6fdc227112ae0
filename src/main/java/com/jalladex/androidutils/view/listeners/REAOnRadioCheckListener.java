/*
 * Radio group listener tied to an analytics action. Each checked change stores the checked id as
 * the extra integer, then passes a callback created for the group to the subclass implementation.
 */
package com.jalladex.androidutils.view.listeners;

import android.widget.RadioGroup;

import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;

public abstract class REAOnRadioCheckListener extends UIActionListener implements RadioGroup.OnCheckedChangeListener {
	
	public REAOnRadioCheckListener(AnalyticsAction action) {
		super(action);
	}
	
	public REAOnRadioCheckListener(AnalyticsAction action, Integer extraInt) {
		super(action, extraInt);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// This overwrites any extraInt given at construction, and it happens before the callback
		// is created.
		extraInt = checkedId;
		onCheckedChangedImpl(group, checkedId, createCallback(group));
	}
	
	protected abstract void onCheckedChangedImpl(RadioGroup group, int checkedId, ClickCallback callback);
	
}
