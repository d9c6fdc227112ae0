package com.jalladex.view.uicomponents;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.BaseItemAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;

/**
 * RecyclerView adapter of UI blocks. Every params class it will show is passed to the
 * constructor; its position in that list gives its view type.
 */
public class UIBListAdapter2 extends BaseItemAdapter<AbstractUIBParams> {

    @NonNull private final UIBlockAdapterDelegate delegate;

    /** The context must be an activity (blocks are built with it). */
    @SafeVarargs
    public UIBListAdapter2(@NonNull Context context, @NonNull Class<? extends AbstractUIBParams>... blockTypes) {
        // Throws ClassCastException when the context is not an activity.
        this.delegate = new UIBlockAdapterDelegate((Activity) context, blockTypes);
    }

    /** View type of the params class, as used in the cells. */
    public int getViewType(@NonNull Class<? extends AbstractUIBParams> paramsClass) {
        return delegate.getViewTypeForClass(paramsClass);
    }

    @Override
    protected int getViewTypeForItem(@NonNull AbstractUIBParams item) {
        return delegate.getViewType(item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = delegate.createViewHolder(viewType);
        // A block inflated without a parent gets full width and wrap-content height; a block with
        // its own params keeps them.
        if (holder.itemView.getLayoutParams() == null)
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return holder;
    }

    @Override
    protected void bindItem(@NonNull RecyclerView.ViewHolder holder, @NonNull AbstractUIBParams item) {
        // The binder goes on the params before binding, so the block installs the click itself.
        delegate.attachClickListener(getItemBinder(), item);
        delegate.bindViewHolder(holder, item);
    }

    /** Clicks are set on the params by the delegate, so the blocks install them themselves. */
    @Override
    protected void attachItemClick(@NonNull View view, @NonNull AbstractUIBParams item) {
    }
}
