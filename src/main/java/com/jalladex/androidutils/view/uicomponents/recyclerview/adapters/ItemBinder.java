package com.jalladex.androidutils.view.uicomponents.recyclerview.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;

/**
 * Binds items of a model type.
 *
 * @param <T> the item model type
 */
public abstract class ItemBinder<T> {

    /**
     * Analytics action attached to this binder; never null, and fixed once constructed.
     */
    @NonNull public final AnalyticsAction dataSource;

    public ItemBinder() {
        // Without an explicit data source, the action comes from EventTracker.getSeventhId().
        this(EventTracker.getSeventhId());
    }

    public ItemBinder(@NonNull final AnalyticsAction dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Called to test if the adapter is able to bind to a specific model type.
     *
     * @return <code>true</code> if this adapter can accept an item of a specified model type, <code>false</code> otherwise
     */
    public boolean accepts(@Nullable final T item) {
        // Accepts every item, null included, unless a subclass narrows it.
        return true;
    }

    /**
     * Called to bind the item.
     *
     * @param item The item being bound
     * @param callback The click callback
     */
    public abstract void bind(@Nullable T item, @NonNull ClickCallback callback);
}
