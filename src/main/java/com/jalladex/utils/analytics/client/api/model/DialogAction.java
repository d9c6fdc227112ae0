package com.jalladex.utils.analytics.client.api.model;

import androidx.annotation.Nullable;

/**
 * Analytics data sent with a link click in a text: the action (null for the default link-click
 * action) and an extra code such as the id of the item holding the link.
 */
public class DialogAction {

    @Nullable public final AnalyticsAction action;
    @Nullable public final Integer code;

    /**
     * This constructor always leaves action null, which stands for the default link-click action.
     */
    public DialogAction(@Nullable Integer code) {
        this.action = null;
        this.code = code;
    }
}
