/*
 * Lays out positions as headers, then items, then footers, giving every header and footer a view
 * type of its own from two high bases and hosting those views in frames made here, while item rows
 * come from the subclass. Item indices are positions minus the header count. Header and footer
 * additions notify the adapter, but addItem and clearItems send no notification, so the list sees
 * item changes on the next notify call.
 */
package com.jalladex.androidutils.view.uicomponents.recyclerview.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter: header views, then the items, then footer views. Subclasses make and
 * bind the item rows; {@link #onBindItem} is told each time an item row is bound.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Headers take types from 1073741823 up and footers from 1610612734 (1073741823 + 536870911)
     * up; item types have to stay below the header base.
     */
    private static final int HEADER_TYPE_BASE = Integer.MAX_VALUE / 2;
    private static final int FOOTER_TYPE_BASE = HEADER_TYPE_BASE + HEADER_TYPE_BASE / 2;

    private final List<View> headers = new ArrayList<>();
    private final List<T> items = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public void addHeaderView(@NonNull View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(@NonNull View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    @Nullable
    public T getItem(int itemIndex) {
        return items.get(itemIndex);
    }

    /** Number of items (without headers and footers). */
    public int itemCount() {
        return items.size();
    }

    public int headerCount() {
        return headers.size();
    }

    @Override
    public int getItemCount() {
        return headers.size() + items.size() + footers.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // With 2 headers and 3 items: positions 0 and 1 get HEADER_TYPE_BASE and HEADER_TYPE_BASE
        // + 1, positions 2 to 4 get item types, and position 5 gives itemIndex 3, so
        // FOOTER_TYPE_BASE + 0.
        if (position < headers.size()) return HEADER_TYPE_BASE + position;
        final int itemIndex = position - headers.size();
        if (itemIndex < items.size()) return getItemViewTypeFor(items.get(itemIndex));
        return FOOTER_TYPE_BASE + itemIndex - items.size();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header and footer types both lie at or above HEADER_TYPE_BASE, so this one check covers
        // both.
        if (viewType >= HEADER_TYPE_BASE) {
            final FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(frame) { };
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int itemIndex = position - headers.size();
        if (position < headers.size() || itemIndex >= items.size()) {
            // Picks the header or footer view for the position, then, since a view has only one
            // parent, moves it out of any other parent into this frame unless it is already there.
            final View view = position < headers.size() ? headers.get(position) : footers.get(itemIndex - items.size());
            final FrameLayout frame = (FrameLayout) holder.itemView;
            if (view.getParent() != frame) {
                if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
                frame.removeAllViews();
                frame.addView(view);
            }
            return;
        }
        final T item = items.get(itemIndex);
        onBindItemViewHolder(holder, item);
        // onBindItem gets the adapter position, headers counted, not the item index.
        onBindItem(holder, position, item);
    }

    /** Told after an item row is bound (position counts the headers). */
    public void onBindItem(@NonNull RecyclerView.ViewHolder holder, int position, @Nullable T item) {
    }

    /** View type of an item row (below {@link Integer#MAX_VALUE} / 2). */
    protected int getItemViewTypeFor(@Nullable T item) {
        // Every item row shares type 0 unless a subclass overrides this.
        return 0;
    }

    @NonNull
    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, @Nullable T item);
}
