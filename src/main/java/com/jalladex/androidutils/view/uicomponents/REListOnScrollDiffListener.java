package com.jalladex.androidutils.view.uicomponents;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

public abstract class REListOnScrollDiffListener  implements OnScrollListener {
	
	/**called while the list is being scrolled and once more when the scroll becomes idle
	 * @param numberOfRows if the first visible row is still the same, the negated change of its top offset. Otherwise 1 if the first row index increased, -1 if it decreased */
	public abstract void onScrollChangedBy(int numberOfRows);
	/** @param distanceFromTop number only relevant when rows are not of the same height */
	public abstract void onScrollFromTopChanged(int distanceFromTop);
	
	private boolean scrolling = false;
	
	private int firstVisibleItem = 0;
	private int firstChildTop = 0;
	
	/**
	 * Compares the current first visible row and its top with the last ones seen, then stores the
	 * current ones.
	 */
	private void detectScrollChanges(AbsListView view, int current_firstVisibleItem) {
		View v = view.getChildAt(0);
		// A list with no children gives nothing to compare, so the stored state stays as it was.
		if (v == null) return;
		
		int diffRow = current_firstVisibleItem - firstVisibleItem;
		int diffTop = v.getTop() - firstChildTop;
		
		firstVisibleItem = current_firstVisibleItem;
		firstChildTop = v.getTop();
		
		if (scrolling) {
			int cellCountToUse = 0;
			int diffTopSign;
			
			if (diffRow == 0) {
				// Negated so that scrolling down, where the top edge moves up, reports a positive
				// value.
				diffTopSign = - diffTop;
			} else {
				diffTopSign = diffRow > 0 ? 1 : -1;
			}
			
			cellCountToUse = diffTopSign;
			onScrollChangedBy(cellCountToUse);
		} else {
			// While idle, only movement with the first row at the top is reported, as the distance
			// scrolled into that row.
			if (firstVisibleItem == 0 && diffTop != 0) {
				onScrollFromTopChanged(-firstChildTop);
			}
		}
	}
	
	
	@Override
	public final void onScroll(AbsListView view, int current_firstVisibleItem, int visibleItemCount, int totalItemCount) {
		detectScrollChanges(view, current_firstVisibleItem);
	}
	
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// The state must be updated before the idle call below so that the final report goes
		// through the idle branch.
		scrolling = scrollState != OnScrollListener.SCROLL_STATE_IDLE;
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			detectScrollChanges(view, view.getFirstVisiblePosition());
		}
	}
}
