package com.jalladex.controller.mainactivity.listener;

import android.support.annotation.NonNull;

/**
 * No-op listener so subclasses override only the callbacks they need.
 */
public class MainActivityAdapter implements MainActivityListener {

	@Override
	public void activityForegroundStatusChanged(boolean isInForeground) {}

	@Override
	public void imageSelected(@NonNull SelectedImageInfo selectionInfo) {}

}
