package com.jalladex.controller.mainactivity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.jalladex.utils.app.controller.service.analytics.IAnalyticsAppScreen;

/**
 * Maps generic UI gestures to this app's AppAction values and forwards events to REController.
 */
class MainActivityAnalyticsHandler extends AnalyticsHandler {

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForDialogCancelImpl() {
		return AppAction.DIALOG_CANCEL;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForDialogNoImpl() {
		return AppAction.DIALOG_NO;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForDialogOkYesImpl() {
		return AppAction.DIALOG_OK_YES;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForPageSelectImpl() {
		// Tab changes inside a swipeable tab container are reported under this action.
		return AppAction.SWIPPEABLE_TAB_CONTAINER_TAB_CHANGED;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForTextBoxChangeImpl() {
		return AppAction.SEARCH_TEXT_BOX_TEXT_CHANGE;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForTextBoxClearImpl() {
		return AppAction.SEARCH_TEXT_BOX_CLEAR;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForTextBoxFocusImpl() {
		return AppAction.SEARCH_TEXT_BOX_FOCUS;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForTextViewLinkClickImpl() {
		return AppAction.TEXT_LINK_CLICK;
	}

	@Override
	@Nullable
	protected IAnalyticsAppScreen getCurrentAnalyticsContextImpl(@NonNull Context context) {
		// With no controller for this context, no screen is known and null is returned.
		REController controller = REController.getController(context);
		
		if (controller == null)
			return null;
		
		return controller.getCurrentAnalyticsContext();
	}

	@Override
	protected IAnalyticsAppAction getPullDownToRefreshAppActionImpl() {
		return AppAction.PULL_DOWN_TO_REFRESH;
	}

	@Override
	protected IAnalyticsAppAction getVerticalScrollAppActionImpl() {
		return AppAction.VERTICAL_SCROLL;
	}

	@Override
	protected void onUIActionCompletedImpl(@NonNull View view, @Nullable final IAnalyticsAppScreen _currentContext,
			@NonNull final IAnalyticsAppAction _action, @Nullable final IAnalyticsAppScreen _nextContext, @Nullable final Integer _extraInt) {
		// Without a controller for the view's context, the event is dropped silently.
		final REController controller = REController.getController(view.getContext());
		
		if (controller == null)
			return;
		
		// The screen is read and the event recorded on the UI thread, so the screen is looked up
		// when the Runnable runs, not when the action happened.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A caller-given screen wins; otherwise the controller's current screen at run
				// time is used.
				IAnalyticsAppScreen actualContext = _currentContext == null ? controller.getCurrentAnalyticsContext() : _currentContext;
				
				// Events with no known screen are never recorded.
				if (actualContext == null)
					return;
				
				// Records against the main activity, not the view's context.
				controller.recordNewAppEvent(controller.getMainActivity(), actualContext, _action, _nextContext, _extraInt);
			}
		});
	}

	@Override
	protected void recordNewAppEventImpl(@NonNull Context context, @Nullable IAnalyticsAppScreen currentContext,
			IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen nextContext, Integer extraInt) {
		REController controller = REController.getController(context);
		
		if (controller == null)
			return;
		
		// Unlike onUIActionCompletedImpl, this runs on the calling thread and may pass a null
		// currentContext through.
		controller.recordNewAppEvent(context, currentContext, action, nextContext, extraInt);
	}

}
