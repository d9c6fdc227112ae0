package com.jalladex.controller.service.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;
import com.jalladex.utils.analytics.client.api.model.AnalyticsPageContext;

/**
 * One recorded analytics event: the action done on the page it started from, the page it led to
 * and an optional extra number (e.g. the notification id). EventUploader stores it as an AppEvent.
 */
public class AnalyticsEvent {

    @NonNull
    public final AnalyticsPageContext fromContext;
    @NonNull
    public final AnalyticsAction action;
    /** Null when the action did not leave fromContext. */
    @Nullable
    public final AnalyticsPageContext toContext;
    /**
     * Null when the event has no extra number.
     */
    @Nullable
    public final Integer extraInt;

    public AnalyticsEvent(@NonNull AnalyticsPageContext fromContext, @NonNull AnalyticsAction action, @Nullable AnalyticsPageContext toContext, @Nullable Integer extraInt) {
        this.fromContext = fromContext;
        this.action = action;
        this.toContext = toContext;
        this.extraInt = extraInt;
    }
}
