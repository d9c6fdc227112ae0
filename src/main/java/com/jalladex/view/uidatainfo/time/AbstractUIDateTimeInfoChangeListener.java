package com.jalladex.view.uidatainfo.time;

/**
 * Called after the user picks a day or time in a dialog; not called for setTime.
 */
public interface AbstractUIDateTimeInfoChangeListener {
	public void selectedDateChanged();
}
