package com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.sectioned;

import androidx.annotation.Nullable;

/**
 * An indexed list of items, as shown by a list adapter.
 */
public abstract class ItemList<T> {

    public abstract void addItem(T item);

    public abstract void clear();

    /**
     * Positions run from 0 to size() - 1.
     */
    public abstract int size();

    @Nullable
    public abstract T getItem(int position);
}
