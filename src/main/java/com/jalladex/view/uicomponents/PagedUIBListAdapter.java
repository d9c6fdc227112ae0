package com.jalladex.view.uicomponents;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.ItemBinder;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.paging.PagingAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;

/**
 * Paged pull-to-refresh list of data items, each shown as a UI block: {@link #load()} fetches the
 * first page and reaching the last row fetches the next one (rows as {@link PagingAdapter#loadPage}
 * asks for them). Items are keyed by {@link #getItemId}; block clicks go to the item binder, with
 * the item as the params' associated object.
 */
public abstract class PagedUIBListAdapter<T> extends PagingAdapter<T> {

    @NonNull private final UIBlockAdapterDelegate delegate;
    @Nullable private ItemBinder<AbstractUIBParams> itemBinder;

    @SafeVarargs
    public PagedUIBListAdapter(@NonNull Activity activity, @NonNull REPullRecyclerView parent, @NonNull Class<? extends AbstractUIBParams>... blockTypes) {
        super(activity, parent);
        this.delegate = new UIBlockAdapterDelegate(activity, blockTypes);
    }

    /** Id of an item; an item whose id is already shown is dropped. */
    protected abstract int getItemId(@NonNull T item);

    /** The block params that show the item. */
    @NonNull
    protected abstract AbstractUIBParams createParams(@NonNull T item);

    /** Shown when the first page is empty (none by default). */
    @Nullable
    protected View createEmptyView() {
        return null;
    }

    /** Shown when a load failed (none by default). */
    @Nullable
    protected View createRefreshView() {
        return null;
    }

    /** No page is loaded once this many items are shown. */
    protected int getMaxItems() {
        return Integer.MAX_VALUE;
    }

    /** A view with the text that reloads the list when clicked. */
    @NonNull
    protected final View createButton(@NonNull Activity activity, @NonNull String text) {
        return createErrorView(activity, text);
    }

    /** Fetches the first page (again). */
    public void load() {
        // The first load and later reloads take the same path.
        reload();
    }

    public void setItemBinder(@Nullable ItemBinder<AbstractUIBParams> itemBinder) {
        this.itemBinder = itemBinder;
        // Shown rows are rebound, so they pick up the new binder.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(@NonNull final ItemClickListener<AbstractUIBParams> listener) {
        setItemBinder(new ItemBinder<AbstractUIBParams>() {
            @Override
            public void bind(@Nullable AbstractUIBParams item, @NonNull ClickCallback callback) {
                listener.onItemClick(item, callback);
            }
        });
    }

    @Override
    protected View createHeaderView() {
        // The empty view fills the paging adapter's header slot.
        return createEmptyView();
    }

    @Override
    protected View createFooterView() {
        // The refresh view fills the paging adapter's footer slot.
        return createRefreshView();
    }

    @Override
    protected int keyOf(T item) {
        return getItemId(item);
    }

    @Override
    protected void onPageRangeLoaded(int firstPosition, int count) {
        // Marks the end once the shown items reach the cap, so no further page is asked for. The
        // default cap of Integer.MAX_VALUE is never reached in practice.
        if (itemCount() >= getMaxItems()) reachedEnd = true;
    }

    @Override
    protected int getItemViewTypeFor(@Nullable T item) {
        // A null item gets view type 0. Otherwise the type comes from params built for the item.
        // createParams runs again on bind, so it should give the same block type for the same
        // item.
        return item == null ? 0 : delegate.getViewType(createParams(item));
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = delegate.createViewHolder(viewType);
        // Blocks created without layout params are given full width and content height.
        if (holder.itemView.getLayoutParams() == null)
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return holder;
    }

    @Override
    protected void onBindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, @Nullable T item) {
        // A null item binds nothing, so the holder keeps its created state.
        if (item == null) return;
        final AbstractUIBParams params = createParams(item);
        // An associated object already set by createParams is kept. Otherwise the item becomes the
        // associated object, and that is what click handling receives.
        if (AbstractUIBParams.getAssociatedObject(params) == null) params.setAssociatedObject(item);
        // The current binder is attached on every bind. A null binder is passed on as it is.
        delegate.attachClickListener(itemBinder, params);
        delegate.bindViewHolder(holder, params);
    }
}
