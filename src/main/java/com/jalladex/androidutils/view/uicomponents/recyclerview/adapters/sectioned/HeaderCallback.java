package com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.sectioned;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Section headers of a {@link SectionedAdapter}: items with the same key share one section, whose
 * header is shown above the first of them.
 */
public interface HeaderCallback<T> {

    /** The section key of an item. */
    @NonNull
    String keyOf(T item);

    @NonNull
    RecyclerView.ViewHolder createViewHolder();

    /**
     * The key is the value keyOf returns for the section's items.
     */
    void bindHeader(@NonNull RecyclerView.ViewHolder holder, @NonNull String key);
}
