package com.jalladex.androidutils.app.controller.service.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.jalladex.utils.app.controller.service.analytics.IAnalyticsAppScreen;

/**
 * Static entry points all delegate to the replaceable HANDLER, so callers never hold a handler
 * reference. Subclasses supply the recording and action lookups.
 */
public abstract class AnalyticsHandler {

	private static final IAnalyticsAppAction ACTION_NONE = new IAnalyticsAppAction() {
		@Override
		public int getId() {
			return 0;
		}
		@Override
		public String getFriendlyName() {
			return "ACTION_NONE";
		}
	};
	
	/**
	 * Default handler records nothing and reports no current screen. Assigning another handler
	 * here switches every static call below at once; a null assignment makes them throw.
	 */
	public static @NonNull AnalyticsHandler HANDLER = new AnalyticsHandler() {
		
		@Override
		protected void recordNewAppEventImpl(@NonNull Context context,
				@Nullable IAnalyticsAppScreen sourceScreen,
				IAnalyticsAppAction action,
				@Nullable IAnalyticsAppScreen targetScreen, Integer targetScreenSpecialID) { }
		@Override
		protected @Nullable IAnalyticsAppScreen getCurrentAnalyticsContextImpl(@NonNull Context context) { return null; }
		@Override
		protected IAnalyticsAppAction getVerticalScrollAppActionImpl() { return ACTION_NONE; }
		@Override
		protected IAnalyticsAppAction getPullDownToRefreshAppActionImpl() { return ACTION_NONE; }

		@Override
		protected void onUIActionCompletedImpl(@NonNull View view, IAnalyticsAppScreen currentScreen, @NonNull IAnalyticsAppAction listenActivityAppAction, IAnalyticsAppScreen targetScreen, Integer targetScreenSpecialID) { }
		@Override
		protected @NonNull IAnalyticsAppAction getActionForTextViewLinkClickImpl() { return ACTION_NONE; }
		@Override
		protected @NonNull IAnalyticsAppAction getActionForTextBoxClearImpl() { return ACTION_NONE; }
		@Override
		protected @NonNull IAnalyticsAppAction getActionForTextBoxChangeImpl() { return ACTION_NONE; }
		@Override
		protected @NonNull IAnalyticsAppAction getActionForTextBoxFocusImpl() { return ACTION_NONE; }
		@Override
		protected @NonNull IAnalyticsAppAction getActionForDialogNoImpl() { return ACTION_NONE; }
		@Override
		protected @NonNull IAnalyticsAppAction getActionForPageSelectImpl() { return ACTION_NONE; }
		@Override
		protected @NonNull IAnalyticsAppAction getActionForDialogOkYesImpl() { return ACTION_NONE; }
		@Override
		protected @NonNull IAnalyticsAppAction getActionForDialogCancelImpl() { return ACTION_NONE; }
	};
	
	/**
	 * The shorter overloads fill missing screens and the special id with null and funnel into the
	 * five-argument context form, which alone calls the handler.
	 */
	public static void recordNewAppEvent(@NonNull Context context, IAnalyticsAppAction action) {
		recordNewAppEvent(context, null, action, null, null);
	}
	
	public static void recordNewAppEvent(@NonNull Context context, @Nullable IAnalyticsAppScreen screen, IAnalyticsAppAction action) {
		recordNewAppEvent(context, screen, action, null, null);
	}
	
	public static void recordNewAppEvent(@NonNull Context context, @Nullable IAnalyticsAppScreen screen, IAnalyticsAppAction action, Integer resultSpecialID) {
		recordNewAppEvent(context, screen, action, null, resultSpecialID);
	}
	
	public static void recordNewAppEvent(@NonNull Context context,
			@Nullable IAnalyticsAppScreen sourceScreen,
			IAnalyticsAppAction action,
			@Nullable IAnalyticsAppScreen targetScreen, Integer targetScreenSpecialID) {
		HANDLER.recordNewAppEventImpl(context, sourceScreen, action, targetScreen, targetScreenSpecialID);
	}
	
	protected abstract void recordNewAppEventImpl(@NonNull Context context,
			@Nullable IAnalyticsAppScreen sourceScreen,
			IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen targetScreen, Integer targetScreenSpecialID);
	
	public static void recordNewAppEvent(@NonNull View view, IAnalyticsAppAction action) {
		if (view.getContext() == null) { return; }
		// Routes to the five-argument view overload, which checks the context again before
		// unwrapping it.
		recordNewAppEvent(view, null, action, null, null);
	}
	
	public static void recordNewAppEvent(@NonNull View view, IAnalyticsAppAction action, Integer resultSpecialID) {
		if (view.getContext() == null) { return; }
		recordNewAppEvent(view, null, action, null, resultSpecialID);
	}
	
