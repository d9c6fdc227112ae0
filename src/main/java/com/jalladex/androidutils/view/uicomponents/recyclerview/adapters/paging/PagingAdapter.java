/*
 * Loads list rows in numbered ranges through the subclass's loadPage, appending each result on the
 * UI thread and requesting the next range when the last item row is bound. refresh starts again at
 * row 1, and its callback resets the items, loaded keys, skip count and end flag before appending.
 * loadNextPage continues from the item count plus the skipped rows. Items whose key was already
 * seen are skipped and counted, so later ranges still line up with the server's rows. A progress
 * row and optional header and footer views are extra adapter rows; the header shows for an empty
 * first page and the footer for a null result.
 */
package com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.paging;

import com.dub.app.ou.R;
import app.imaging.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.listview.ListViewUtils;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.BaseAdapter;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Adapter using pagination (i.e. loading items in chunks instead of full load).
 *
 * @param <T> the item model type
 */
public abstract class PagingAdapter<T> extends BaseAdapter<T> {

    /**
     * Every list and view change is posted through this activity's UI thread, because loadPage
     * callbacks are not tied to any thread.
     */
    private final Activity activity;

    /**
     * If the last page response hasn't given a full page yet, we give up.
     */
    protected boolean reachedEnd = false;
    /**
     * Server rows that did not become items, such as already-loaded keys and footer items. They
     * are added to the item count to get the next start row, and reset on refresh.
     */
    private int skippedCount = 0;
    /**
     * True while a range request is out, so onBindItem does not start a second one.
     */
    private boolean loading = false;
    /**
     * Keys of the items added since the last refresh, used by isLoaded to drop duplicates that
     * shift into a later range.
     */
    private final Set<Integer> loadedKeys = new TreeSet<>();
    protected final RecyclerView recyclerView;
    @Nullable private final View headerView;
    @Nullable private final View footerView;
    private View progressView = null;
    /**
     * Null unless built from a REPullRecyclerView; it ends that view's refresh once a refresh
     * result has been applied.
     */
    private final Runnable onRefresh;

    /**
     * Helper constructor to update REPullRecyclerView element.
     */
    public PagingAdapter(@NonNull final Activity activity, @NonNull final REPullRecyclerView parent) {
        this(activity, parent.getRecyclerView(), parent::finishRefresh);
        // reload shows the progress row, and the hide queued right after it removes it again, so a
        // pull refresh does not show this adapter's own progress row.
        parent.setOnRefreshListener(r -> {
            reload();
            setProgressVisible(false);
        });
    }

    /**
     * Normal constructor.
     */
    public PagingAdapter(@NonNull final Activity activity, @NonNull final RecyclerView recyclerView) {
        this(activity, recyclerView, null);
    }

    private PagingAdapter(@NonNull final Activity activity, @NonNull final RecyclerView recyclerView, final Runnable onRefresh) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.onRefresh = onRefresh;
        if (getProgressMode() != 0) {
            progressView = ViewUtils.getLayoutInflater((Context) activity).inflate(R.layout.component_list_progressbar, recyclerView, false);
            final int progressDefaultHeight = progressView.getLayoutParams().height;
            if (getProgressMode() < 0) addFooterView(progressView);
            else addHeaderView(progressView);
        }

