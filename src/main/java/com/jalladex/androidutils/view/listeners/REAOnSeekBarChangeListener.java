/*
 * Reports every progress change of a seek bar, whether the user made it or not. It builds a
 * ClickCallback from the bar, the action and the progress value and completes it at once. Touch
 * start and stop are ignored, and the final methods keep subclasses from changing this.
 */
package com.jalladex.androidutils.view.listeners;

import android.widget.SeekBar;

import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;

public class REAOnSeekBarChangeListener extends UIActionListener implements SeekBar.OnSeekBarChangeListener {
	
	public REAOnSeekBarChangeListener(AnalyticsAction action) {
		super(action);
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		final ClickCallback callback = new ClickCallback(seekBar, action, progress);
		callback.complete();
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
