package com.jalladex.controller.service.schedule.eventinfo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.RETimeFormatter;

/**
 * Class that holds information about a scheduled calendar event
 *
 */
public final class ScheduledEventInfo {
	
	/**
	 * Event created by the user.
	 */
	public static final int EVENT_INFO_TYPE_USER_EVENT     = 1;
	/**
	 * Event of a WS system calendar.
	 */
	public static final int EVENT_INFO_TYPE_SYSTEM_CAL_EVENT = 2;
	/**
	 * Event of a school course
	 */
	public static final int EVENT_INFO_TYPE_SCHOOL_COURSE = 0;
	
	public static final int USER_EVENT_COLOR = 0xFF278fe2;
	
	public final int eventInfoType;
	
	/**
	 * Refer to values of {@link UserEvent}
	 */
	public final int eventType;
	
	/**
	 * Unlike most fields, the calendar id and the color below are not final and may be reassigned
	 * after construction.
	 */
	public int calendarId;
	public final long eventId;
	public final String eventName;
	private final String eventDescription;
	private final String locationText;
	private final double latitude;
	private final double longitude;
	public final int eventExtraId;
	
	public int color;
	
	public final boolean isAllDay;
	
	public final long eventStartTimeMillis;
	public final long eventEndTimeMillis;
	
	@Nullable
	public UserCalendar associatedUserCalendar = null;
	/**
	 * This is only set if this event info embeds a school course info, null otherwise
	 */
	@Nullable
	public CourseCalendarEntry associatedSchoolCourseInfo = null;
	
	public ScheduledEventInfo(final int eventInfoType, final int eventType, final int calendarId, final long eventId, 
			final String eventName,	final String eventDescription, final String locationText, final double latitude, final double longitude, final int eventExtraId, 
			final int color, final boolean isAllDay, final long eventStartTimeMillis, final long eventEndTimeMillis, @Nullable final CourseCalendarEntry associatedSchoolCourseInfo)
	{
		this.eventInfoType = eventInfoType;
		this.eventType = eventType;
		this.calendarId = calendarId;
		this.eventId = eventId;
		this.eventName = eventName;
		this.eventDescription = eventDescription;
		this.locationText = locationText;
		this.latitude = latitude;
		this.longitude = longitude;
		this.eventExtraId = eventExtraId;
		this.color = color;
		this.isAllDay = isAllDay;
		this.eventStartTimeMillis = eventStartTimeMillis;
		this.eventEndTimeMillis = eventEndTimeMillis;
		this.associatedSchoolCourseInfo = associatedSchoolCourseInfo;
	}
	
	/**
	 * Maps a user event using the user-event info type, the fixed user event color and no school
	 * course entry, with start and end multiplied by 1000 into milliseconds.
	 */
	public ScheduledEventInfo(final UserEvent userEvent) {
		
		this(EVENT_INFO_TYPE_USER_EVENT, userEvent.type, userEvent.calendar_id, userEvent.local_id, userEvent.title, userEvent.description, userEvent.location, userEvent.latitude, userEvent.longitude, 
	 				 userEvent.extra_id, USER_EVENT_COLOR, userEvent.is_all_day, userEvent.start * 1000l, 
	 				 userEvent.end * 1000l, null);
	}
	
	/**
	 * To use when an event has :
	 * <ul>
	 * <li> is_all_day == true OR </li>
	 * <li> start <= dayStart AND end >= dayEnd</li>
	 * </ul>
	 */
	public static boolean isSEIAllDay(final ScheduledEventInfo scheduledEventInfo, final long dayStart, final long dayEnd) {
		// Since && binds tighter than ||, the all-day flag alone is enough; otherwise the event
		// must begin at or before dayStart and end at or after dayEnd, so an event from 500 to
		// 2000 counts for a day window of 1000 to 1500 but not for 1000 to 2500.
		return scheduledEventInfo.isAllDay || scheduledEventInfo.eventStartTimeMillis <= dayStart && scheduledEventInfo.eventEndTimeMillis >= dayEnd;
	}
	
	public String getEventEndTimeString(@NonNull final Context context) {
		return RETimeFormatter.timeOfDayToString(context, eventEndTimeMillis);
	}
	public String getEventStartTimeString(@NonNull final Context context) {
		return RETimeFormatter.timeOfDayToString(context, eventStartTimeMillis);
	}
	
	public boolean isTodo() {
		return UserEvent.UserEventType.isTodo(eventType) || (associatedUserCalendar != null && associatedUserCalendar.type == 3);
	}
	
	@Override
	public String toString() {
		return eventName;
	}
}
