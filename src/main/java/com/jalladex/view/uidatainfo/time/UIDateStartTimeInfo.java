/*
 * Returns the same start_* view ids and start-time label that DateTimePicker already uses by
 * default, so an instance behaves like a plain DateTimePicker built with the same arguments.
 */
package com.jalladex.view.uidatainfo.time;

import android.app.Activity;
import android.view.View;

import com.dub.app.ou.R;
import com.jalladex.view.edit.datetime.DateTimePicker;

import java.util.GregorianCalendar;

public class UIDateStartTimeInfo extends DateTimePicker {

	public UIDateStartTimeInfo(Activity activity, GregorianCalendar gregCal, View view) {
		super(activity, gregCal, view);
	}

	/**
	 * Time-only mode: the day button is hidden and the date fields stay 0.
	 */
	public UIDateStartTimeInfo(Activity activity, int hourOfDay, int minute, View view) {
		super(activity, hourOfDay, minute, view);
	}

	public UIDateStartTimeInfo(Activity activity, GregorianCalendar gregCal, View view, int timeIntervalMode) {
		super(activity, gregCal, view, timeIntervalMode);
	}

	@Override
	protected int getDateDayButtonResId() {
		return R.id.component_date_selector_start_day_button;
	}

	@Override
	protected int getDateTimeButtonResId() {
		return R.id.component_date_selector_start_time_button;
	}

	@Override
	protected int getTextViewResId() {
		return R.id.component_date_selector_start_textview;
	}

	@Override
	protected int getLabelResId() {
		return R.string.start_time;
	}
}
