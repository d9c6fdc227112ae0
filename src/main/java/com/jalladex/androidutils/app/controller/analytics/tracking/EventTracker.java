/*
 * Routes analytics events through one replaceable tracker: the public static methods never do
 * tracking themselves but forward to the matching protected hook on the shared defaultInstance.
 * The report* and dispatchViewWithContext helpers fill in null defaults, take a Context from a
 * View where needed, and all end in dispatch, which calls onDispatch. The ordinal id getters and
 * resolveForContext read from the same instance, so assigning a new defaultInstance changes the
 * behaviour of every later static call at once. Until it is replaced, events are dropped, sources
 * resolve to null and every id getter returns the same placeholder action.
 */
package com.jalladex.androidutils.app.controller.analytics.tracking;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;
import com.jalladex.utils.analytics.client.api.model.AnalyticsPageContext;
import com.jalladex.utils.analytics.client.api.model.DialogAction;

public abstract class EventTracker {
    /**
     * Placeholder action with id 0 and friendly name "none", returned by every id hook of the
     * no-op default tracker so the getters still hand back a non-null action.
     */
    private static final AnalyticsAction EMPTY_ID = new AnalyticsAction() { @Override public int getId() { return 0; } @Override public String getFriendlyName() { return "none"; } };
    /**
     * Public, non-final and read on each static call; a subclass installed here receives all
     * dispatches made after the assignment, while earlier calls went to whatever instance was set
     * then.
     */
    @NonNull public static EventTracker defaultInstance = new EventTracker() {
        @NonNull @Override protected AnalyticsAction obtainPrimaryId() { return EMPTY_ID; }
        @Nullable @Override protected AnalyticsPageContext obtainSource(@NonNull Context context) { return null; }
        @Override protected void onDispatch(@NonNull Context context, final @Nullable AnalyticsPageContext forceSource, AnalyticsAction action, @Nullable AnalyticsPageContext additionalInfo, final Integer payload) { /* no-op */ }
        @Override protected void onDispatchView(@NonNull View view, final @Nullable AnalyticsPageContext forceSource, @NonNull AnalyticsAction action, final AnalyticsPageContext additionalInfo, Integer payload) { /* no-op */ }
        @Override protected void onDispatchViewText(@NonNull View view, @Nullable AnalyticsPageContext forceSource, @Nullable String text, @Nullable DialogAction dialogAction) { /* no-op */ }
        @NonNull @Override protected AnalyticsAction obtainSecondaryId() { return EMPTY_ID; }
        @NonNull @Override protected AnalyticsAction obtainTertiaryId() { return EMPTY_ID; }
        @NonNull @Override protected AnalyticsAction obtainQuaternaryId() { return EMPTY_ID; }
        @NonNull @Override protected AnalyticsAction obtainQuinaryId() { return EMPTY_ID; }
        @Override protected AnalyticsAction obtainSenaryId() { return EMPTY_ID; }
        @Override protected AnalyticsAction obtainSeptenaryId() { return EMPTY_ID; }
        @Override protected AnalyticsAction obtainOctonaryId() { return EMPTY_ID; }
        @Override protected AnalyticsAction obtainNonaryId() { return EMPTY_ID; }
        @Override protected AnalyticsAction obtainDenaryId() { return EMPTY_ID; }
    };

    /**
     * Null view gives null; otherwise the source comes from the view's Context, through
     * resolveForContext.
     */
    @Nullable
    public static AnalyticsPageContext resolveForView(final @Nullable View view) {
        if (view == null) return null;
        return resolveForContext(view.getContext());
    }

    /**
     * Shortest entry point: no forced source, no additional info and no payload, so the tracker
     * decides the source itself.
     */
    public static void report(@NonNull Context context, AnalyticsAction action) {
        dispatch(context, null, action, null, null);
    }

    public static void reportWithSource(@NonNull Context context, final @Nullable AnalyticsPageContext forceSource, AnalyticsAction action) {
        dispatch(context, forceSource, action, null, null);
    }

    public static void reportWithSourceAndCode(@NonNull Context context, final @Nullable AnalyticsPageContext forceSource, AnalyticsAction action, Integer payload) {
        dispatch(context, forceSource, action, null, payload);
    }

    /**
     * Returns silently when the view has no Context. These view helpers pass only the view's
     * Context on and end in onDispatch, not onDispatchView.
     */
    public static void reportView(@NonNull View view, AnalyticsAction action) {
        if (view.getContext() == null) return;
        dispatchViewWithContext(view, null, action, null, null);
    }

    public static void reportViewWithCode(@NonNull View view, AnalyticsAction action, Integer payload) {
        if (view.getContext() == null) return;
        dispatchViewWithContext(view, null, action, null, payload);
    }

    public static void reportViewWithSource(@NonNull View view, final @Nullable AnalyticsPageContext forceSource, AnalyticsAction action) {
        if (view.getContext() == null) return;
        dispatchViewWithContext(view, forceSource, action, null, null);
    }

