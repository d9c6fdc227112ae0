package com.jalladex.view.uicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalladex.studentlifemobileapi.resource.UserEvent;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaysOfWeekSelectionViewTest {

	private static DaysOfWeekSelectionView newView() {
		final DaysOfWeekSelectionView view = new DaysOfWeekSelectionView(RuntimeEnvironment.getApplication());
		// As the class-time page: Gregorian days shown, UserEvent day codes (Monday 1 .. Sunday 7) read and written.
		view.setDayCodeConverter(new DaysOfWeekSelectionView.DayCodeConverter() {
			@Override
			public int convert(int dayOfWeek) {
				return UserEvent.getDayCodeFromGregorianCode(dayOfWeek);
			}
		});
		return view;
	}

	/** Saved class times come back as the same day codes; the all-day code -1 selects no day. */
	@Test
	public void dayCodesRoundTripThroughTheConverter() {
		final DaysOfWeekSelectionView view = newView();
		// The order of the input is not kept, so the list is sorted before comparing, and -1 drops
		// out.
		view.setSelectedDaysCodeList(Arrays.asList(7, 1, 3, -1));
		assertEquals(Arrays.asList(1, 3, 7), sorted(view));
		// Code 1 is Monday's toggle (not Sunday's).
		final int firstDay = Calendar.getInstance().getFirstDayOfWeek();
		// A toggle's child index is its distance from the locale's first day. For example, Sunday
		// first (1) with Monday (2) gives (2 - 1 + 7) % 7 = 1, and Monday first gives 0.
		assertTrue(view.getChildAt((Calendar.MONDAY - firstDay + 7) % 7).isSelected());
		assertFalse(view.getChildAt((Calendar.TUESDAY - firstDay + 7) % 7).isSelected());
	}

	/** A tap toggles its day; a read-only page (class time added by someone else) ignores taps. */
	@Test
	public void tapsToggleDaysOnlyWhenEditable() {
		final DaysOfWeekSelectionView view = newView();
		final View first = view.getChildAt(0);
		// Which day the first toggle stands for depends on the locale, so only the count is
		// checked.
		first.performClick();
		assertEquals(1, view.getSelectedDaysCodeList().size());
		first.performClick();
		assertEquals(Collections.emptyList(), view.getSelectedDaysCodeList());

		view.setEditable(false);
		first.performClick();
		assertEquals(Collections.emptyList(), view.getSelectedDaysCodeList());
	}

	private static java.util.List<Integer> sorted(DaysOfWeekSelectionView view) {
		final java.util.List<Integer> codes = new java.util.ArrayList<>(view.getSelectedDaysCodeList());
		Collections.sort(codes);
		return codes;
	}
}
