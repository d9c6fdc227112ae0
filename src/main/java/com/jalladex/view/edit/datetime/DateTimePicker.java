/*
 * Lets the user pick a date and a time of day with a day button and a time button, and keeps the
 * choice in year, month, day, hour and minute fields. Each button opens a platform picker dialog.
 * The constructor finds its views through overridable resource-id hooks, hides the buttons its
 * mode leaves out, fills the fields from the given calendar, and can start in an ongoing state. A
 * pick made in a dialog updates the fields and the button text, then calls the change listener.
 * getTimeInMillis turns the fields back into one number.
 */
package com.jalladex.view.edit.datetime;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.drawables.RERFBGDrawable;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.utils.RETimeFormatter;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Binds a day button, a time button and a hint text view from a layout and keeps the picked date
 * and time in plain fields. This class binds the start_* views (start of a range); subclasses
 * supply other resource ids.
 */
public class DateTimePicker {
	/**
	 * Modes for the four-argument constructor: 0 shows both buttons and 1 hides the time button.
	 * Mode 2 hides the day button and is reached only through the hour-and-minute constructor.
	 * Mode 3 is like 1 but starts ongoing.
	 */
	public static final int MODE_DISPLAY_DAY_ONLY = 1;
	public static final int MODE_DISPLAY_DAY_ONLY_INITIALLY_ONGOING = 3;
	private static final int MODE_DISPLAY_TIME_ONLY = 2;
	private static final int MODE_DISPLAY_DAY_AND_TIME = 0;

	@NonNull
	private final Activity activity;
	private DateTimeChangeListener selectedDateChangeListener;

	private final Button dateDayButton;
	private final Button dateTimeButton;
	private final TextView hintTextView;

	/**
	 * True means no date has been chosen; only mode 3 sets it, and any later setDateDay clears it.
	 */
	private boolean onGoing = false;

	/**
	 * Month is 0-based, as in Calendar and DatePickerDialog; in time-only mode the date fields are
	 * never set and stay 0.
	 */
	private int year = 0;
	private int month = 0;
	private int dayOfMonth = 0;

	private int hourOfDay = 0;
	private int minute = 0;

	public DateTimePicker(Activity activity, int hourOfDay, int minute, View view) {
		this(activity, hourMinuteToGregorianCalendar(hourOfDay, minute), view, MODE_DISPLAY_TIME_ONLY);
	}

	public DateTimePicker(Activity activity, GregorianCalendar gregCal, View view) {
		this(activity, gregCal, view, MODE_DISPLAY_DAY_AND_TIME);
	}

