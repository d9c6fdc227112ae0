/*
 * Bridges rating-percent changes from RETintableRatingBar to subclasses. The final entry point
 * creates a callback bound to the rating bar and passes it, with the percent, to the abstract
 * implementation.
 */
package com.jalladex.androidutils.view.listeners;

import com.jalladex.androidutils.view.uicomponents.ratingbar.RETintableRatingBar;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;

public abstract class REOnRatingPercentChangedListener extends UIActionListener {
	
	protected REOnRatingPercentChangedListener(AnalyticsAction action) {
		super(action);
	}
	
	public final void onRatingPercentChanged(RETintableRatingBar ratingBar, int ratingPercent) {
		onRatingPercentChangedImpl(ratingBar, ratingPercent, createCallback(ratingBar));
	}
	
	protected abstract void onRatingPercentChangedImpl(RETintableRatingBar ratingBar, int ratingPercent, ClickCallback callback);
	
}
