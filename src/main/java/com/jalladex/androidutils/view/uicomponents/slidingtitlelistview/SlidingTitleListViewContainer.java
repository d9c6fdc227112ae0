/*
 * Stacks a list and, above it, a frame holding one section-title view. Every scroll callback runs
 * refreshPinnedTitle, which maps the first visible row to its section's title through the adapter
 * and rebuilds the pinned view only when that title position changes. It then slides the frame up
 * by computePinnedTitleOffset. pinnedTitle and pinnedTitlePosition keep the current view and its
 * adapter position between scrolls, so most scroll events only move the frame.
 */
package com.jalladex.androidutils.view.uicomponents.slidingtitlelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.uicomponents.listview.REAListView;

/**
 * A list whose topmost section title stays pinned at its top while the section scrolls under it;
 * the next section's title pushes it up and out. Works with a {@link SlidingTitleListViewAdapter}
 * set on {@link #getListView()}; with any other adapter nothing is pinned.
 */
public class SlidingTitleListViewContainer extends FrameLayout {

	@NonNull private final REAListView listView;
	@NonNull private final FrameLayout pinnedTitleContainer;
	@Nullable private View pinnedTitle;
	/**
	 * -1 until a title has been pinned; each newly found title position is compared with it to
	 * decide whether the view must be rebuilt.
	 */
	private int pinnedTitlePosition = -1;

	public SlidingTitleListViewContainer(@NonNull Context context) {
		this(context, null);
	}

	public SlidingTitleListViewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		listView = new REAListView(context);
		listView.setId(View.generateViewId());
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pinnedTitleContainer = new FrameLayout(context);
		// Added after the list, so the FrameLayout draws the title frame on top of the rows;
		// WRAP_CONTENT gives it the title's height, which computePinnedTitleOffset reads.
		addView(pinnedTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listView.addOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				refreshPinnedTitle();
			}
		});
	}

	@NonNull
	public REAListView getListView() {
		return listView;
	}

	@Nullable
	private SlidingTitleListViewAdapter<?> getSlidingAdapter() {
		ListAdapter adapter = listView.getAdapter();
		// Adding header or footer views wraps the adapter in a HeaderViewListAdapter, so it is
		// unwrapped before the type check.
		if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		return adapter instanceof SlidingTitleListViewAdapter ? (SlidingTitleListViewAdapter<?>) adapter : null;
	}

	private void refreshPinnedTitle() {
		final SlidingTitleListViewAdapter<?> adapter = getSlidingAdapter();
		// Turns the list position into an adapter position; with 2 headers and row 1 at the top
		// this gives -1, so the title stays hidden while a header is the first row.
		final int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
		final int titlePosition = adapter == null || first < 0 || listView.getChildCount() == 0 ? -1 : adapter.getSectionTitlePosition(first);
		if (adapter == null || titlePosition < 0) {
			pinnedTitleContainer.setVisibility(GONE);
			return;
		}
		if (titlePosition != pinnedTitlePosition || pinnedTitle == null) {
			// The current view is passed for reuse; if the adapter hands it back, it is already in
			// the frame and is left there.
			final View title = adapter.getSectionTitleView(titlePosition, pinnedTitle, pinnedTitleContainer);
			if (title != pinnedTitle) {
				pinnedTitleContainer.removeAllViews();
				// A view that still has a parent cannot be added to another one, so it is detached
				// first.
				if (title.getParent() instanceof ViewGroup) ((ViewGroup) title.getParent()).removeView(title);
				pinnedTitleContainer.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				pinnedTitle = title;
			}
			pinnedTitlePosition = titlePosition;
		}
		pinnedTitleContainer.setVisibility(VISIBLE);
		pinnedTitleContainer.setTranslationY(computePinnedTitleOffset(first, adapter));
	}

	/** Negative when the next section's title is closer to the top than the pinned title's height. */
	private float computePinnedTitleOffset(int first, @NonNull SlidingTitleListViewAdapter<?> adapter) {
		final int next = first + 1;
		if (listView.getChildCount() < 2 || next >= adapter.getCount() || !adapter.hasTitleView(next)) return 0;
		// Child 1 is the row for adapter position next. A 40px title with that row's top at 25
		// gives -15, pushing the title 15px up; a top of 50 gives 0.
		final int nextTop = listView.getChildAt(1).getTop();
		final int height = pinnedTitleContainer.getHeight();
		return nextTop < height ? nextTop - height : 0;
	}
}
