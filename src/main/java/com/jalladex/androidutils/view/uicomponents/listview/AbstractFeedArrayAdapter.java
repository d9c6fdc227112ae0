package com.jalladex.androidutils.view.uicomponents.listview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickListener;

import app.imaging.ViewUtils;

import java.util.List;

/**
 * List adapter of a paged feed, newest items first. Pages are asked with {@link #refreshQuery} as
 * 1-based inclusive row ranges [start, end] and handed back with {@link #queryResult}.
 * <ul>
 * <li>{@link #refreshMostRecent} asks rows 1..{@link #getListRefreshMostRecentItemCount}. When the
 * list already holds the last row of that page (by {@link #isDuplicateObject}), its new rows go on
 * top of the list; otherwise (empty list, last page, or a gap) the page replaces the list.</li>
 * <li>Showing the last row loads the next {@link #getListRefreshOlderItemCount} rows, from the
 * row after the listed ones (items that came on top since only make the pages overlap), appended
 * without the ones already listed, until a page comes back short or empty.</li>
 * </ul>
 * A loading row (list footer) shows while a page loads, and {@link #getEmptyStateFooterView} when
 * a load leaves the list empty.
 */
public abstract class AbstractFeedArrayAdapter<T> extends ItemListAdapter<T> {

	private static final int DEFAULT_PAGE_SIZE = 20;

	@NonNull private final Activity activity;
	@NonNull protected final ListView listView;
	@Nullable private final PullToRefreshListViewContainer pullToRefreshContainer;
	/** Footer holding the loading row and the empty state view. */
	@NonNull private final FrameLayout footerContainer;
	@NonNull private final Handler handler = new Handler(Looper.getMainLooper());
	@Nullable private View waitView;
	@Nullable private View emptyStateView;

	/** The query whose result is awaited; results of any other query are dropped. */
	@Nullable private Query currentQuery;
	/** Rows loaded but not listed (ignored); with the listed items they give the next page's start. */
	private int ignoredRows;
	/**
	 * True until the first refresh, so no older page loads before it.
	 */
	private boolean reachedEnd = true;

	public AbstractFeedArrayAdapter(@NonNull Activity activity, @NonNull ListView listView) {
		this(activity, listView, null);
	}

