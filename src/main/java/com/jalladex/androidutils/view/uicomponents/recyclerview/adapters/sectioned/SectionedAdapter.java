package com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.sectioned;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.utils.SortedArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple (non-recycling) decorating adapter which adds headers to some other adapter.
 * @param <T> the type of data shown by the decorated adapter
 */
public final class SectionedAdapter<T> extends ItemList<T> {

    /**
     * Flattened rows: delegate items with a null placed at each header row.
     */
    @NonNull private final List<T> items = new ArrayList<>();
    /**
     * Header row index to section key; a row is a header only if it has an entry here.
     */
    @NonNull private final Map<Integer, String> headerKeys = new HashMap<>();
    /**
     * First header row for each key; a key already present gets no second header.
     */
    @NonNull private final Map<String, Integer> positionsByKey = new HashMap<>();
    /**
     * Header rows kept sorted so toItemIndex can stop at the first header past the index.
     */
    @NonNull private final List<Integer> headerPositions = new SortedArrayList<>();
    @Nullable private HeaderCallback<T> headerCallback = null;

    @NonNull private final ItemList<T> delegate;

    /**
     * Construct a sectioned adapter, decorating the delegate data (existing items included).
     *
     * @param delegate the base adapter
     */
    public SectionedAdapter(@NonNull final ItemList<T> delegate) {
        this.delegate = delegate;
        // Items already in the delegate get their headers straight away.
        rebuild();
    }

    @Override
    public void addItem(T item) {
        // The delegate's size before the add is the new item's index among items without headers.
        final int previousSize = delegate.size();
        delegate.addItem(item);
        insertItem(previousSize, item);
    }

    /**
     * Called to check if an item at a specific index has a header.
     */
    public boolean hasHeader(int position) {
        return headerKeys.containsKey(position);
    }

    /**
     * Configure the adapter to show headers. Passing <code>null</code> hides the headers.
     */
    public void setHeaderCallback(@Nullable HeaderCallback<T> headerCallback) {
        // Same callback instance: nothing changes, so the full rebuild is skipped.
        if (this.headerCallback == headerCallback) return;
        this.headerCallback = headerCallback;
        rebuild();
    }

    /**
     * Create a viewholder for the header. Returns <code>null</code> if there is no header callback set.
     */
    @NonNull
    public RecyclerView.ViewHolder createHeaderViewHolder() {
        if (headerCallback == null) {
            // Returns null despite the NonNull annotation when headers are off.
            return null;
        }
        return headerCallback.createViewHolder();
    }

    /**
     * Bind an existing holder to act as a header.
     */
    public void bindHeader(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (headerCallback == null) return;
        final String headerKey = headerKeys.get(position);
        // Rows that are not headers are ignored.
        if (headerKey == null) return;
        headerCallback.bindHeader(holder, headerKey);
    }

    @Override
    public void clear() {
        // Header tables depend on the delegate contents, so all of them are rebuilt after
        // clearing.
        delegate.clear();
        rebuild();
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public T getItem(final int position) {
        return items.get(position);
    }

    // Shifts the index past every header placed at or before it
    private int toItemIndex(final int sectionedIndex) {
        int itemIndex = sectionedIndex;
        for (Integer headerIndex : headerPositions) {
            // The list is sorted, so the first header past the index ends the scan.
            if (headerIndex > itemIndex) break;
            itemIndex++;
        }
        return itemIndex;
    }

    private void insertItem(final int sectionedIndex, final T item) {
        final int itemIndex = toItemIndex(sectionedIndex);
        // The item goes in first; a new header is then put at the same index, which pushes the
        // item down one row.
        items.add(itemIndex, item);

        if (headerCallback == null) return;
        final String key = headerCallback.keyOf(item);
        // Only the first item of each key opens a section; items with a key already seen go in
        // without a header.
        if (positionsByKey.containsKey(key)) return;

        // The null row stands for the header and sits right above the item.
        items.add(itemIndex, null);
        headerKeys.put(itemIndex, key);
        positionsByKey.put(key, itemIndex);
        headerPositions.add(itemIndex);
    }

    /**
     * Forces a rebuild of this adapter from the contents of the delegate. If headers are enabled, they are
     * inserted again as well.
     */
    public void rebuild() {
        items.clear();
        headerKeys.clear();
        positionsByKey.clear();
        headerPositions.clear();
        // Items are inserted in delegate order, so each one's header-free index equals i.
        for (int i = 0; i < delegate.size(); i++) {
            final T item = delegate.getItem(i);
            insertItem(i, item);
        }
    }
}
