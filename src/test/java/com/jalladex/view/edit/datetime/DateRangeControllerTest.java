/*
 * Tests how DateRangeController couples a start picker and an end picker built on one
 * component_date_selector view. When one is moved past the other, the other moves to keep a
 * one-hour gap, and the events list records which listener calls fire and in what order. Both
 * pickers start at 10:00–11:00 on Mar 5 2025. pickDay changes only the date, so the hour is kept.
 */
package com.jalladex.view.edit.datetime;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.dub.app.ou.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DateRangeControllerTest {

	private View view;
	private DateTimePicker start;
	private EndDateTimePicker end;
	private DateRangeController range;
	/**
	 * Records listener calls in the order they fire, so the tests can check both which ones fire
	 * and their order.
	 */
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Both pickers take their buttons from this one inflated view, which has no parent.
		view = LayoutInflater.from(activity).inflate(R.layout.component_date_selector, null);
		start = new DateTimePicker(activity, new GregorianCalendar(2025, Calendar.MARCH, 5, 10, 0), view);
		end = new EndDateTimePicker(activity, new GregorianCalendar(2025, Calendar.MARCH, 5, 11, 0), view);
		range = new DateRangeController(start, end);
		range.setListener(new DateRangeController.DateRangeListener() {
			@Override
			public void onRangeChanged() {
				events.add("range");
			}

			@Override
			public void onStartChanged() {
				events.add("start");
			}
		});
	}

	/** Picks a day in the dialog that the given day button opens, as the user would. */
	private void pickDay(int dayButtonId, int year, int month, int dayOfMonth) {
		view.findViewById(dayButtonId).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calls the dialog's date-set callback directly with a null DatePicker, as if the user had
		// chosen that day.
		Shadows.shadowOf(dialog).getOnDateSetListenerCallback().onDateSet(null, year, month, dayOfMonth);
	}

	/**
	 * Year 2025 and minute 0 are fixed, as in setUp.
	 */
	private static long at(int month, int day, int hour) {
		return new GregorianCalendar(2025, month, day, hour, 0).getTimeInMillis();
	}

	@Test
	public void movingStartPastEndPushesEndToOneHourAfterStart() {
		// Start becomes Mar 7 10:00, past the end at Mar 5 11:00, so end is pushed to Mar 7 11:00.
		// "start" fires before "range".
		pickDay(R.id.component_date_selector_start_day_button, 2025, Calendar.MARCH, 7);

		assertEquals(at(Calendar.MARCH, 7, 10), start.getTimeInMillis());
		assertEquals(at(Calendar.MARCH, 7, 11), end.getTimeInMillis());
		assertEquals(List.of("start", "range"), events);
	}

	@Test
	public void movingEndBeforeStartPullsStartToOneHourBeforeEnd() {
		// End becomes Mar 4 11:00, before the start at Mar 5 10:00, so start is pulled to Mar 4
		// 10:00. Only "range" fires, with no onStartChanged even though start moved.
		pickDay(R.id.component_date_selector_end_day_button, 2025, Calendar.MARCH, 4);

		assertEquals(at(Calendar.MARCH, 4, 11), end.getTimeInMillis());
		assertEquals(at(Calendar.MARCH, 4, 10), start.getTimeInMillis());
		assertEquals(List.of("range"), events);
	}

	@Test
	public void withTimeOffTheRangeIsLeftAloneUntilTimeIsTurnedBackOn() {
		range.setTimeEnabled(false);
		pickDay(R.id.component_date_selector_start_day_button, 2025, Calendar.MARCH, 7);
		// With time off, a start past the end does not push the end.
		assertEquals(at(Calendar.MARCH, 5, 11), end.getTimeInMillis());

		range.setTimeEnabled(true);
		// After time is turned back on, end is still Mar 5 11:00 and start reads Mar 5 10:00, so
		// no one-hour correction happens when time is re-enabled.
		assertEquals(at(Calendar.MARCH, 5, 11), end.getTimeInMillis());
		assertEquals(at(Calendar.MARCH, 5, 10), start.getTimeInMillis());
	}
}
