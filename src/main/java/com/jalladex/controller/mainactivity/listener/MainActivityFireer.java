package com.jalladex.controller.mainactivity.listener;

import android.support.annotation.NonNull;

import com.jalladex.utils.EventFireer;

/**
 * Broadcasts each callback to every registered listener, in the order getListeners returns them.
 */
public class MainActivityFireer extends EventFireer<MainActivityListener> implements MainActivityListener {

	@Override
	public void activityForegroundStatusChanged(boolean isInForeground) {
		for (MainActivityListener l: getListeners())
			l.activityForegroundStatusChanged(isInForeground);
	}

	@Override
	public void imageSelected(@NonNull SelectedImageInfo selectionInfo) {
		for (MainActivityListener l: getListeners())
			l.imageSelected(selectionInfo);
	}

}
