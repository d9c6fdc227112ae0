package com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.paging;

import androidx.annotation.Nullable;

import com.jalladex.utils.PageResult;

import java.util.List;

/**
 * Delivers one requested page of items; a null list means the load failed or was cleared.
 */
public abstract class PageCallback<T> {

    /**
     * Callback to the task which asked for this page.
     *
     * @param pageResult The data of the page set.
     */
    public abstract void onResult(@Nullable List<T> pageResult);

    /**
     * Delivers a <code>null</code> result.
     */
    public final void clear() {
        // Receivers treat null as no data, not as an empty page.
        onResult(null);
    }

    /**
     * An extra callback using a {@link PageResult}.
     */
    public final void accept(@Nullable PageResult<T> pageResult) {
        // A null PageResult becomes a null list, not an empty one.
        onResult(pageResult == null ? null : pageResult.getList());
    }
}
