/*
 * Passes each scroll position change of a horizontal scroll view on to every listener added with
 * addScrollListener, in the order they were added, after the base class has handled the change.
 */
package com.jalladex.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * HorizontalScrollView that tells any number of {@link ScrollListener}s about scroll changes.
 */
public class REAHorizontalScrollView extends HorizontalScrollView {

	/** Receives each scroll position change. */
	public abstract static class ScrollListener {
		protected abstract void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
	}

	/**
	 * Kept in the order they were added, with no removal; a listener added twice is called twice.
	 */
	private final List<ScrollListener> scrollListeners = new ArrayList<>();

	public REAHorizontalScrollView(Context context) {
		super(context);
	}

	public REAHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addScrollListener(@NonNull ScrollListener listener) {
		scrollListeners.add(listener);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Walks a copy so that a listener that adds another listener during the callback doesn't
		// break the loop; the new one is first called on the next change.
		for (ScrollListener listener : new ArrayList<>(scrollListeners)) listener.onScrollChanged(l, t, oldl, oldt);
	}
}
