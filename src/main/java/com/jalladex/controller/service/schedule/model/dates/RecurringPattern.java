/*
 * Holds a weekly recurrence as a set of weekdays plus an end time, and expands it into one
 * recurring-time record per selected day, all sharing the same start and end times.
 */
package com.jalladex.controller.service.schedule.model.dates;

import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class RecurringPattern {
	public final List<Integer> 	days;
	public final long 			endTime;
	
	public RecurringPattern(long endTime, boolean monday,
			boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday) {
		this.endTime = endTime;
		
		// Days are kept as java.util.Calendar constants, in Monday-to-Sunday order.
		this.days = new ArrayList<Integer>();
		if (monday)
			days.add(Calendar.MONDAY);
		if (tuesday)
			days.add(Calendar.TUESDAY);
		if (wednesday)
			days.add(Calendar.WEDNESDAY);
		if (thursday)
			days.add(Calendar.THURSDAY);
		if (friday)
			days.add(Calendar.FRIDAY);
		if (saturday)
			days.add(Calendar.SATURDAY);
		if (sunday)
			days.add(Calendar.SUNDAY);
	}
	
	/**
	 * Returns null, not an empty list, when no day is selected; the endTime parameter hides the
	 * field and is the one used.
	 */
	public List<RecurringTimeInformation> toRecurringTimeInfo(long startTime, long endTime) {
		if (days.isEmpty())
			return null;
		
		List<RecurringTimeInformation> recurringTimeInfoList = new ArrayList<RecurringTimeInformation>();
		for (Integer calendarDayOfWeek : days) {
			// Translates the Calendar weekday into the API's own day code.
			int dayCode = UserEvent.getDayCodeFromGregorianCode(calendarDayOfWeek);
			recurringTimeInfoList.add(new RecurringTimeInformation(dayCode, startTime, endTime));
		}
		
		return recurringTimeInfoList;
	}
}
