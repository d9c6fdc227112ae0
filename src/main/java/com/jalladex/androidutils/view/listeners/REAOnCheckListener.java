package com.jalladex.androidutils.view.listeners;

import android.widget.CompoundButton;

import com.jalladex.utils.app.controller.service.analytics.IAnalyticsAppAction;

public abstract class REAOnCheckListener extends REAUIActionListener implements CompoundButton.OnCheckedChangeListener {
	
	public REAOnCheckListener(IAnalyticsAppAction action) {
		super(action);
	}
	
	public REAOnCheckListener(IAnalyticsAppAction action, Integer extraInt) {
		super(action, extraInt);
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Records the new checked state as the analytics extra, 1 for checked and 0 for unchecked.
		// It overwrites any value given at construction.
		extraInt = isChecked ? 1 : 0;
		// Final so that every check change sets the extra before the callback is created.
		onCheckedChangedImpl(buttonView, isChecked, createCallback(buttonView));
	}
	
	protected abstract void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, REAUIActionListenerCallback callback);
	
}
