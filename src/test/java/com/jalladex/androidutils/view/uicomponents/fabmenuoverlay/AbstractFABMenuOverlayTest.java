/*
 * Opens and closes the floating add menu of REFABMenuOverlay with its button, then taps its only
 * option and checks that the option's action ran once and the menu closed.
 */
package com.jalladex.androidutils.view.uicomponents.fabmenuoverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.view.uicomponents.REFABMenuOverlay;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbstractFABMenuOverlayTest {

	/** The schedule's add menu: the button toggles it; an option runs its action and closes it. */
	@Test
	public void buttonTogglesMenuAndOptionRunsThenCloses() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// REFABMenuOverlay serves as a concrete AbstractFABMenuOverlay.
		final AbstractFABMenuOverlay overlay = new REFABMenuOverlay(activity);
		// A one-element array lets the anonymous runnable count its runs.
		final int[] runs = {0};
		// One option: icon, colour, label, the action, and the analytics event reported for it.
		overlay.setFABMenuOptionList(activity, Collections.singletonList(new FABMenuOption(R.drawable.ic_add_simple, Color.RED, R.string.add, new Runnable() {
			@Override
			public void run() {
				runs[0]++;
			}
		}, AnalyticsEvent2.ADD_BUTTON)));

		assertFalse(overlay.isMenuOpen());
		// Each button click flips the menu between open and closed.
		overlay.openButton.performClick();
		assertTrue(overlay.isMenuOpen());
		overlay.openButton.performClick();
		assertFalse(overlay.isMenuOpen());

		overlay.openButton.performClick();
		// The option's clickable row is the parent of its text view.
		final View optionRow = (View) overlay.findViewById(R.id.component_fab_menu_overlay_item_textview).getParent();
		optionRow.performClick();
		assertEquals(1, runs[0]);
		// Choosing an option closes the menu as well as running it.
		assertFalse(overlay.isMenuOpen());
	}
}
