package com.jalladex.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.androidutils.view.uicomponents.REIndeterminateProgressBar;

/**
 * A {@link REAListView} that the user can pull down, while scrolled to the top, to ask for a
 * refresh. A spinner shows from the pull until {@link #onRefreshComplete()}.
 */
public class PullToRefreshListViewContainer extends FrameLayout {

	/** Called when the user pulled the list far enough. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	@NonNull private final REAListView listView;
	@NonNull private final View refreshIndicator;
	@Nullable private OnRefreshListener onRefreshListener;
	private boolean pullEnabled = true;
	private boolean refreshing;
	private final int touchSlop;
	private final int pullThreshold;
	private float downY;
	private boolean dragging;

	public PullToRefreshListViewContainer(Context context) {
		this(context, null);
	}

	public PullToRefreshListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new REAListView(context);
		// With an id, the list can save and restore its state, such as its scroll position.
		listView.setId(View.generateViewId());
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		refreshIndicator = new REIndeterminateProgressBar(context);
		// 36 dp. At density 2 that is 72 px, with a 24 px top margin.
		final int size = (int) (36 * context.getResources().getDisplayMetrics().density);
		final LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		lp.topMargin = size / 3;
		addView(refreshIndicator, lp);
		refreshIndicator.setVisibility(View.GONE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The pull needed for a refresh, 72 dp; at density 3 that is 216 px.
		pullThreshold = (int) (72 * context.getResources().getDisplayMetrics().density);
	}

	@NonNull
	public REAListView getListView() {
		return listView;
	}

	public void setAdapter(@Nullable ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setOnRefreshListener(@Nullable OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	/** Turns the pull gesture on or off (e.g. while a first load is running). */
	public void setPullToRefreshMotionEnabled(boolean enabled) {
		this.pullEnabled = enabled;
		// Switching it off mid-pull drops the gesture; the following events go to the normal
		// handling.
		if (!enabled) dragging = false;
	}

	/** Hides the spinner shown since the pull. */
	public void onRefreshComplete() {
		refreshing = false;
		refreshIndicator.setVisibility(View.GONE);
	}

	/** True when the list shows its first row at its top edge. */
	boolean isListAtTop() {
		// An empty list counts as at the top, so it can still be pulled.
		if (listView.getChildCount() == 0) return true;
		// A first row scrolled partly out of view is not at the top.
		return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// No new pull can start while the spinner shows, which lasts until onRefreshComplete.
		if (!pullEnabled || refreshing) return false;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Taken only by a downward move past the touch slop with the list at its top.
				// Upward and small moves stay with the list.
				if (!dragging && ev.getY() - downY > touchSlop && isListAtTop()) dragging = true;
				break;
			default:
				break;
		}
		// Once true, the rest of the gesture goes to onTouchEvent and the list gets ACTION_CANCEL.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_UP:
				dragging = false;
				// Measured from the down point, slop included. Letting go short of the threshold
				// does nothing.
				if (ev.getY() - downY >= pullThreshold) startRefresh();
				return true;
			// A cancelled pull never refreshes.
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				return true;
			default:
				return true;
		}
	}

	/** Shows the spinner and calls the refresh listener, as a completed pull does. */
	public void startRefresh() {
		// Set before the listener runs, so pulls are blocked even when the listener finishes at
		// once.
		refreshing = true;
		refreshIndicator.setVisibility(View.VISIBLE);
		EventTracker.reportView(this, EventTracker.getEighthId());
		if (onRefreshListener != null) onRefreshListener.onRefresh();
	}
}
