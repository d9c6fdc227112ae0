package com.jalladex.androidutils.view.uicomponents.listview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * List-view adapter that loads its rows page by page. Pages are numbered from 1: page n holds the
 * server rows (n-1)*pageSize+1 to n*pageSize. Reaching the last position loads the next page until
 * a page comes back shorter than the page size, or fails (then only a refresh loads again). Rows are
 * keyed by {@link #getObjectId} so that a row already shown is not added twice.
 */
public abstract class PaginatedListAdapter<T> extends BaseAdapter {

	private final Activity activity;
	@Nullable private final PullToRefreshListViewContainer container;
	protected final REAListView listView;
	private final List<T> items = new ArrayList<>();
	private final ProgressBar progressView;
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	@Nullable private View statusView;

	/** True once the first page has been handled; lists that show their post below the comments use it. */
	protected boolean hasFooter = false;
	private boolean loading = false;
	private boolean reachedEnd = false;
	private int nextPage = 1;
	/** Bumped by every first-page load, so answers of an older load are dropped. */
	private int generation = 0;
	/** The generation each page was last requested in. */
	private final SparseIntArray pageGenerations = new SparseIntArray();

	public PaginatedListAdapter(@NonNull Activity activity, @NonNull PullToRefreshListViewContainer container) {
		this.activity = activity;
		this.container = container;
		this.listView = container.getListView();
		this.progressView = new ProgressBar(activity);
		progressView.setVisibility(View.GONE);
		listView.addFooterView(progressView, null, false);
		container.setOnRefreshListener(new PullToRefreshListViewContainer.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadFirstPage(null);
			}
		});
	}

	// ---- what subclasses supply ----

	protected abstract int getObjectId(T item);

	protected abstract View getItemView(int position, T item, ViewGroup parent, View convertView);

	/** Requests page {@code page}; the answer goes to {@link #onPageLoaded(int, int, Runnable, Runnable, List)}. */
	protected abstract void loadPosts(int page, int pageSize, Runnable onSuccess, Runnable onFailure);

	protected int getPageSize() {
		return 20;
	}

	protected boolean shouldLoadMore(int position) {
		return true;
	}

	protected boolean acceptsItem(T item) {
		return item != null;
	}

	/** Fetches one row again; the answer goes to {@link #updatePost}. */
	protected void refreshPost(int itemId, @NonNull T item) {
	}

	/** Shown below the rows when the first page is empty; null shows nothing. */
	@Nullable
	protected View createEmptyView() {
		return null;
	}

	/** Shown below the rows when a page could not be loaded; null shows nothing. */
	@Nullable
	protected View createRefreshView() {
		return null;
	}

	/** Runs on the UI thread after each page: the row count before and after it. */
	@UiThread
	protected void onPageLoaded(int size, int newSize) {
	}

	/** Runs on the UI thread after the first page with the visible window of the list. */
	@UiThread
	protected void onScroll(int firstVisibleItem, int visibleItemCount) {
	}

	/** The position whose display loads the next page. */
	protected Integer getLastPosition() {
		return getCount() - 1;
	}

	/** The position returned for an id that is not in the list. */
	protected int getNoPosition() {
		return -1;
	}

	// ---- loading ----

	/** Clears nothing by itself: loads page 1, which replaces the rows when it arrives. */
	public void loadFirstPage(@Nullable final Runnable onDone) {
		generation++;
		reachedEnd = false;
		nextPage = 1;
		loadPage(1, onDone);
	}

	private void loadPage(final int page, @Nullable final Runnable onDone) {
		loading = true;
		final int loadGeneration = generation;
		pageGenerations.put(page, generation);
		setStatusView(null);
		progressView.setVisibility(View.VISIBLE);
		loadPosts(page, getPageSize(), new Runnable() {
			@Override
			public void run() {
				if (onDone != null && loadGeneration == generation) onDone.run();
			}
		}, new Runnable() {
			@Override
			public void run() {
				if (loadGeneration == generation) setStatusView(createRefreshView());
				if (onDone != null) onDone.run();
			}
		});
	}

	/**
	 * Takes the answer for page {@code page}: null is a failed load (onFailure runs), otherwise the
	 * rows are added (page 1 replaces the list) and onSuccess runs.
	 */
	protected void onPageLoaded(final int page, final int pageSize, @Nullable final Runnable onSuccess, @Nullable final Runnable onFailure,
								@Nullable final List<?> result) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pageGenerations.get(page, generation) != generation) return;
				loading = false;
				progressView.setVisibility(View.GONE);
				if (container != null) container.onRefreshComplete();
				if (result == null) {
					// the relayout that the failure causes redraws the last row: no page is asked
					// for again until a refresh
					reachedEnd = true;
					if (onFailure != null) onFailure.run();
					return;
				}
				final int size = items.size();
				if (page == 1) items.clear();
				for (Object row : result) {
					@SuppressWarnings("unchecked") final T item = (T) row;
					if (acceptsItem(item) && positionOf(getObjectId(item)) == getNoPosition()) items.add(item);
				}
				reachedEnd = result.size() < pageSize;
				nextPage = page + 1;
				if (page == 1) {
					hasFooter = true;
					if (items.isEmpty()) setStatusView(createEmptyView());
				}
				notifyDataSetChanged();
				onPageLoaded(size, items.size());
				if (page == 1) onScroll(listView.getFirstVisiblePosition(), listView.getChildCount());
				if (onSuccess != null) onSuccess.run();
			}
		});
	}

	private void setStatusView(@Nullable View view) {
		if (statusView != null) listView.removeFooterView(statusView);
		statusView = view;
		if (view != null) {
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			listView.addFooterView(view, null, false);
		}
	}

	/** A tappable message row (e.g. "Refresh") that reloads the list. */
	@NonNull
	protected final View createMessageView(@NonNull Activity activity, @NonNull String titleText) {
		return ListViewUtils.createMessageView(activity, null, titleText, null, new ClickListener(EventTracker.getSeventhId()) {
			@Override
			public void onClickImpl(@Nullable View view, @NonNull ClickCallback callback) {
				loadFirstPage(null);
				callback.complete();
			}
		});
	}

	// ---- rows ----

	public final Context getContext() {
		return activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return getRowView(position, convertView, parent);
	}

	public View getRowView(int position, View convertView, ViewGroup parent) {
		final Integer lastPosition = getLastPosition();
		if (!loading && !reachedEnd && lastPosition != null && position == lastPosition && shouldLoadMore(position)) {
			final int page = nextPage;
			// posted so that the adapter does not change while the list asks it for a row
			mainThread.post(new Runnable() {
				@Override
				public void run() {
					if (!loading && !reachedEnd && nextPage == page) loadPage(page, null);
				}
			});
		}
		return getItemView(position, getItem(position), parent, convertView);
	}

	private int positionOf(int itemId) {
		for (int i = 0; i < items.size(); i++) {
			if (getObjectId(items.get(i)) == itemId) return i;
		}
		return getNoPosition();
	}

	public void clear() {
		items.clear();
		hasFooter = false;
		notifyDataSetChanged();
	}

	/** Puts a new row first (a row with the same id is not added again). */
	public void addItem(T item) {
		if (positionOf(getObjectId(item)) != getNoPosition()) return;
		items.add(0, item);
		setStatusView(null);
		notifyDataSetChanged();
	}

	/** Replaces the row with the same id, if shown. */
	public void updateItem(@NonNull final T item) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final int position = positionOf(getObjectId(item));
				if (position == getNoPosition()) return;
				items.set(position, item);
				notifyDataSetChanged();
			}
		});
	}

	/** Takes the fetched copy of a row; null (e.g. deleted) removes it. */
	protected void updatePost(final int itemId, @Nullable final T item) {
		if (item == null) {
			removeItem(itemId);
		} else {
			updateItem(item);
		}
	}

	public void removeItem(final int itemId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final int position = positionOf(itemId);
				if (position == getNoPosition()) return;
				items.remove(position);
				notifyDataSetChanged();
			}
		});
	}

	/** Fetches the row with this id again, if shown. */
	public void refreshItem(int itemId) {
		final int position = positionOf(itemId);
		if (position != getNoPosition()) refreshPost(itemId, items.get(position));
	}

	/** Scrolls to the row with this id, if shown. */
	public void ensurePostVisible(final int itemId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final int position = positionOf(itemId);
				if (position != getNoPosition()) listView.setSelection(position + listView.getHeaderViewsCount());
			}
		});
	}
}