	/** Pulling the container down refreshes the most recent items. */
	public AbstractFeedArrayAdapter(@NonNull Activity activity, @NonNull final PullToRefreshListViewContainer pullToRefreshListViewContainer) {
		this(activity, pullToRefreshListViewContainer.getListView(), pullToRefreshListViewContainer);
		pullToRefreshListViewContainer.setOnRefreshListener(new PullToRefreshListViewContainer.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The query's post runnable ends the pull indicator once the result is in.
				refreshMostRecent();
			}
		});
	}

	private AbstractFeedArrayAdapter(@NonNull Activity activity, @NonNull ListView listView, @Nullable PullToRefreshListViewContainer container) {
		// No row layout resource is used, because rows come from createView.
		super(activity, 0);
		this.activity = activity;
		this.listView = listView;
		this.pullToRefreshContainer = container;
		footerContainer = new FrameLayout(activity);
		// The footer is not selectable and is counted outside getCount.
		listView.addFooterView(footerContainer, null, false);
	}

	// ---- what subclasses implement ----

	/** Row view of the item at position (convertView: a row to reuse, or null). */
	protected abstract View createView(int position, T item, ViewGroup parent, View convertView);

	/** Identity of an item, used to drop items already listed. */
	protected abstract int getObjectId(T item);

	/**
	 * Loads rows start..end (1-based, inclusive) and passes them, with the two runnables unchanged,
	 * to {@link #queryResult}; from any thread.
	 */
	protected abstract void refreshQuery(int start, int end, Runnable preRunnable, Runnable postRunnable);

	// ---- what subclasses may override ----

	/** Items never listed (the rows still count as loaded). */
	protected boolean isIgnoredObject(T item) {
		return false;
	}

	/** True when an item with the same {@link #getObjectId} is already listed. */
	protected boolean isDuplicateObject(T item) {
		// Linear scan: applying a page of n rows to m listed items costs about n×m id lookups.
		final int id = getObjectId(item);
		for (int i = 0; i < getCount(); i++) {
			final T listed = getItem(i);
			if (listed != null && getObjectId(listed) == id) return true;
		}
		return false;
	}

	protected int getListRefreshMostRecentItemCount() {
		return DEFAULT_PAGE_SIZE;
	}

	protected int getListRefreshOlderItemCount() {
		return DEFAULT_PAGE_SIZE;
	}

	/** Position the list scrolls to when a refresh replaced its content; null keeps the scroll. */
	@Nullable
	protected Integer getPositionAfterClearRefresh() {
		// By default, scrolls back to the top.
		return 0;
	}

	/** Scrolls to rows added on top by {@link #insertAtStart} or a refresh. */
	protected void setSelectionAfterAdding(int nbAdded, int insertedIndex) {
		listView.setSelection(insertedIndex);
	}

	/** Where the loading row shows: -1 nowhere, any other value as the list's footer. */
	protected int getListWaitViewPosition() {
		// Any value other than -1 shows the loading row; 0 is the default.
		return 0;
	}

	/** View shown as footer when a load leaves the list empty; null shows nothing. */
	@Nullable
	protected View getEmptyStateFooterView() {
		return null;
	}

	/** Called on the UI thread after a load ended or items were inserted. */
	protected void listContentChanged() {
	}

	/** Whether the row at position can be clicked. */
	protected boolean ollIsEnabled(int position) {
		return true;
	}

	// ---- what callers use ----

	/** Empty state view: icon, title and message (each optional); tapping it runs onClick. */
	@NonNull
	public static View createFooterView(@NonNull Activity activity, @Nullable @DrawableRes Integer iconResId, @Nullable String title,
										@Nullable String message, @Nullable ClickListener onClick) {
		return ListViewUtils.createMessageView(activity, iconResId, title, message, onClick);
	}

	public void refreshMostRecent() {
		refreshMostRecent(null);
	}

	/** Loads the most recent items (see the class comment); onDone then runs on the UI thread. */
	public void refreshMostRecent(@Nullable final Runnable onDone) {
		// currentQuery and the list are only touched on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// At least one row is asked, even when the count is zero or negative.
				final int count = Math.max(1, getListRefreshMostRecentItemCount());
				// Replaces any query in flight, so that query's result is then dropped and this
				// refresh takes over.
				startQuery(new Query(true, onDone), 1, count);
			}
		});
	}

	/** Puts item on top of the list and scrolls to it. */
	public void insertAtStart(T item) {
		insertAtStartWithoutScrolling(item);
		setSelectionAfterAdding(1, 0);
	}

	public void insertAtStartWithoutScrolling(T item) {
		insert(item, 0);
		// The list is no longer empty, so the empty state hides.
		setEmptyStateVisible(false);
		listContentChanged();
	}

	/** Hands a failed page (no result) back; see {@link #refreshQuery}. */
	protected void queryResult(int start, int end, Runnable preRunnable, Runnable postRunnable) {
		queryResult(start, end, preRunnable, postRunnable, null);
	}

	/**
	 * Hands a page back, from any thread; see {@link #refreshQuery}. Null: the load failed, the list
	 * stays as it is (after a failed older page, paging stops until the next refresh).
	 */
	protected void queryResult(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable, @Nullable final List<? extends T> rows) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Identity check: only the awaited query applies its rows and hides the loading
				// row. Stale results go straight to their post runnable.
				if (preRunnable != null && preRunnable == currentQuery) {
					preRunnable.run();
					// Cleared before the rows are applied, so applyOlder can start the next query.
					currentQuery = null;
					if (rows == null) {
						// A failed older page stops paging; a failed refresh keeps the paging
						// state as it was.
						reachedEnd = reachedEnd || !((Query) preRunnable).mostRecent;
						setEmptyStateVisible(getCount() == 0);
					}
					else if (((Query) preRunnable).mostRecent) applyMostRecent(start, end, rows);
					else applyOlder(start, end, rows);
				}
				// Runs for every result, stale or not, so the pull indicator and onDone always
				// finish.
				if (postRunnable != null) postRunnable.run();
			}
		});
	}

	// ---- ItemListAdapter ----

	@NonNull
	@Override
	public final View getItemView(int position, View convertView, ViewGroup parent) {
		// Only for the last item row (the footer is not counted), and only while more pages remain
		// and none is loading.
		if (position == getCount() - 1 && !reachedEnd && currentQuery == null) {
			// Posted: the list must not change while it lays out its rows.
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadOlder();
				}
			});
		}
		return createView(position, getItem(position), parent, convertView);
	}

	@Override
	protected boolean isItemEnabled(int position) {
		return ollIsEnabled(position);
	}

	// ---- paging ----

	private void loadOlder() {
		if (reachedEnd || currentQuery != null || getCount() == 0) return;
		// The next start counts listed and ignored rows. For example, 18 listed and 2 ignored,
		// with page size 20, asks rows 21..40.
		loadOlderFrom(getCount() + ignoredRows + 1);
	}

	private void loadOlderFrom(int start) {
		// A page size of zero or less still asks one row.
		final int count = Math.max(1, getListRefreshOlderItemCount());
		startQuery(new Query(false, null), start, start + count - 1);
	}

	private void startQuery(@NonNull Query query, int start, int end) {
		currentQuery = query;
		// Older pages always show the loading row; a refresh shows it only on an empty list.
		if (!query.mostRecent || getCount() == 0) {
			setEmptyStateVisible(false);
			setWaitViewVisible(true);
		}
		// The Query itself is the pre runnable, so its identity marks whose result comes back.
		refreshQuery(start, end, query, query.postRunnable);
	}

	/**
	 * A page is the last one when it holds no rows, or fewer than end - start: one row of slack, as
	 * pages that build their rows from server items (adding separator rows) may come one short.
	 */
	private static boolean isLastPage(int start, int end, @NonNull List<?> rows) {
		// For example, with start 1 and end 20: 19 rows is a full page, but 18 rows is the last
		// page.
		return rows.isEmpty() || rows.size() < end - start;
	}

	private boolean isIgnored(@Nullable T row) {
		return row == null || isIgnoredObject(row);
	}

	private void applyMostRecent(int start, int end, @NonNull List<? extends T> rows) {
		final boolean lastPage = isLastPage(start, end, rows);
		T lastRow = null;
		// The last kept row decides whether the page reaches items already listed.
		for (T row : rows) if (!isIgnored(row)) lastRow = row;

		// Notifications are held until every row is in, then sent once.
		setNotifyOnChange(false);
		// Merging needs a non-empty list, a full page, and the page's last row already listed.
		// Anything else replaces the list.
		if (getCount() > 0 && !lastPage && lastRow != null && isDuplicateObject(lastRow)) {
			// The page reaches rows already listed: its new rows go on top.
			int added = 0;
			for (T row : rows) {
				// Inserted in page order at the top, so the newest row stays first. ignoredRows is
				// not updated, because later older pages overlap and the overlap is dropped as
				// duplicates.
				if (!isIgnored(row) && !isDuplicateObject(row)) insert(row, added++);
			}
			notifyDataSetChanged();
			if (added > 0) setSelectionAfterAdding(added, 0);
		} else {
			clear();
			ignoredRows = 0;
			for (T row : rows) {
				// Counting the ignored rows makes the next older page start after them.
				if (isIgnored(row)) ignoredRows++;
				else if (!isDuplicateObject(row)) add(row);
			}
			notifyDataSetChanged();
			// Only a replace resets the paging state; a merge keeps it.
			reachedEnd = lastPage;
			final Integer position = getPositionAfterClearRefresh();
			if (position != null) listView.setSelection(position);
		}
		setEmptyStateVisible(getCount() == 0);
	}

	private void applyOlder(int start, int end, @NonNull List<? extends T> rows) {
		setNotifyOnChange(false);
		int added = 0;
		for (T row : rows) {
			if (isIgnored(row)) ignoredRows++;
			else if (!isDuplicateObject(row)) {
				add(row);
				added++;
			}
		}
		notifyDataSetChanged();
		// A failed load never reaches here; a short or empty page ends paging.
		reachedEnd = isLastPage(start, end, rows);
		// A full page of rows already listed changes nothing on screen: the rows after it are asked now.
		if (added == 0 && !reachedEnd) loadOlderFrom(start + rows.size());
	}

	private void setWaitViewVisible(boolean visible) {
		// A negative position never shows the loading row, but hiding it still works.
		if (visible && getListWaitViewPosition() < 0) return;
		if (waitView == null) {
			if (!visible) return;
			// Inflated the first time it shows, then reused.
			waitView = ViewUtils.getLayoutInflater(activity).inflate(R.layout.component_list_progressbar, footerContainer, false);
			footerContainer.addView(waitView);
		}
		waitView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setEmptyStateVisible(boolean visible) {
		if (emptyStateView == null) {
			if (!visible) return;
			// Once a view is returned, it is reused; while it returns null, it is asked again next
			// time.
			emptyStateView = getEmptyStateFooterView();
			if (emptyStateView == null) return;
			footerContainer.addView(emptyStateView);
		}
		emptyStateView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** One page load; passed to {@link #refreshQuery} as its pre runnable, which hides the loading row. */
	private final class Query implements Runnable {
		final boolean mostRecent;
		@NonNull final Runnable postRunnable;

		Query(boolean mostRecent, @Nullable final Runnable onDone) {
			this.mostRecent = mostRecent;
			this.postRunnable = new Runnable() {
				@Override
				public void run() {
					// Only a refresh ends the pull indicator; older pages never started it.
					if (Query.this.mostRecent && pullToRefreshContainer != null) pullToRefreshContainer.onRefreshComplete();
					listContentChanged();
					if (onDone != null) onDone.run();
				}
			};
		}

		@Override
		public void run() {
			setWaitViewVisible(false);
		}
	}
}
