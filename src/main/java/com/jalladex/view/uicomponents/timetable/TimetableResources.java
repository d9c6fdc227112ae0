package com.jalladex.view.uicomponents.timetable;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Conversions between epoch times and the hours the timetable draws */
public final class TimetableResources {

	private TimetableResources() {
	}

	/** The hour of the day of the time in the device's time zone, with the minutes as a fraction (13:30 gives 13.5) */
	public static double epochTimeMillisToHourOfDay(long timeMillis) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(timeMillis);
		// Seconds count too, so 13:30:36 gives 13 + 0.5 + 0.01 = 13.51, in the default time zone.
		return gc.get(Calendar.HOUR_OF_DAY) + gc.get(Calendar.MINUTE) / 60.0 + gc.get(Calendar.SECOND) / 3600.0;
	}
}
