/*
 * No-op PendingAction whose two callbacks do nothing, for subclasses to override only what they
 * need.
 */
package com.jalladex.controller.mainactivity.listeners;

import androidx.annotation.NonNull;

public class ActivityListener implements PendingAction {

	@Override
	public void onResumeStateChanged(boolean isResumed) {}

	@Override
	public void onActivityResult(@NonNull ActivityResult result) {}

}
