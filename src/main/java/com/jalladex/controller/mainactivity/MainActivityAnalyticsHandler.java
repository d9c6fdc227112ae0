/*
 * Gives the base AnalyticsHandler a fixed AnalyticsEvent2 action for each generic gesture and
 * routes recording through the REController found for a Context. Each getter returns a constant,
 * so changing a mapping touches a single return. recordNewAppEventImpl forwards at once on the
 * caller's thread, while onUIActionCompletedImpl posts to the main activity's UI thread and fills
 * in a missing current context there. When no controller is found, context lookups return null and
 * recording is skipped.
 */
package com.jalladex.controller.mainactivity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;
import com.jalladex.utils.analytics.client.api.model.AnalyticsPageContext;

/**
 * Maps generic UI gestures to this app's AnalyticsEvent2 values and forwards events to REController.
 */
class MainActivityAnalyticsHandler extends AnalyticsHandler {

	@Override
	@NonNull
	protected AnalyticsAction getActionForDialogCancelImpl() {
		return AnalyticsEvent2.DIALOG_CANCEL;
	}

	@Override
	@NonNull
	protected AnalyticsAction getActionForDialogNoImpl() {
		return AnalyticsEvent2.DIALOG_NO;
	}

	@Override
	@NonNull
	protected AnalyticsAction getActionForDialogOkYesImpl() {
		return AnalyticsEvent2.DIALOG_OK_YES;
	}

	@Override
	@NonNull
	protected AnalyticsAction getActionForPageSelectImpl() {
		return AnalyticsEvent2.SWIPPEABLE_TAB_CONTAINER_TAB_CHANGED;
	}

	@Override
	@NonNull
	protected AnalyticsAction getActionForTextBoxChangeImpl() {
		return AnalyticsEvent2.SEARCH_TEXT_BOX_TEXT_CHANGE;
	}

	@Override
	@NonNull
	protected AnalyticsAction getActionForTextBoxClearImpl() {
		return AnalyticsEvent2.SEARCH_TEXT_BOX_CLEAR;
	}

	@Override
	@NonNull
	protected AnalyticsAction getActionForTextBoxFocusImpl() {
		return AnalyticsEvent2.SEARCH_TEXT_BOX_FOCUS;
	}

	@Override
	@NonNull
	protected AnalyticsAction getActionForTextViewLinkClickImpl() {
		return AnalyticsEvent2.TEXT_LINK_CLICK;
	}

	@Override
	@Nullable
	protected AnalyticsPageContext getCurrentAnalyticsContextImpl(@NonNull Context context) {
		// With no controller, no page context can be known, so this returns null instead of
		// failing.
		REController controller = REController.getController(context);
		
		if (controller == null)
			return null;
		
		return controller.getCurrentAnalyticsContext();
	}

	@Override
	protected AnalyticsAction getPullDownToRefreshAppActionImpl() {
		return AnalyticsEvent2.PULL_DOWN_TO_REFRESH;
	}

	@Override
	protected AnalyticsAction getVerticalScrollAppActionImpl() {
		return AnalyticsEvent2.VERTICAL_SCROLL;
	}

	@Override
	protected void onUIActionCompletedImpl(@NonNull View view, @Nullable final AnalyticsPageContext _currentContext,
			@NonNull final AnalyticsAction _action, @Nullable final AnalyticsPageContext _nextContext, @Nullable final Integer _extraInt) {
		final REController controller = REController.getController(view.getContext());
		
		if (controller == null)
			return;
		
		// Recording is deferred to the UI thread, so a fallback current context is read when the
		// Runnable runs, not when the gesture ended.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An explicit current context takes priority, and the controller's context is only
				// a fallback. If both are null, the event is dropped, so this path never records
				// with a null current context.
				AnalyticsPageContext actualContext = _currentContext == null ? controller.getCurrentAnalyticsContext() : _currentContext;
				
				if (actualContext == null)
					return;
				
				controller.recordNewAppEvent(controller.getMainActivity(), actualContext, _action, _nextContext, _extraInt);
			}
		});
	}

	@Override
	protected void recordNewAppEventImpl(@NonNull Context context, @Nullable AnalyticsPageContext currentContext,
			AnalyticsAction action, @Nullable AnalyticsPageContext nextContext, Integer extraInt) {
		// Unlike onUIActionCompletedImpl, this records on the caller's thread and passes a null
		// currentContext through unchanged.
		REController controller = REController.getController(context);
		
		if (controller == null)
			return;
		
		controller.recordNewAppEvent(context, currentContext, action, nextContext, extraInt);
	}

}
