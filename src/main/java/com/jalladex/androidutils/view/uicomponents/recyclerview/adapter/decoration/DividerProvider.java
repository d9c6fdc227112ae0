package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.decoration;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.AbstractRecyclerAdapter;

/**
 * Chooses the divider drawn under each cell of an {@link AbstractRecyclerAdapter}. By default
 * every cell gets the adapter's default divider; override to drop or change it.
 */
public class DividerProvider {

    /**
     * @param drawable     the default divider
     * @param cellViewType the view type of the cell
     * @return the divider to draw under the cell, or null for none
     */
    @Nullable
    protected Drawable getDividerDrawable(@NonNull RecyclerView parent, @NonNull AbstractRecyclerAdapter adapter,
                                          @NonNull View view, @NonNull Drawable drawable, int cellViewType) {
        // By default every cell keeps the adapter's divider. Return null for no divider, or return
        // another drawable.
        return drawable;
    }

    /** The divider for a cell, as {@link #getDividerDrawable} decides (for the adapter's decoration). */
    @Nullable
    public final Drawable dividerFor(@NonNull RecyclerView parent, @NonNull AbstractRecyclerAdapter adapter,
                                     @NonNull View view, @NonNull Drawable drawable, int cellViewType) {
        // This method is final so the decoration always asks getDividerDrawable. The returned
        // drawable's height sets both the gap and the strip that is drawn.
        return getDividerDrawable(parent, adapter, view, drawable, cellViewType);
    }
}
