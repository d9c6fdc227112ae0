package com.jalladex.androidutils.view.uicomponents;

/** Adapter for REListOnScrollDiffListener, to make some methods optional on implementation */
public class REListOnScrollDiffAdapter extends REListOnScrollDiffListener {
	/**
	 * Each call receives a signed step or a pixel delta, not a row count.
	 */
	@Override public void onScrollChangedBy(int numberOfRows) {}
	@Override public void onScrollFromTopChanged(int distanceFromTop) {}
}