	public DateTimePicker(@NonNull final Activity activity, GregorianCalendar gregCal, View view, int timeIntervalMode) {
		this.activity = activity;

		// The id hooks run inside this constructor before any subclass field is set, so overrides
		// must return constants.
		dateDayButton = (Button) view.findViewById(getDateDayButtonResId());
		RERFBGDrawable.createSquareLightBgNoBorder(dateDayButton);
		if (timeIntervalMode == MODE_DISPLAY_TIME_ONLY) {
			dateDayButton.setVisibility(View.GONE);
		} else {
			dateDayButton.setOnClickListener(new ClickListener(AnalyticsEvent2.DATE_SELECTION_DAY_BUTTON) {
				@Override
				public void onClickImpl(View view, ClickCallback callback) {
					DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
							setDateDay(year, month, dayOfMonth);
							if (selectedDateChangeListener != null) {
								selectedDateChangeListener.onDateTimeChanged();
							}
						}
					};

					// The dialog opens on the stored fields, so it shows the last pick or the
					// value from the constructor.
					DatePickerDialog dialog = new DatePickerDialog(ViewUtils.themedContext(activity),
							dateListener, year, month, dayOfMonth);

					ViewUtils.showDialog(activity, dialog);
					// The click callback completes as soon as the dialog is shown, not when the
					// user picks a date.
					callback.complete();
				}
			});
			// Fills the fields through setDateDay so the button text matches them; this does not
			// call the change listener.
			setDateDay(gregCal.get(Calendar.YEAR), gregCal.get(Calendar.MONTH), gregCal.get(Calendar.DAY_OF_MONTH));
		}

		dateTimeButton = (Button) view.findViewById(getDateTimeButtonResId());
		RERFBGDrawable.createSquareLightBgNoBorder(dateTimeButton);
		if ((timeIntervalMode == MODE_DISPLAY_DAY_ONLY) || (timeIntervalMode == MODE_DISPLAY_DAY_ONLY_INITIALLY_ONGOING)) {
			dateTimeButton.setVisibility(View.GONE);
		} else {
			dateTimeButton.setOnClickListener(new ClickListener(AnalyticsEvent2.DATE_SELECTION_TIME_BUTTON) {
				@Override
				public void onClickImpl(View view, ClickCallback callback) {
					TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							setDateTime(hourOfDay, minute);
							if (selectedDateChangeListener != null) {
								selectedDateChangeListener.onDateTimeChanged();
							}
						}
					};

					// The dialog's clock style follows RETimeFormatter.is24HourFormat for this
					// activity.
					TimePickerDialog dialog = new TimePickerDialog(ViewUtils.themedContext(activity),
							timeListener, hourOfDay, minute, RETimeFormatter.is24HourFormat(activity));

					ViewUtils.showDialog(activity, dialog);
					callback.complete();
				}
			});
			setDateTime(gregCal.get(Calendar.HOUR_OF_DAY), gregCal.get(Calendar.MINUTE));
		}

		hintTextView = (TextView) view.findViewById(getTextViewResId());
		hintTextView.setText(getLabelResId());

		// This runs after the date is filled in, so the fields keep the calendar's day while the
		// button reads ongoing until the user picks a date.
		if (timeIntervalMode == MODE_DISPLAY_DAY_ONLY_INITIALLY_ONGOING) {
			onGoing = true;
			dateDayButton.setText(R.string.ongoing);
		}
	}

	/**
	 * Builds today's date at the given hour and minute; the constructor reads only the hour and
	 * minute back.
	 */
	private static GregorianCalendar hourMinuteToGregorianCalendar(int hourOfDay, int minute) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.set(Calendar.HOUR_OF_DAY, hourOfDay);
		gc.set(Calendar.MINUTE, minute);
		return gc;
	}

	private void setDateDay(int year, int month, int dayOfMonth) {
		// Any explicit date ends the ongoing state.
		onGoing = false;

		this.year = year;
		this.month = month;
		this.dayOfMonth = dayOfMonth;

		dateDayButton.setText(RETimeFormatter.editingDateToString(activity, RETimeFormatter.Timestamp.fromDate(this.year, this.month, this.dayOfMonth)));
	}

	private void setDateTime(int hourOfDay, int minute) {
		this.hourOfDay = hourOfDay;
		this.minute = minute;

		GregorianCalendar gc = new GregorianCalendar();
		gc.set(Calendar.HOUR_OF_DAY, this.hourOfDay);
		gc.set(Calendar.MINUTE, this.minute);

		dateTimeButton.setText(RETimeFormatter.timeOfDayToString(activity, RETimeFormatter.Timestamp.fromCalendar(gc)));
	}

	/**
	 * Resource-id hooks: a subclass returns its own ids to bind a different set of views from the
	 * same layout.
	 */
	protected int getDateDayButtonResId() {
		return R.id.component_date_selector_start_day_button;
	}

	protected int getDateTimeButtonResId() {
		return R.id.component_date_selector_start_time_button;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public int getHourOfDay() {
		return hourOfDay;
	}

	public int getMinute() {
		return minute;
	}

	public int getMonth() {
		return month;
	}

	protected int getTextViewResId() {
		return R.id.component_date_selector_start_textview;
	}

	/** Text of the label next to the buttons. */
	protected int getLabelResId() {
		return R.string.start_time;
	}

	/**
	 * Returns -1 when ongoing. Without a day button it gives milliseconds since midnight, e.g. 9:30
	 * gives 9*3600000 + 30*60000 = 34200000. Otherwise it gives the local epoch time of the stored
	 * date, hour and minute, with seconds and milliseconds 0; in time-only mode the date stays the
	 * picker's zero date, which the range controller turns back into a local time of day.
	 */
	public long getTimeInMillis() {
		if (isOnGoing()) {
			return -1L;
		}

		// findViewById returns null only when the layout lacks the id. A button hidden by its mode
		// is still assigned, so this branch follows the layout, not the mode.
		if (dateDayButton == null) {
			// Int arithmetic is enough here: the largest value, 23:59, gives 86340000.
			return hourOfDay * 3600 * 1000 + minute * 60 * 1000;
		} else {
			// The three-argument constructor starts at local midnight, which is why setting the
			// hour and minute is enough.
			GregorianCalendar gc = new GregorianCalendar(year, month, dayOfMonth);
			gc.set(Calendar.HOUR_OF_DAY, hourOfDay);
			gc.set(Calendar.MINUTE, minute);
			return gc.getTimeInMillis();
		}
	}

	public int getYear() {
		return year;
	}

	boolean isOnGoing() {
		return onGoing;
	}

	public void setPickersEnabled(boolean enabled) {
		if (dateDayButton != null) {
			dateDayButton.setEnabled(enabled);
		}
		if (dateTimeButton != null) {
			dateTimeButton.setEnabled(enabled);
		}
	}

	public void setLabel(int resId) {
		hintTextView.setText(resId);
	}

	/**
	 * Holds a single listener; a new call replaces the old one, and null stops notifications.
	 */
	public void setChangeListener(DateTimeChangeListener selectedDateChangeListener) {
		this.selectedDateChangeListener = selectedDateChangeListener;
	}

	/**
	 * Copies only the parts that have a bound button, and never calls the change listener. A
	 * listener can therefore call this on the other picker without firing that picker's callback.
	 * Setting the day also clears ongoing.
	 */
	public void setCalendar(GregorianCalendar gc) {
		if (dateDayButton != null) {
			setDateDay(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH));
		}
		if (dateTimeButton != null) {
			setDateTime(gc.get(Calendar.HOUR_OF_DAY), gc.get(Calendar.MINUTE));
		}
	}

	/**
	 * Uses INVISIBLE rather than GONE, so the time button keeps its space in the layout; unlike
	 * hiding by mode, this can be undone.
	 */
	public void setTimeEnabled(boolean visible) {
		if (dateTimeButton != null) {
			dateTimeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
