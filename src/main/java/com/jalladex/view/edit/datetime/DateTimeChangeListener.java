package com.jalladex.view.edit.datetime;

/**
 * Called after the user picks a day or time in a dialog; not called for setCalendar.
 */
public interface DateTimeChangeListener {
	/**
	 * Runs after the picker has stored the new day or time.
	 */
	public void onDateTimeChanged();
}