    /**
     * Checks the Context again, because it is public and can be called directly rather than only
     * from the report helpers.
     */
    public static void dispatchViewWithContext(@NonNull View view, final @Nullable AnalyticsPageContext forceSource, AnalyticsAction action, final @Nullable AnalyticsPageContext additionalInfo, Integer payload) {
        if (view.getContext() == null) return;
        dispatch(view.getContext(), forceSource, action, additionalInfo, payload);
    }

    /**
     * Receives every event sent through dispatch; forceSource, additionalInfo and payload may each
     * be null when the caller used a shorter report method.
     */
    protected abstract void onDispatch(@NonNull Context context, final @Nullable AnalyticsPageContext forceSource, AnalyticsAction action, @Nullable AnalyticsPageContext additionalInfo, final Integer payload);
    protected abstract void onDispatchView(@NonNull View view, final @Nullable AnalyticsPageContext forceSource, @NonNull AnalyticsAction action, final @Nullable AnalyticsPageContext additionalInfo, final @Nullable Integer payload);
    protected abstract void onDispatchViewText(@NonNull View view, final @Nullable AnalyticsPageContext forceSource, final @Nullable String text, @Nullable DialogAction dialogAction);

    /**
     * The ten obtain*Id hooks back the getPrimaryId to getTenthId getters one to one; the first
     * five are declared non-null, the rest carry no nullability annotation.
     */
    @NonNull protected abstract AnalyticsAction obtainPrimaryId();

    /**
     * May return null; resolveForContext has already filtered out a null Context before calling
     * this.
     */
    protected abstract @Nullable AnalyticsPageContext obtainSource(@NonNull Context context);

    protected abstract @NonNull AnalyticsAction obtainSecondaryId();

    protected abstract @NonNull AnalyticsAction obtainTertiaryId();

    protected abstract @NonNull AnalyticsAction obtainQuaternaryId();

    protected abstract @NonNull AnalyticsAction obtainQuinaryId();

    protected abstract AnalyticsAction obtainSenaryId();

    protected abstract AnalyticsAction obtainSeptenaryId();

    protected abstract AnalyticsAction obtainOctonaryId();

    protected abstract AnalyticsAction obtainNonaryId();

    protected abstract AnalyticsAction obtainDenaryId();

    /**
     * Single funnel for context-based events; every report method and dispatchViewWithContext
     * reach the tracker through here.
     */
    public static void dispatch(@NonNull Context context, final @Nullable AnalyticsPageContext forceSource, AnalyticsAction action, @Nullable AnalyticsPageContext additionalInfo, Integer payload) {
        defaultInstance.onDispatch(context, forceSource, action, additionalInfo, payload);
    }

    /**
     * Only path that reaches onDispatchView; the view is passed as is, with no Context check.
     */
    public static void dispatchView(@NonNull View view, final @Nullable AnalyticsPageContext forceSource, @NonNull AnalyticsAction action, final @Nullable AnalyticsPageContext additionalInfo, @Nullable Integer payload) {
        defaultInstance.onDispatchView(view, forceSource, action, additionalInfo, payload);
    }

    public static void dispatchViewText(@NonNull View view, final @Nullable AnalyticsPageContext forceSource, final @Nullable String text, @Nullable DialogAction dialogAction) {
        defaultInstance.onDispatchViewText(view, forceSource, text, dialogAction);
    }

    /**
     * A null Context short-circuits to null, so obtainSource is only ever called with a non-null
     * Context.
     */
    public static @Nullable  AnalyticsPageContext resolveForContext(final @Nullable Context context) {
        if (context == null) return null;
        return defaultInstance.obtainSource(context);
    }

    @NonNull public static AnalyticsAction getPrimaryId() { return defaultInstance.obtainPrimaryId(); }

    @NonNull
    public static AnalyticsAction getSecondaryId() {
        return defaultInstance.obtainSecondaryId();
    }

    @NonNull
    public static AnalyticsAction getTertiaryId() {
        return defaultInstance.obtainTertiaryId();
    }

    /**
     * Fourth to tenth getters map to the quaternary to denary hooks in order, e.g. getFifthId
     * returns obtainQuinaryId.
     */
    public static AnalyticsAction getFourthId() { return defaultInstance.obtainQuaternaryId(); }

    public static AnalyticsAction getFifthId() { return defaultInstance.obtainQuinaryId(); }

    public static AnalyticsAction getSixthId() { return defaultInstance.obtainSenaryId(); }

    public static AnalyticsAction getSeventhId() { return defaultInstance.obtainSeptenaryId(); }

    public static AnalyticsAction getEighthId() { return defaultInstance.obtainOctonaryId(); }

    public static AnalyticsAction getNinthId() { return defaultInstance.obtainNonaryId(); }

    public static AnalyticsAction getTenthId() { return defaultInstance.obtainDenaryId(); }
}
