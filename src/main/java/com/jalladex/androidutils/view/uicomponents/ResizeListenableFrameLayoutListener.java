package com.jalladex.androidutils.view.uicomponents;

/**
 * sizeChanged receives the new width and height first, then the old ones.
 */
public interface ResizeListenableFrameLayoutListener {
	/** Called when the frame is resized */
	public void sizeChanged(int w, int h, int oldw, int oldh);
}
