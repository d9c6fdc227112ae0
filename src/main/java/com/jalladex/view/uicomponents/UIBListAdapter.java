package com.jalladex.view.uicomponents;

import android.app.Activity;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Feed of UI blocks in a pull-to-refresh list, loaded page by page: {@link #reset()} (or a pull)
 * reloads from the first item, and scrolling near the end loads the next page. A page shorter
 * than asked ends the feed; items whose id is already shown are dropped.
 */
public abstract class UIBListAdapter extends UIBlocksAdapter {

    private static final int PAGE_SIZE = 20;
    /** Rows left below the visible ones when the next page is asked for. */
    private static final int LOAD_AHEAD = 3;

    @NonNull private final Activity activity;
    @NonNull private final PullToRefreshListViewContainer container;
    private final Set<Integer> loadedIds = new HashSet<>();
    private boolean loading;
    private boolean reachedEnd;
    /** Bumped by reset, so answers to requests made before it are dropped. */
    private int generation;
    /** The onSuccess handed with the latest request: an answer that comes with another one is older than a reset. */
    @Nullable private Runnable currentRequest;

    @SafeVarargs
    public UIBListAdapter(@NonNull Activity activity, @NonNull PullToRefreshListViewContainer container, @NonNull Class<? extends AbstractUIBParams>... viewTypes) {
        super(activity, viewTypes);
        this.activity = activity;
        this.container = container;
        container.setOnRefreshListener(new PullToRefreshListViewContainer.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reset();
            }
        });
        container.getListView().addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - LOAD_AHEAD) loadMore(visibleItemCount);
            }
        });
    }

    /** Id of an item, to drop items already shown when pages overlap. */
    protected abstract int getItemId(AbstractUIBParams params);

    /**
     * Loads count items from the startId-th one (1 = first) and hands them to
     * {@link #deliverItems} (null: the load failed).
     */
    protected abstract void loadItems(int startId, int count, Runnable onSuccess, Runnable onFailure);

    /** Whether more items may be loaded now. */
    protected boolean canLoadMore(int numVisibleItems) {
        return true;
    }

    /** Number of loaded items; the next page starts after them. */
    protected int getTotalCount() {
        return getCount();
    }

    /** Empties the feed and loads it again from the first item. */
    public void reset() {
        generation++;
        loading = false;
        reachedEnd = false;
        loadedIds.clear();
        clear();
        notifyDataSetChanged();
        loadPage();
    }

    /** Shows an item (e.g. one just posted) at the index, without loading. */
    public void insertItem(@NonNull AbstractUIBParams item, int index) {
        insert(item, Math.min(Math.max(0, index), getCount()));
        loadedIds.add(getItemId(item));
        notifyDataSetChanged();
    }

    private void loadMore(int visibleItems) {
        if (loading || reachedEnd || !canLoadMore(visibleItems)) return;
        loadPage();
    }

    private void loadPage() {
        loading = true;
        final int requestGeneration = generation;
        final int startId = getTotalCount() + 1;
        currentRequest = new Runnable() {
            @Override
            public void run() {
                if (requestGeneration == generation) loading = false;
            }
        };
        loadItems(startId, PAGE_SIZE, currentRequest, new Runnable() {
            @Override
            public void run() {
                if (requestGeneration == generation) loading = false;
            }
        });
    }

    /**
     * Called by {@link #loadItems} implementations with the loaded items (null when the load
     * failed); runs onSuccess or onFailure afterwards, on the UI thread. An answer to a request made
     * before the last reset is dropped.
     */
    protected final void deliverItems(final int startId, final int count, @Nullable final Runnable onSuccess, @Nullable final Runnable onFailure,
                                      @Nullable final List<AbstractUIBParams> items) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onSuccess != null && onSuccess != currentRequest) return;
                container.onRefreshComplete();
                if (items == null) {
                    if (onFailure != null) onFailure.run();
                    return;
                }
                if (items.size() < count) reachedEnd = true;
                for (AbstractUIBParams item : items) {
                    if (item == null) continue;
                    final int id = getItemId(item);
                    if (id != 0 && !loadedIds.add(id)) continue;
                    add(item);
                }
                notifyDataSetChanged();
                if (onSuccess != null) onSuccess.run();
            }
        });
    }
}
