package com.jalladex.androidutils.view.listeners;

import android.widget.SeekBar;

import com.jalladex.utils.app.controller.service.analytics.IAnalyticsAppAction;

public class REAOnSeekBarChangeListener extends REAUIActionListener implements SeekBar.OnSeekBarChangeListener {
	
	public REAOnSeekBarChangeListener(IAnalyticsAppAction action) {
		super(action);
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Each progress change records an event at once, with the progress as the extra, whether
		// or not the user moved the bar.
		final REAUIActionListenerCallback callback = new REAUIActionListenerCallback(seekBar, action, progress);
		callback.onUIActionCompleted();
		onProgressChangedImpl();
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	private void onProgressChangedImpl() {
	}
	
}
