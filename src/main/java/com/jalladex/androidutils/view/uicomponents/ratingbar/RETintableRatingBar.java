package com.jalladex.androidutils.view.uicomponents.ratingbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.RatingBar;

import androidx.annotation.Nullable;

import app.branding.BrandingStore;
import com.jalladex.androidutils.view.listeners.REOnRatingPercentChangedListener;

/**
 * Rating bar read and set as a percent of its stars (3 of 5 stars = 60), with its filled stars
 * tinted in the branding colour. The percent listener hears every change, from a tap or from
 * setRatingPercent.
 */
public class RETintableRatingBar extends RatingBar {

	public RETintableRatingBar(Context context) {
		super(context);
		init();
	}

	public RETintableRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RETintableRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// The tint is set once, at construction, so a later change of branding colour does not
		// reach bars that already exist.
		setProgressTintList(ColorStateList.valueOf(BrandingStore.getBrandingColor(getContext())));
	}

	/** The rating as a percent of the stars, rounded; 0 with no stars. */
	public int getRatingPercent() {
		if (getNumStars() <= 0) {
			return 0;
		}
		// Example: 3.5 of 5 stars gives round(70.0) = 70. The check above avoids dividing by zero
		// stars.
		return Math.round(getRating() * 100f / getNumStars());
	}

	/** Shows a percent (clamped to 0..100; -1, "not rated", shows no star) as stars. */
	public void setRatingPercent(int ratingPercent) {
		// The percent is clamped first, so -1 and 150 show 0 and all stars. Example: 60 with 5
		// stars sets a rating of 3.0.
		setRating(Math.max(0, Math.min(100, ratingPercent)) * getNumStars() / 100f);
	}

	/**
	 * The listener is told the percent read back after the change and not whether the user made
	 * it, so setRatingPercent fires it too.
	 */
	public void setOnRatingBarChangeListener(@Nullable final REOnRatingPercentChangedListener listener) {
		if (listener == null) {
			super.setOnRatingBarChangeListener(null);
			return;
		}
		super.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				listener.onRatingPercentChanged(RETintableRatingBar.this, getRatingPercent());
			}
		});
	}
}
