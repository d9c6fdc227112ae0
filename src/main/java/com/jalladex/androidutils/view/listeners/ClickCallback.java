package com.jalladex.androidutils.view.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;
import com.jalladex.utils.analytics.client.api.model.AnalyticsPageContext;

/**
 * Holds the view, its analytics context captured at creation, the action and a default extra.
 * Subclasses call complete() or one of its variants when the action finishes.
 */
public final class ClickCallback {
	
	private final View view;
	private final AnalyticsPageContext currentContext;
	private final AnalyticsAction action;
	/**
	 * May be null. Then result() passes null unless the caller gives an extra.
	 */
	private final Integer extraInt;
	
	/**
	 * Without an extra, complete() sends the action with a null extra.
	 */
	public ClickCallback(@NonNull View componentAddingListener, AnalyticsAction action) {
		this(componentAddingListener, action, null);
	}
	
	public ClickCallback(@NonNull View componentAddingListener, AnalyticsAction action, Integer extraInt) {
		this.view = componentAddingListener;
		
		// The context is read at construction, so it reflects the screen before the action ran.
		this.currentContext = EventTracker.resolveForView(componentAddingListener);
		this.action = action;
		this.extraInt = extraInt;
	}
	
	public final void complete() {
		// Sends the stored action with no target screen and the stored extra.
		result(action, null, null);
	}
	
	/**
	 * Sends the given action instead of the stored one, still with the stored extra and no target
	 * screen.
	 */
	public final void onSuccessWithEvent(AnalyticsAction appAction) {
		result(appAction, null, null);
	}
	
	public final void completeWithExtra(Integer extraInt) {
		// A null argument here falls back to the stored extra.
		result(action, null, extraInt);
	}
	
	/**
	 * Sends the UI event once the UI action has been completed.
	 *
	 * @param action        the action identifier
	 * @param screenContext the screen the action leads to, may be null
	 * @param extraInt      extra data sent with the event; when null, the value given at construction is used
	 */
	public void result(@NonNull AnalyticsAction action, @Nullable AnalyticsPageContext screenContext, @Nullable Integer extraInt) {
		// An explicit extra overrides the stored one. With 1 stored and 0 given, 0 is sent. Only
		// null falls back.
		EventTracker.dispatchView(view, currentContext, action, screenContext, (extraInt != null) ? extraInt : this.extraInt);
	}
	
}
