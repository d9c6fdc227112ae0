package com.jalladex.androidutils.view.uicomponents;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

/**
 * Calls {@link #viewSizeChanged(int, int)} each time the observed view's size changes after a
 * layout pass. Registers itself on construction.
 */
public abstract class ViewSizeChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

	@NonNull protected final View view;
	private int lastW;
	private int lastH;

	public ViewSizeChangeListener(@NonNull View view) {
		this.view = view;
		// Starting size. Before the first layout this is 0x0, so the first layout reports a change
		// from 0.
		this.lastW = view.getWidth();
		this.lastH = view.getHeight();
		view.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		final int w = view.getWidth();
		final int h = view.getHeight();
		// Global layout fires for layouts anywhere in the tree; only a real size change passes.
		if (w != lastW || h != lastH) {
			final int oldW = lastW, oldH = lastH;
			// Updated before the callback, so a layout it triggers compares against the new size.
			lastW = w;
			lastH = h;
			viewSizeChanged(oldW, oldH);
		}
	}

	/** Stops listening. */
	public void remove() {
		// Until this runs, the tree observer keeps a reference to this listener.
		view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}

	/** Called with the previous size; the new one is the view's current size. */
	protected abstract void viewSizeChanged(int oldW, int oldH);
}