        headerView = createHeaderView();
        if (headerView != null) {
            // The frame stays as the adapter row while setViewVisible changes only the inner
            // view's height and visibility.
            final FrameLayout layout = new FrameLayout(activity);
            layout.addView(headerView, new ViewGroup.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            addHeaderView(layout);
        }

        footerView = createFooterView();
        if (footerView != null) {
            final FrameLayout layout = new FrameLayout(activity);
            layout.addView(footerView, new ViewGroup.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            // The footer view goes in as a footer view, so it appears below the list items.
            addFooterView(layout);
        }
        // Both views start hidden. Only an empty first page or a null result shows them again.
        setViewVisible(footerView, false);
        setViewVisible(headerView, false);

        setLoading(false);
    }
    /**
     * Builds the callback for a range starting at row 1. It resets all paging state, appends the
     * result as a first page so an empty list shows the header, then ends the pull refresh,
     * scrolls and runs onDone.
     */
    private PageCallback<T> createCallback(final int startPageNumber, final int endPageNumber, final Runnable onDone) {
        return new PageCallback<T>() {
            @Override
            public void onResult(@Nullable List<T> items) {
                activity.runOnUiThread(() -> {
                    PagingAdapter.this.clearItems();
                    loadedKeys.clear();
                    skippedCount = 0;
                    reachedEnd = false;
                });
                // With the default first size of 20 the range is 1 to 19, so pageSize here is 19,
                // and fewer than 19 items sets reachedEnd.
                appendItems(items, endPageNumber - startPageNumber + 1, startPageNumber == 1);
                activity.runOnUiThread(() -> {
                    PagingAdapter.this.onRefreshDone();
                    final Integer scrollPosition = getScrollTarget();
                    if (scrollPosition != null) recyclerView.scrollToPosition(scrollPosition);
                    // Runs after the queued UI work that clears and appends the items.
                    if (onDone != null) onDone.run();
                });
            }
        };
    }

    /**
     * A hidden view stays laid out at 1 pixel high and INVISIBLE rather than GONE; showing it
     * restores WRAP_CONTENT height.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view == null) return;
        activity.runOnUiThread(() -> {
            final ViewGroup.LayoutParams layout = view.getLayoutParams();
            if (layout != null) {
                layout.height = visible ? RecyclerView.LayoutParams.WRAP_CONTENT : 1;
                view.setLayoutParams(layout);
            }
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        });
    }

    private void appendItems(final List<T> items, final int pageSize, final boolean hasHeader) {
        // Check header/footer
        activity.runOnUiThread(() -> {
            if (items == null) setViewVisible(footerView, true);
            else if (items.isEmpty() && hasHeader) setViewVisible(headerView, true);
        });

        // hide spinner
        if (items == null) {
            // A null result stops the spinner and requests no further range.
            setLoading(false);
            return;
        }

        activity.runOnUiThread(() -> {
            // A short page marks the end, so onBindItem stops asking for more.
            if (items.size() < pageSize) reachedEnd = true;

            final Integer firstVisiblePosition = ViewUtils.getFirstVisiblePosition(recyclerView);
            boolean serverReachedEnd = false;
            int addedCount = 0;
            // Leading items that are already loaded are skipped; the first new item sets
            // serverReachedEnd, after which loaded items are neither added nor counted. For keys
            // 5, 6 and 7 where 5 and 6 are loaded, this gives 2 skipped and 1 added.
            for (T item : items) {
                final int key = keyOf(item);
                final boolean isLoaded = isLoaded(item);
                final boolean isFooter = isFooter(item);
                if (isFooter)
                    skippedCount++;
                else if (!serverReachedEnd && isLoaded){
                    skippedCount++;
                    continue;
                }
                else serverReachedEnd = true;
                if (!isLoaded && !isFooter) {
                    addedCount++;
                    final int beforeCount = itemCount();
                    addItem(item);
                    // If addItem grew the list by more than one row, the skip count is lowered by
                    // one so the next start row stays aligned.
                    if (itemCount() - beforeCount > 1) {
                        skippedCount--;
                    }
                    loadedKeys.add(key);
                }
            }
            notifyDataSetChanged();
            onPageRangeLoaded((firstVisiblePosition == null ? 0 : firstVisiblePosition), addedCount);
            setLoading(false);

            // If every item was a duplicate or a footer and the end is not reached, the next range
            // is requested at once, since no new row would trigger onBindItem.
            if (!serverReachedEnd && !this.reachedEnd) {
                loadNextPage();
            }
        });
    }

    protected void onPageRangeLoaded(final int firstPosition, final int count) { }

    private void setLoading(final boolean loading) {
        this.loading = loading;
        setProgressVisible(loading);
    }

    private void setProgressVisible(final boolean visible) {
        activity.runOnUiThread(() -> {
            if (progressView == null) return;
            progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        });
    }

    private void onRefreshDone() {
        if (onRefresh != null) onRefresh.run();
    }

    /**
     * Clear existing items, and start a page load from the beginning.
     */
    public void reload() {
        refresh(null);
    }

    /**
     * Load the first page again, and run the specified command when done.
     */
    public void refresh(final Runnable onDone) {
        setLoading(true);
        setViewVisible(footerView, false);
        setViewVisible(headerView, false);
        final int endPage = getFirstPageSize() - 1;
        loadPage(1, endPage, createCallback(1, endPage, onDone));
    }

    private void loadNextPage() {
        setLoading(true);
        // Rows are 1-based and inclusive: with 20 items, 3 skipped and a page size of 20, the next
        // range is 24 to 43.
        final int startPage = itemCount() + 1 + getSkippedCount();
        final int endPage = startPage + getPageSize() - 1;
        loadPage(startPage, endPage, new PageCallback<T>() {
            @Override
            public void onResult(@Nullable List<T> items) {
                appendItems(items, endPage - startPage + 1, false);
            }
        });
    }

    /**
     * Override this if you want a header.
     */
    protected View createHeaderView() {
        return null;
    }

    /**
     * Override this if you want a footer.
     */
    protected View createFooterView() {
        return null;
    }

    /**
     * Return the number of skipped rows because of an item already loaded in a previous page.
     */
    protected int getSkippedCount() {
        return skippedCount;
    }

    /**
     * Position to scroll to after a refresh.
     */
    @Nullable
    protected Integer getScrollTarget() {
        return 0;
    }

    /**
     * Override this to change the size of the first loaded page.
     */
    protected int getFirstPageSize() {
        return 20;
    }

    /**
     * Override this to change the size of each following loaded page.
     */
    protected int getPageSize() {
        return 20;
    }

    /**
     * Default implementation for error management.
     */
    protected final View createErrorView(final @NonNull Activity activity, final @NonNull String titleText) {
        return ListViewUtils.createMessageView(activity, null, null, titleText, new ClickListener(EventTracker.getSeventhId()) {
            @Override
            public void onClickImpl(final @Nullable View view, final @NonNull ClickCallback callback) {
                reload();
            }
        });
    }

    protected abstract void loadPage(int start, int end, @NonNull PageCallback<T> callback);
    protected abstract int keyOf(T item);
    /**
     * Footer items are counted as skipped and never added to the list.
     */
    protected boolean isFooter(T item) {return false;}

    // Adapter method overrides

    @Override
    public void onBindItem(@NonNull RecyclerView.ViewHolder holder, int position, @Nullable T item) {
        // Only binding the last item row starts the next range. With 2 header rows and 20 items,
        // position 21 does so, unless the end was reached or a load is already running.
        if (reachedEnd || itemCount() - 1 != position - headerCount() || loading) return;
        loadNextPage();
    }

    protected boolean isLoaded(final T item) {
        final int key = keyOf(item);
        return loadedKeys.contains(key);
    }

    /**
     * Where to show the progress wheel: 0 for none, negative as a footer, positive as a header.
     */
    protected int getProgressMode() {
        return 1;
    }
}
