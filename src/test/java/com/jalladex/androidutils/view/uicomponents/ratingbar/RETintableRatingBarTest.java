/*
 * Checks that the rating bar converts between a 0 to 100 percent and whole stars, and that each
 * call to setRatingPercent reaches the registered percent listener with the value that
 * getRatingPercent then returns.
 */
package com.jalladex.androidutils.view.uicomponents.ratingbar;

import static org.junit.Assert.assertEquals;

import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.REOnRatingPercentChangedListener;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RETintableRatingBarTest {

	/** The rating page stores and submits percents: 3 of 5 stars is 60, and -1 ("not rated") shows no star. */
	@Test
	public void percentMapsToStarsAndEveryChangeIsHeard() {
		// The Robolectric application context is enough to build the view without an activity or
		// layout.
		final RETintableRatingBar bar = new RETintableRatingBar(RuntimeEnvironment.getApplication());
		bar.setNumStars(5);
		// A step of one whole star makes 60 percent land exactly on a star: 60 / 100 * 5 = 3.
		bar.setStepSize(1f);
		final List<Integer> heard = new ArrayList<>();
		bar.setOnRatingBarChangeListener(new REOnRatingPercentChangedListener(AnalyticsEvent2.RATING_CHANGED) {
			@Override
			protected void onRatingPercentChangedImpl(RETintableRatingBar ratingBar, int ratingPercent, ClickCallback callback) {
				// The list keeps every percent delivered, in order, so the final check proves one
				// callback per set call.
				heard.add(ratingPercent);
			}
		});

		bar.setRatingPercent(60);
		assertEquals(3f, bar.getRating(), 0f);
		assertEquals(60, bar.getRatingPercent());

		bar.setRatingPercent(-1);
		// A percent of -1 reads back as 0, and the listener also receives 0, not -1.
		assertEquals(0, bar.getRatingPercent());
		assertEquals(Arrays.asList(60, 0), heard);
	}
}
