/*
 * List separator row holder that inflates a fixed full-width line layout and has no item data to
 * show.
 */
package com.jalladex.androidutils.view.uicomponents.legacyvh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.AbstractViewHolder;

/**
 * Full-width line separating list rows.
 */
public class SeparatorViewHolder extends AbstractViewHolder<Context, Object> {

    public SeparatorViewHolder(@NonNull Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_simple_line_separator_full;
    }

    @NonNull
    @Override
    protected View inflateView(Context context, ViewGroup parent) {
        // False: the view is only sized from the parent's layout params here, not attached,
        // leaving the list to add it.
        return ViewUtils.getLayoutInflater(context).inflate(getLayoutResId(), parent, false);
    }

    /**
     * Empty, as a separator shows the same line for every item.
     */
    @Override
    public void setViewHolderContent(Object item) {
    }
}
