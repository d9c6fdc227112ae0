package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.listener;

import androidx.annotation.NonNull;

import com.jalladex.androidutils.view.listeners.ClickCallback;

/**
 * Told when the user selects an item that no item binder handles.
 */
public interface ItemEventListener<T> {
    /**
     * Called only when the binder is unset or does not accept the item.
     */
    void onItemSelected(@NonNull T item, @NonNull ClickCallback callback);
}
