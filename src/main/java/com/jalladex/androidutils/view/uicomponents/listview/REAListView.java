package com.jalladex.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView taking several scroll listeners, and that can drop the soft keyboard (and a search
 * field's focus) when the user starts scrolling it.
 */
public class REAListView extends ListView {

	private final List<AbsListView.OnScrollListener> scrollListeners = new ArrayList<>();

	public REAListView(Context context) {
		super(context);
		init();
	}

	public REAListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Goes to super because this class's setter only adds. This one listener passes every
		// event on to all added listeners.
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A copy, so listeners may add listeners while being called.
				for (AbsListView.OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				for (AbsListView.OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	/** Adds a scroll listener; all added listeners are called, in order. */
	public void addOnScrollListener(@NonNull AbsListView.OnScrollListener listener) {
		scrollListeners.add(listener);
	}

	/** Same as {@link #addOnScrollListener}: the single-listener setter would drop the others. */
	@Override
	public void setOnScrollListener(@Nullable AbsListView.OnScrollListener listener) {
		// Null is ignored. No listener can be removed, neither this way nor any other.
		if (listener != null) addOnScrollListener(listener);
	}

	/** Hides the soft keyboard opened for keyboardView when the user starts scrolling the list. */
	public void setupListView(@NonNull final View keyboardView) {
		// Each call adds another listener, so calling it twice hides the keyboard twice.
		addOnScrollListener(new TouchScrollListener() {
			@Override
			void onTouchScrollStarted() {
				ViewUtils.hideKeyboard(getContext(), keyboardView);
			}
		});
	}

	/** Takes the focus from the search field and hides the keyboard when the user starts scrolling. */
	public void attachSearchEditText(@NonNull final EditText searchEditText) {
		addOnScrollListener(new TouchScrollListener() {
			@Override
			void onTouchScrollStarted() {
				ViewUtils.hideKeyboard(getContext(), searchEditText);
				searchEditText.clearFocus();
			}
		});
	}

	abstract static class TouchScrollListener implements AbsListView.OnScrollListener {
		abstract void onTouchScrollStarted();

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only when the user starts dragging the list; flings and scrolls done by code do not
			// count.
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL) onTouchScrollStarted();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}
}
