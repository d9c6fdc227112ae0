/*
 * Adapts the generic EventTracker to this app; MainActivity's static initializer installs it as
 * the default tracker. Each obtain method maps a fixed slot to one AnalyticsEvent2 action. The
 * dispatch hooks find the AppController from a context and log through it, and an event is dropped
 * when no controller is found.
 */
package com.jalladex.controller.mainactivity;

import app.chat.AppController;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;
import com.jalladex.utils.analytics.client.api.model.AnalyticsPageContext;
import com.jalladex.utils.analytics.client.api.model.DialogAction;

class MainActivityDialogAdapter extends EventTracker {
	@Override
	@NonNull
	protected AnalyticsAction obtainPrimaryId() {
		return AnalyticsEvent2.CANCEL_BUTTON;
	}

	@Nullable
	@Override
	protected AnalyticsPageContext obtainSource(@NonNull Context context) {
		// Returns the controller's default page context, or null when no controller is found for
		// the context.
		AppController controller= AppController.fromContext(context);
		if (controller == null)
			return null;
		return controller.getDefaultAnalyticsContext();
	}

	@Override
	protected void onDispatch(@NonNull Context context, @Nullable AnalyticsPageContext source, AnalyticsAction id, @Nullable AnalyticsPageContext dialogSource, Integer code) {
		AppController controller= AppController.fromContext(context);
		if (controller == null)
			return;
		controller.logAnalytics(context, source, id, dialogSource, code);
	}


	@Override
	protected void onDispatchView(@NonNull View targetView, @Nullable final AnalyticsPageContext source, @NonNull final AnalyticsAction id, @Nullable final AnalyticsPageContext dialogSource, @Nullable final Integer code) {
		final AppController controller= AppController.fromContext(targetView.getContext());
		if (controller == null)
			return;
		// Logged on the main activity's UI thread and against that activity, not the view's
		// context.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AnalyticsPageContext usedSource;
				// A null source falls back to the controller default; if that is also null the
				// event is dropped.
				if (source == null)
					usedSource= controller.getDefaultAnalyticsContext();
				else
					usedSource= source;

				if (usedSource == null) //not able to find a correct source for event
					return;

				controller.logAnalytics(controller.getMainActivity(), usedSource, id, dialogSource, code);
			}
		});
	}

	@Override
	protected void onDispatchViewText(@NonNull View view, @Nullable AnalyticsPageContext source, @Nullable String text, @Nullable DialogAction dialogAction) {
		final AppController controller= AppController.fromContext(view.getContext());
		if (controller == null)
			return;

		// Defaults to TEXT_LINK_CLICK when there is no dialog action or it has no action; the code
		// is null only when dialogAction itself is null.
		final AnalyticsAction id= dialogAction == null || dialogAction.action == null ? AnalyticsEvent2.TEXT_LINK_CLICK : dialogAction.action;
		final Integer code= dialogAction == null ? null : dialogAction.code;

		// Goes back through EventTracker.reportWithSourceAndCode with the main activity as
		// context, not straight to logAnalytics.
		EventTracker.reportWithSourceAndCode(controller.getMainActivity(), source, id, code);
	}

	@NonNull
	@Override
	protected AnalyticsAction obtainSecondaryId() { return AnalyticsEvent2.NO_BUTTON; }

	@NonNull
	@Override
	protected AnalyticsAction obtainTertiaryId() { return AnalyticsEvent2.OK_YES_BUTTON; }

	@NonNull
	@Override
	protected AnalyticsAction obtainQuaternaryId() { return AnalyticsEvent2.SWIPPEABLE_TAB_CONTAINER_TAB_CHANGED; }

	@NonNull
	@Override
	protected AnalyticsAction obtainQuinaryId() { return AnalyticsEvent2.SEARCH_CLEAR; }

	@Override
	protected AnalyticsAction obtainSenaryId() {
		return AnalyticsEvent2.HORIZONTAL_SCROLL;
	}

	@Override
	protected AnalyticsAction obtainSeptenaryId() {
		return AnalyticsEvent2.ROW_SELECTION;
	}

	@Override
	protected AnalyticsAction obtainOctonaryId() {
		return AnalyticsEvent2.PULL_DOWN_TO_REFRESH;
	}

	@Override
	protected AnalyticsAction obtainNonaryId() {
		return AnalyticsEvent2.MORE_BUTTON;
	}

	@Override
	protected AnalyticsAction obtainDenaryId() {
		return AnalyticsEvent2.VERTICAL_SCROLL;
	}
}
