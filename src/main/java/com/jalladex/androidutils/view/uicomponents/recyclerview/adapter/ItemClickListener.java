package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.listeners.ClickCallback;

/**
 * Told when the user clicks an item of a list.
 */
public interface ItemClickListener<T> {
    /**
     * The item may be null, so implementations must check it.
     */
    void onItemClick(@Nullable T item, @NonNull ClickCallback callback);
}
