/*
 * Static front for analytics calls that sends every request to one replaceable handler held in
 * HANDLER. Each public static method forwards to a matching protected …Impl hook on that handler,
 * so all callers switch behaviour at once when HANDLER is reassigned. Calls always go to whichever
 * handler HANDLER holds at that moment. The default handler records nothing, reports no current
 * page and answers every action lookup with ACTION_NONE. The many View and Context overloads fill
 * missing arguments with null and end in the one five-argument Context overload.
 */
package com.jalladex.androidutils.app.controller.service.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;
import com.jalladex.utils.analytics.client.api.model.AnalyticsPageContext;

public abstract class AnalyticsHandler {

	/**
	 * Placeholder action with id 0 and the name "ACTION_NONE", shared by every lookup in the
	 * default handler.
	 */
	private static final AnalyticsAction ACTION_NONE = new AnalyticsAction() {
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
	 * Public and not final, so any code can install a different handler. Each static method below
	 * reads this field on every call.
	 */
	public static @NonNull AnalyticsHandler HANDLER = new AnalyticsHandler() {
		
		// Events are dropped; nothing is stored or sent.
		@Override
		protected void recordNewAppEventImpl(@NonNull Context context,
				@Nullable AnalyticsPageContext sourceScreen,
				AnalyticsAction action,
				@Nullable AnalyticsPageContext targetScreen, Integer targetScreenSpecialID) { }
		@Override
		protected @Nullable AnalyticsPageContext getCurrentAnalyticsContextImpl(@NonNull Context context) { return null; }
		@Override
		protected AnalyticsAction getVerticalScrollAppActionImpl() { return ACTION_NONE; }
		@Override
		protected AnalyticsAction getPullDownToRefreshAppActionImpl() { return ACTION_NONE; }

		@Override
		protected void onUIActionCompletedImpl(@NonNull View view, AnalyticsPageContext currentScreen, @NonNull AnalyticsAction listenActivityAppAction, AnalyticsPageContext targetScreen, Integer targetScreenSpecialID) { }
		@Override
		protected @NonNull AnalyticsAction getActionForTextViewLinkClickImpl() { return ACTION_NONE; }
		@Override
		protected @NonNull AnalyticsAction getActionForTextBoxClearImpl() { return ACTION_NONE; }
		@Override
		protected @NonNull AnalyticsAction getActionForTextBoxChangeImpl() { return ACTION_NONE; }
		@Override
		protected @NonNull AnalyticsAction getActionForTextBoxFocusImpl() { return ACTION_NONE; }
		@Override
		protected @NonNull AnalyticsAction getActionForDialogNoImpl() { return ACTION_NONE; }
		@Override
		protected @NonNull AnalyticsAction getActionForPageSelectImpl() { return ACTION_NONE; }
		@Override
		protected @NonNull AnalyticsAction getActionForDialogOkYesImpl() { return ACTION_NONE; }
		@Override
		protected @NonNull AnalyticsAction getActionForDialogCancelImpl() { return ACTION_NONE; }
	};
	
	/**
	 * Shorter overloads pass null for each screen and special id they do not take. For example,
	 * the four-argument form sends its resultSpecialID as targetScreenSpecialID with a null target
	 * screen.
	 */
	public static void recordNewAppEvent(@NonNull Context context, AnalyticsAction action) {
		recordNewAppEvent(context, null, action, null, null);
	}
	
	public static void recordNewAppEvent(@NonNull Context context, @Nullable AnalyticsPageContext screen, AnalyticsAction action) {
		recordNewAppEvent(context, screen, action, null, null);
	}
	
	public static void recordNewAppEvent(@NonNull Context context, @Nullable AnalyticsPageContext screen, AnalyticsAction action, Integer resultSpecialID) {
		recordNewAppEvent(context, screen, action, null, resultSpecialID);
	}
	
	/**
	 * Every Context overload and every View overload ends here, and this is the only place
	 * recordNewAppEventImpl is called.
	 */
	public static void recordNewAppEvent(@NonNull Context context,
			@Nullable AnalyticsPageContext sourceScreen,
			AnalyticsAction action,
			@Nullable AnalyticsPageContext targetScreen, Integer targetScreenSpecialID) {
		HANDLER.recordNewAppEventImpl(context, sourceScreen, action, targetScreen, targetScreenSpecialID);
	}
	
	protected abstract void recordNewAppEventImpl(@NonNull Context context,
			@Nullable AnalyticsPageContext sourceScreen,
			AnalyticsAction action, @Nullable AnalyticsPageContext targetScreen, Integer targetScreenSpecialID);
	
	/**
	 * A view without a context makes the call return quietly with nothing recorded. The check is
	 * repeated in the five-argument View overload, which turns the view into its context.
	 */
	public static void recordNewAppEvent(@NonNull View view, AnalyticsAction action) {
		if (view.getContext() == null) { return; }
		recordNewAppEvent(view, null, action, null, null);
	}
	
	public static void recordNewAppEvent(@NonNull View view, AnalyticsAction action, Integer resultSpecialID) {
		if (view.getContext() == null) { return; }
		recordNewAppEvent(view, null, action, null, resultSpecialID);
	}
	
	public static void recordNewAppEvent(@NonNull View view, @Nullable AnalyticsPageContext sourceScreen, AnalyticsAction action) {
		if (view.getContext() == null) { return; }
		recordNewAppEvent(view, sourceScreen, action, null, null);
	}
	
	public static void recordNewAppEvent(@NonNull View view, @Nullable AnalyticsPageContext sourceScreen, AnalyticsAction action, @Nullable AnalyticsPageContext targetScreen, Integer targetScreenSpecialID) {
		if (view.getContext() == null) { return; }
		recordNewAppEvent(view.getContext(), sourceScreen, action, targetScreen, targetScreenSpecialID);
	}

	/**
	 * A null context returns null without asking the handler, so getCurrentAnalyticsContextImpl
	 * only ever sees a non-null context.
	 */
	public static @Nullable AnalyticsPageContext getCurrentAnalyticsContext(@Nullable Context context) {
		if (context == null) { return null; }
		return HANDLER.getCurrentAnalyticsContextImpl(context);
	}

	/**
	 * A null view or a view without a context both give null.
	 */
	public static @Nullable AnalyticsPageContext getCurrentAnalyticsContext(@Nullable View view) {
		if (view == null) { return null; }
		return getCurrentAnalyticsContext(view.getContext());
	}
	
	protected abstract @Nullable AnalyticsPageContext getCurrentAnalyticsContextImpl(@NonNull Context context);
	
	/**
	 * The public name drops "Vertical", but this forwards to the vertical scroll hook.
	 */
	public static AnalyticsAction getScrollAppAction() {
		return HANDLER.getVerticalScrollAppActionImpl();
	}
	protected abstract AnalyticsAction getVerticalScrollAppActionImpl();
	
	public static AnalyticsAction getPullDownToRefreshAppAction() {
		return HANDLER.getPullDownToRefreshAppActionImpl();
	}
	protected abstract AnalyticsAction getPullDownToRefreshAppActionImpl();
	
	/**
	 * Unlike recordNewAppEvent, this passes the View itself to the handler and does not check for
	 * a null view or context first.
	 */
	public static void onUIActionCompleted(@NonNull View view, @Nullable AnalyticsPageContext currentScreen, @NonNull AnalyticsAction listenActivityAppAction, @Nullable AnalyticsPageContext targetScreen, @Nullable Integer targetScreenSpecialID) {
		HANDLER.onUIActionCompletedImpl(view, currentScreen, listenActivityAppAction, targetScreen, targetScreenSpecialID);
	}
	protected abstract void onUIActionCompletedImpl(@NonNull View view, @Nullable AnalyticsPageContext currentScreen, @NonNull AnalyticsAction listenActivityAppAction, @Nullable AnalyticsPageContext targetScreen, @Nullable Integer targetScreenSpecialID);
	
	/**
	 * Each action lookup from here on forwards one to one to its …Impl hook, and the result is
	 * whatever the installed handler returns.
	 */
	public static AnalyticsAction getTextViewLinkClickAnalyticsAction() {
		return HANDLER.getActionForTextViewLinkClickImpl();
	}
	protected abstract @NonNull AnalyticsAction getActionForTextViewLinkClickImpl();
	
	public static @NonNull AnalyticsAction getActionForTextBoxClear() {
		return HANDLER.getActionForTextBoxClearImpl();
	}
	protected abstract @NonNull AnalyticsAction getActionForTextBoxClearImpl();
	
	public static @NonNull AnalyticsAction getActionForTextBoxChange() {
		return HANDLER.getActionForTextBoxChangeImpl();
	}
	protected abstract @NonNull AnalyticsAction getActionForTextBoxChangeImpl();
	
	public static @NonNull AnalyticsAction getActionForTextBoxFocus() {
		return HANDLER.getActionForTextBoxFocusImpl();
	}
	protected abstract @NonNull AnalyticsAction getActionForTextBoxFocusImpl();
	
	public static @NonNull AnalyticsAction getActionForDialogNo() {
		return HANDLER.getActionForDialogNoImpl();
	}
	protected abstract @NonNull AnalyticsAction getActionForDialogNoImpl();
	
	public static @NonNull AnalyticsAction getActionForPageSelect() {
		return HANDLER.getActionForPageSelectImpl();
	}
	protected abstract @NonNull AnalyticsAction getActionForPageSelectImpl();
	
	public static @NonNull AnalyticsAction getActionForDialogOkYes() {
		return HANDLER.getActionForDialogOkYesImpl();
	}
	protected abstract @NonNull AnalyticsAction getActionForDialogOkYesImpl();
	
	/**
	 * Under the default handler this returns ACTION_NONE, like every other lookup here.
	 */
	public static @NonNull AnalyticsAction getActionForDialogCancel() {
		return HANDLER.getActionForDialogCancelImpl();
	}
	protected abstract @NonNull AnalyticsAction getActionForDialogCancelImpl();

}