	public static void recordNewAppEvent(@NonNull View view, @Nullable IAnalyticsAppScreen sourceScreen, IAnalyticsAppAction action) {
		if (view.getContext() == null) { return; }
		recordNewAppEvent(view, sourceScreen, action, null, null);
	}
	
	public static void recordNewAppEvent(@NonNull View view, @Nullable IAnalyticsAppScreen sourceScreen, IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen targetScreen, Integer targetScreenSpecialID) {
		if (view.getContext() == null) { return; }
		recordNewAppEvent(view.getContext(), sourceScreen, action, targetScreen, targetScreenSpecialID);
	}

	/**
	 * A null context or view yields null here without consulting the handler, so implementations
	 * only ever see a non-null context.
	 */
	public static @Nullable IAnalyticsAppScreen getCurrentAnalyticsContext(@Nullable Context context) {
		if (context == null) { return null; }
		return HANDLER.getCurrentAnalyticsContextImpl(context);
	}

	public static @Nullable IAnalyticsAppScreen getCurrentAnalyticsContext(@Nullable View view) {
		if (view == null) { return null; }
		return getCurrentAnalyticsContext(view.getContext());
	}
	
	protected abstract @Nullable IAnalyticsAppScreen getCurrentAnalyticsContextImpl(@NonNull Context context);
	
	public static IAnalyticsAppAction getScrollAppAction() {
		return HANDLER.getVerticalScrollAppActionImpl();
	}
	protected abstract IAnalyticsAppAction getVerticalScrollAppActionImpl();
	
	public static IAnalyticsAppAction getPullDownToRefreshAppAction() {
		return HANDLER.getPullDownToRefreshAppActionImpl();
	}
	protected abstract IAnalyticsAppAction getPullDownToRefreshAppActionImpl();
	
	/**
	 * Unlike the recording calls, this passes the view straight to the handler with no context
	 * check, leaving any null-context handling to the implementation.
	 */
	public static void onUIActionCompleted(@NonNull View view, @Nullable IAnalyticsAppScreen currentScreen, @NonNull IAnalyticsAppAction listenActivityAppAction, @Nullable IAnalyticsAppScreen targetScreen, @Nullable Integer targetScreenSpecialID) {
		HANDLER.onUIActionCompletedImpl(view, currentScreen, listenActivityAppAction, targetScreen, targetScreenSpecialID);
	}
	protected abstract void onUIActionCompletedImpl(@NonNull View view, @Nullable IAnalyticsAppScreen currentScreen, @NonNull IAnalyticsAppAction listenActivityAppAction, @Nullable IAnalyticsAppScreen targetScreen, @Nullable Integer targetScreenSpecialID);
	
	/**
	 * Each action getter returns whatever action the current handler maps to that UI gesture. With
	 * the default handler every one of them is ACTION_NONE.
	 */
	public static IAnalyticsAppAction getTextViewLinkClickAnalyticsAction() {
		return HANDLER.getActionForTextViewLinkClickImpl();
	}
	protected abstract @NonNull IAnalyticsAppAction getActionForTextViewLinkClickImpl();
	
	public static @NonNull IAnalyticsAppAction getActionForTextBoxClear() {
		return HANDLER.getActionForTextBoxClearImpl();
	}
	protected abstract @NonNull IAnalyticsAppAction getActionForTextBoxClearImpl();
	
	public static @NonNull IAnalyticsAppAction getActionForTextBoxChange() {
		return HANDLER.getActionForTextBoxChangeImpl();
	}
	protected abstract @NonNull IAnalyticsAppAction getActionForTextBoxChangeImpl();
	
	public static @NonNull IAnalyticsAppAction getActionForTextBoxFocus() {
		return HANDLER.getActionForTextBoxFocusImpl();
	}
	protected abstract @NonNull IAnalyticsAppAction getActionForTextBoxFocusImpl();
	
	public static @NonNull IAnalyticsAppAction getActionForDialogNo() {
		return HANDLER.getActionForDialogNoImpl();
	}
	protected abstract @NonNull IAnalyticsAppAction getActionForDialogNoImpl();
	
	public static @NonNull IAnalyticsAppAction getActionForPageSelect() {
		return HANDLER.getActionForPageSelectImpl();
	}
	protected abstract @NonNull IAnalyticsAppAction getActionForPageSelectImpl();
	
	public static @NonNull IAnalyticsAppAction getActionForDialogOkYes() {
		return HANDLER.getActionForDialogOkYesImpl();
	}
	protected abstract @NonNull IAnalyticsAppAction getActionForDialogOkYesImpl();
	
	public static @NonNull IAnalyticsAppAction getActionForDialogCancel() {
		return HANDLER.getActionForDialogCancelImpl();
	}
	protected abstract @NonNull IAnalyticsAppAction getActionForDialogCancelImpl();

}
