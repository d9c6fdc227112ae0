/*
 * Serves a list of items followed by footer views to a RecyclerView, giving footers view types
 * from a high base and leaving item types, creation and binding to subclasses. Footers are hosted
 * in plain frames, and each bind moves the footer view into the frame of its holder. Binding an
 * item also sets its click handler, which goes to the item binder if it accepts the item, else to
 * the item event listener, else is cleared. Changing the binder or the listener rebinds every row
 * so each picks up the new routing.
 */
package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.listener.ItemEventListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.ItemBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, followed by footer views. A click on an item goes
 * to the item binder when it accepts the item, else to the item event listener.
 */
public abstract class BaseItemAdapter<T> extends AbstractRecyclerAdapter<RecyclerView.ViewHolder> {

    /** View types from this value up are footers. */
    private static final int FOOTER_TYPE_BASE = Integer.MAX_VALUE / 2;

    /**
     * The same list is returned by getItems; changes made through it send no notification.
     */
    private final List<T> items = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    @Nullable private ItemBinder<T> itemBinder;
    @Nullable private ItemEventListener<T> itemEventListener;

    public void addItem(@NonNull T item) {
        items.add(item);
        // Notifies only the new last item position.
        notifyItemInserted(items.size() - 1);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    public T getItem(int position) {
        return items.get(position);
    }

    @NonNull
    public List<T> getItems() {
        return items;
    }

    /** Footer shown after the items. */
    public void addFooterView(@NonNull View footer) {
        footers.add(footer);
        // A full refresh, since the footer positions follow the items.
        notifyDataSetChanged();
    }

    public void setItemBinder(@Nullable ItemBinder<T> itemBinder) {
        this.itemBinder = itemBinder;
        notifyDataSetChanged();
    }

    public void setItemEventListener(@Nullable ItemEventListener<T> listener) {
        this.itemEventListener = listener;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size() + footers.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Each footer gets a type of its own: with 3 items, position 3 (footer 0) gets
        // FOOTER_TYPE_BASE and position 4 gets FOOTER_TYPE_BASE + 1, so a frame made for one
        // footer is not recycled for another.
        if (position >= items.size()) return FOOTER_TYPE_BASE + position - items.size();
        return getViewTypeForItem(items.get(position));
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type at or above the base gets an empty full-width frame that wraps its height; the
        // footer is put in at bind time.
        if (viewType >= FOOTER_TYPE_BASE) {
            final FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(frame) { };
        }
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position >= items.size()) {
            final FrameLayout frame = (FrameLayout) holder.itemView;
            final View footer = footers.get(position - items.size());
            // A view can have only one parent, so the footer is taken out of any other parent
            // first; if it is already in this frame nothing changes.
            if (footer.getParent() != frame) {
                if (footer.getParent() instanceof ViewGroup) ((ViewGroup) footer.getParent()).removeView(footer);
                frame.removeAllViews();
                frame.addView(footer);
            }
            return;
        }
        final T item = items.get(position);
        bindItem(holder, item);
        // Set on every bind because a recycled holder still carries the handler of the item it
        // showed before.
        attachItemClick(holder.itemView, item);
    }

    /** Sends clicks on the item's view to the binder or the event listener. */
    protected void attachItemClick(@NonNull View view, @NonNull final T item) {
        // Read once, so the handler follows the binder and listener present at bind time.
        final ItemBinder<T> binder = itemBinder;
        final ItemEventListener<T> listener = itemEventListener;
        if (binder != null && binder.accepts(item)) {
            view.setOnClickListener(new ClickListener(binder.dataSource) {
                @Override
                public void onClickImpl(View v, ClickCallback callback) {
                    binder.bind(item, callback);
                }
            });
        }
        else if (listener != null) {
            view.setOnClickListener(new ClickListener(EventTracker.getSeventhId()) {
                @Override
                public void onClickImpl(View v, ClickCallback callback) {
                    listener.onItemSelected(item, callback);
                }
            });
        }
        else {
            // Clears a handler left over from a recycled row.
            view.setOnClickListener(null);
        }
    }

    @Nullable
    protected ItemBinder<T> getItemBinder() {
        return itemBinder;
    }

    /** View type of an item (below {@link Integer#MAX_VALUE} / 2). */
    protected abstract int getViewTypeForItem(@NonNull T item);

    @NonNull
    protected abstract RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType);

    protected abstract void bindItem(@NonNull RecyclerView.ViewHolder holder, @NonNull T item);
}
