/*
 * Tracks the selected page of a ViewPager and reports each selection to EventTracker as an
 * analytics event for the given view. onPageSelected records the new index and runs the subclass
 * hook. It then builds the old and new page contexts and the action through overridable methods
 * before dispatching. Scroll callbacks do nothing by default.
 */
package com.jalladex.androidutils.view.listeners;

import android.support.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;
import com.jalladex.utils.analytics.client.api.model.AnalyticsPageContext;

public class REAOnPageChangeListener implements ViewPager.OnPageChangeListener {

	private final View view;
	/**
	 * This is null until the first selection unless an initial index was supplied, so the old
	 * index passed to getContextFromPageIndex may be null.
	 */
	private Integer currentPageIndex;

	public REAOnPageChangeListener(final View view) {
		this(view, null);
	}

	public REAOnPageChangeListener(final View view, final Integer initialPageIndex) {
		this.view = view;
		this.currentPageIndex = initialPageIndex;
	}

	/**
	 * The default ignores the index and returns the same action for every page.
	 */
	protected AnalyticsAction getActionForPageSelect(@SuppressWarnings("UnusedParameters") final Integer newPageIndex) {
		return EventTracker.getFourthId();
	}

	@Nullable
	@SuppressWarnings("UnusedParameters")
	protected AnalyticsPageContext getContextFromPageIndex(final Integer pageIndex) {
		// The default ignores the index and resolves the context from the view, so the old and new
		// contexts match unless a subclass overrides this.
		return EventTracker.resolveForView(view);
	}

	public Integer getCurrentPageIndex() {
		return currentPageIndex;
	}

	@Override
	public final void onPageSelected(int position) {
		final Integer oldPageIndex = currentPageIndex;
		// The index is updated before the hook runs, so getCurrentPageIndex inside
		// onPageChangedImpl already returns the new position.
		currentPageIndex = position;

		onPageChangedImpl(position);

		final AnalyticsPageContext oldContext = getContextFromPageIndex(oldPageIndex);
		final AnalyticsAction action = getActionForPageSelect(position);
		final AnalyticsPageContext newContext = getContextFromPageIndex(position);

		EventTracker.dispatchViewWithContext(view, oldContext, action, newContext, Integer.valueOf(position));
	}

	protected void onPageChangedImpl(int position) {
		// Nothing by default
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// nothing by default
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// nothing by default
	}
}
