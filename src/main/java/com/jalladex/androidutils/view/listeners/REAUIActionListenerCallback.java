package com.jalladex.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.jalladex.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.jalladex.utils.app.controller.service.analytics.IAnalyticsAppScreen;

/**
 * Holds the view, its analytics context captured at creation, the action and a default extra.
 * Subclasses call one of the onUIActionCompleted methods when the action finishes.
 */
public final class REAUIActionListenerCallback {
	
	private final View view;
	private final IAnalyticsAppScreen currentContext;
	private final IAnalyticsAppAction action;
	private final Integer extraInt;
	
	public REAUIActionListenerCallback(@NonNull View componentAddingListener, IAnalyticsAppAction action) {
		this(componentAddingListener, action, null);
	}
	
	public REAUIActionListenerCallback(@NonNull View componentAddingListener, IAnalyticsAppAction action, Integer extraInt) {
		this.view = componentAddingListener;
		
		// The context is read at construction, so it reflects the screen before the action ran.
		this.currentContext = AnalyticsHandler.getCurrentAnalyticsContext(componentAddingListener);
		this.action = action;
		this.extraInt = extraInt;
	}
	
	private void onUIActionCompleted(IAnalyticsAppAction appAction, IAnalyticsAppScreen appContext) {
		onUIActionCompleted(appAction, appContext, null);
	}
	
	public final void onUIActionCompleted() {
		// Sends the stored action with no target screen and the stored extra.
		onUIActionCompleted(action, null);
	}
	
	public final void onUIActionCompleted(IAnalyticsAppAction appAction) {
		onUIActionCompleted(appAction, null);
	}
	
	public final void onUIActionCompleted(Integer extraInt) {
		// A null argument here falls back to the stored extra.
		onUIActionCompleted(action, null, extraInt);
	}
	
	/**
	 * Sends the UI event once the UI action has been completed.
	 *
	 * @param action        the action identifier
	 * @param screenContext the screen the action leads to, may be null
	 * @param extraInt      extra data sent with the event; when null, the value given at construction is used
	 */
	public void onUIActionCompleted(@NonNull IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen screenContext, @Nullable Integer extraInt) {
		AnalyticsHandler.onUIActionCompleted(view, currentContext, action, screenContext, (extraInt != null) ? extraInt : this.extraInt);
	}
	
}
