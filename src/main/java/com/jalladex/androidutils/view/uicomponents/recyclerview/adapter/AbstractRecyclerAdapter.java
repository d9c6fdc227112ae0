/*
 * Keeps one item decoration on the RecyclerView the adapter is attached to, rebuilt when it
 * attaches or when the divider provider changes, and removed on detach. The decoration asks the
 * provider, cell by cell, for a drawable, reserves that drawable's intrinsic height below the cell
 * and paints it there, so the provider decides both the spacing and the look.
 */
package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.decoration.DividerProvider;

/**
 * RecyclerView adapter that can draw a divider under each cell, as its {@link DividerProvider}
 * decides per cell.
 */
public abstract class AbstractRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int DIVIDER_COLOR = 0xFFE0E0E0;

    @Nullable private DividerProvider dividerProvider;
    /**
     * Set between attach and detach so that a provider set later can be installed at once.
     */
    @Nullable private RecyclerView attachedTo;
    @Nullable private RecyclerView.ItemDecoration decoration;

    /** Draws dividers chosen by the provider; null draws none. */
    public void setDividerProvider(@Nullable DividerProvider provider) {
        this.dividerProvider = provider;
        // Before the adapter is attached only the provider is stored; the decoration is built in
        // onAttachedToRecyclerView.
        if (attachedTo != null) installDecoration(attachedTo);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attachedTo = recyclerView;
        installDecoration(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (decoration != null) recyclerView.removeItemDecoration(decoration);
        decoration = null;
        attachedTo = null;
    }

    private void installDecoration(@NonNull RecyclerView recyclerView) {
        // The previous decoration is removed first so repeated installs don't stack dividers.
        if (decoration != null) recyclerView.removeItemDecoration(decoration);
        decoration = null;
        if (dividerProvider == null) return;
        // One dp, rounded down, never under 1 px: density 2.75 gives 2 px, density 0.75 gives 1
        // px.
        final int height = Math.max(1, (int) recyclerView.getResources().getDisplayMetrics().density);
        final ColorDrawable defaultDivider = new ColorDrawable(DIVIDER_COLOR) {
            @Override
            public int getIntrinsicHeight() {
                return height;
            }
        };
        decoration = new RecyclerView.ItemDecoration() {
            @Nullable
            private Drawable dividerFor(@NonNull RecyclerView parent, @NonNull View child) {
                final int position = parent.getChildAdapterPosition(child);
                // Cells that have no adapter position, such as ones being removed, get no divider
                // and no space.
                if (position == RecyclerView.NO_POSITION || dividerProvider == null) return null;
                return dividerProvider.dividerFor(parent, AbstractRecyclerAdapter.this, child, defaultDivider, getItemViewType(position));
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                final Drawable d = dividerFor(parent, view);
                // Space is reserved only at the bottom; a negative intrinsic height, which a plain
                // drawable may report, counts as 0.
                outRect.set(0, 0, 0, d == null ? 0 : Math.max(0, d.getIntrinsicHeight()));
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    final View child = parent.getChildAt(i);
                    final Drawable d = dividerFor(parent, child);
                    if (d == null) continue;
                    // Paints in the gap reserved below the cell, across the cell's own width.
                    final int top = child.getBottom();
                    d.setBounds(child.getLeft(), top, child.getRight(), top + Math.max(0, d.getIntrinsicHeight()));
                    d.draw(c);
                }
            }
        };
        recyclerView.addItemDecoration(decoration);
    }
}
