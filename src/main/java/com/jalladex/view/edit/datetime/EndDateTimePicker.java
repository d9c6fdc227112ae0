/*
 * Reuses the whole picker for the end of a range. Its four hooks make the parent constructor bind
 * the end_* day button, time button and text view and show the end-time label; each constructor
 * just passes its arguments through.
 */
package com.jalladex.view.edit.datetime;

import android.app.Activity;
import android.view.View;

import com.dub.app.ou.R;

import java.util.GregorianCalendar;

public class EndDateTimePicker extends DateTimePicker {

	public EndDateTimePicker(Activity activity, GregorianCalendar gregCal, View view) {
		super(activity, gregCal, view);
	}

	public EndDateTimePicker(Activity activity, int hourOfDay, int minute, View view) {
		super(activity, hourOfDay, minute, view);
	}

	public EndDateTimePicker(Activity activity, GregorianCalendar gregCal, View view, int timeIntervalMode) {
		super(activity, gregCal, view, timeIntervalMode);
	}

	@Override
	protected int getDateDayButtonResId() {
		return R.id.component_date_selector_end_day_button;
	}

	@Override
	protected int getDateTimeButtonResId() {
		return R.id.component_date_selector_end_time_button;
	}

	@Override
	protected int getTextViewResId() {
		return R.id.component_date_selector_end_textview;
	}

	@Override
	protected int getLabelResId() {
		return R.string.end_time;
	}
}
