package com.jalladex.controller.service.schedule.timeobjects;

import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Days on which an event repeats, up to a last day.
 */
public final class RecurringTimeInformationList {
	public final List<Integer> 	selectedDaysOfWeek;
	public final long 			endDayStartTimeMillis;
	
	public RecurringTimeInformationList(long endDayStartTimeMillis, boolean monday,
			boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday) {
		this.endDayStartTimeMillis = endDayStartTimeMillis;
		
		// Days are added in order from Monday to Sunday, whatever Calendar's own numbering is, and
		// each day appears at most once.
		this.selectedDaysOfWeek = new ArrayList<Integer>();
		if (monday)
			selectedDaysOfWeek.add(Calendar.MONDAY);
		if (tuesday)
			selectedDaysOfWeek.add(Calendar.TUESDAY);
		if (wednesday)
			selectedDaysOfWeek.add(Calendar.WEDNESDAY);
		if (thursday)
			selectedDaysOfWeek.add(Calendar.THURSDAY);
		if (friday)
			selectedDaysOfWeek.add(Calendar.FRIDAY);
		if (saturday)
			selectedDaysOfWeek.add(Calendar.SATURDAY);
		if (sunday)
			selectedDaysOfWeek.add(Calendar.SUNDAY);
	}
	
	/**
	 * Returns null, not an empty list, when no day is selected, so callers must check for null.
	 * Every entry gets the same start and end times.
	 */
	public List<RecurringTimeInformation> toUserEventRecuringTimeInformationList(long startTimeMillis, long endTimeMillis) {
		if (selectedDaysOfWeek.isEmpty())
			return null;
		
		List<RecurringTimeInformation> recurringTimeInfoList = new ArrayList<RecurringTimeInformation>();
		for (Integer calendarDayOfWeek : selectedDaysOfWeek) {
			// The Calendar constant is converted to the day code used by the user event API.
			int dayCode = UserEvent.getDayCodeFromGregorianCode(calendarDayOfWeek);
			recurringTimeInfoList.add(new RecurringTimeInformation(dayCode, startTimeMillis, endTimeMillis));
		}
		
		return recurringTimeInfoList;
	}
}
