package com.jalladex.view.uicomponents;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.ItemBinder;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.paging.PagingAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;

/**
 * Paged recycler list whose rows are data items of type T, each shown as the UI block
 * {@link #createUIBParams} makes of it (the item stays the params' associated object, for clicks).
 * The subclass loads the rows the list asks for in {@code loadPage(int, int, PageCallback<T>)}:
 * rows start..end, 1-based and inclusive, as {@link PagingAdapter} asks for them.
 */
public abstract class RecyclerListComponent<T> extends PagingAdapter<T> {

	@NonNull private final UIBlockAdapterDelegate delegate;
	@Nullable private ItemBinder<AbstractUIBParams> itemBinder;

	@SafeVarargs
	public RecyclerListComponent(@NonNull Activity activity, @NonNull REPullRecyclerView parent, @NonNull Class<? extends AbstractUIBParams>... blockTypes) {
		super(activity, parent);
		this.delegate = new UIBlockAdapterDelegate(activity, blockTypes);
	}

	/** The kind of the item (rows of different kinds never count as the same row). */
	protected abstract int getViewTypeFor(@NonNull T data);

	@NonNull
	protected abstract AbstractUIBParams createUIBParams(@NonNull T data);

	/** Shown when the first page is empty (none by default). */
	@Nullable
	protected View createEmptyView() {
		return null;
	}

	/** Rows left below the last shown one when the next page is asked for; the page size by default. */
	protected int getLoadMoreThreshold() {
		return getPageSize();
	}

	public void setItemBinder(@Nullable ItemBinder<AbstractUIBParams> itemBinder) {
		this.itemBinder = itemBinder;
		// Rebinds every shown row so the new binder reaches them.
		notifyDataSetChanged();
	}

	@Override
	protected View createHeaderView() {
		// The empty view fills the paging adapter's header slot.
		return createEmptyView();
	}

	@Override
	protected int keyOf(T item) {
		// Mixes the kind into the item's hash, so equal items of different kinds usually get
		// different keys. Example: kind 2 and hash 5 give 31 * 2 + 5 = 67.
		return 31 * getViewTypeFor(item) + item.hashCode();
	}

	@Override
	protected int getItemViewTypeFor(@Nullable T item) {
		// A null item gets type 0 without building params. Otherwise the params are built here
		// only to read the type, and built again when the row is bound.
		return item == null ? 0 : delegate.getViewType(params(item));
	}

	@NonNull
	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
		final RecyclerView.ViewHolder holder = delegate.createViewHolder(viewType);
		// A block inflated without a parent has no layout params. It then gets full width and
		// wrap-content height; a block that has its own params keeps them.
		if (holder.itemView.getLayoutParams() == null)
			holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return holder;
	}

	@Override
	protected void onBindItemViewHolder(@NonNull RecyclerView.ViewHolder holder, @Nullable T item) {
		// A null item leaves the holder as it was.
		if (item == null) return;
		final AbstractUIBParams params = params(item);
		// The binder goes on the params before the block is bound, so the bound block can install
		// the click.
		delegate.attachClickListener(itemBinder, params);
		delegate.bindViewHolder(holder, params);
	}

	@NonNull
	private AbstractUIBParams params(@NonNull T item) {
		final AbstractUIBParams params = createUIBParams(item);
		// Params that already carry an associated object keep it. Otherwise the item becomes that
		// object, so a click hands back the item itself.
		if (AbstractUIBParams.getAssociatedObject(params) == null) params.setAssociatedObject(item);
		return params;
	}
}
