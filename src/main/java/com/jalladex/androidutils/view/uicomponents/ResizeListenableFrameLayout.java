package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * Frame layout that reports its size changes (for example when the soft keyboard resizes the
 * window) to one listener.
 */
public class ResizeListenableFrameLayout extends FrameLayout {

	@Nullable private ResizeListenableFrameLayoutListener onResizeListener;

	public ResizeListenableFrameLayout(Context context) {
		super(context);
	}

	public ResizeListenableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(@Nullable ResizeListenableFrameLayoutListener listener) {
		onResizeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The view's own size handling runs before the listener reacts.
		super.onSizeChanged(w, h, oldw, oldh);
		if (onResizeListener != null) {
			// Also called when the view first gets a size, with oldw and oldh both 0.
			onResizeListener.sizeChanged(w, h, oldw, oldh);
		}
	}
}
