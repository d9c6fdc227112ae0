/*
 * Wraps a user calendar event together with its optional course entry and user calendar, copying
 * the event's local id, title and start time (in milliseconds) at construction. Identity and
 * hashing rest on the local id alone, and the static comparator orders instances by that
 * millisecond time, so collections of these can be deduplicated and sorted chronologically.
 */
package com.jalladex.controller.service.schedule.courses.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;

import java.util.Comparator;

/*
 * Class that holds information about a WS USER calendar EVENT OF TYPE TASK
 */
public class CourseUserEvent {

	private final int eventId;
	private final long todoTimeMillis;

	private final String todoTitle;

	@NonNull
	public final UserEvent userEvent;
	/** The course of {@link #associatedSchoolCourseInfo}, null when there is none. */
	@Nullable
	public final SchoolCourse course;
	@Nullable
	private final CourseCalendarEntry associatedSchoolCourseInfo;
	@Nullable
	private final UserCalendar associatedUserCalendar;
	
	public CourseUserEvent(final @NonNull UserEvent userEvent, @Nullable final CourseCalendarEntry associatedSchoolCourseInfo, @Nullable final UserCalendar associatedUserCalendar) {

		this.userEvent = userEvent;
		this.eventId = userEvent.local_id;
		this.todoTitle = userEvent.title;
		// The start value is scaled by 1000 into milliseconds, and the long literal keeps the
		// multiplication in long arithmetic; a start of 90 gives 90000.
		this.todoTimeMillis = userEvent.start * 1000l;

		this.associatedSchoolCourseInfo = associatedSchoolCourseInfo;
		this.associatedUserCalendar = associatedUserCalendar;
		// Because the course is lifted out here, a null entry and an entry without a course both
		// leave this field null.
		this.course = associatedSchoolCourseInfo != null ? associatedSchoolCourseInfo.course : null;
	}

	@Override
	public int hashCode() {
		// Hashes the same single field that equals compares, so equal instances always share a
		// hash code.
		return Integer.valueOf(eventId).hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null)
			return false;
		else 
			return obj instanceof CourseUserEvent && ((CourseUserEvent)obj).eventId == eventId;
	}

	
	@Nullable
	public CourseCalendarEntry getAssociatedSchoolCourseInfo() {
		return associatedSchoolCourseInfo;
	}
	@Nullable
	public UserCalendar getAssociatedUserCalendar() {
		return associatedUserCalendar;
	}
	public int getEventId() {
		return eventId;
	}
	public long getTodoTimeMillis() {
		return todoTimeMillis;
	}
	public String getTodoTitle() {
		return todoTitle;
	}
	@NonNull
	public UserEvent getUserEvent() {
		return userEvent;
	}

	/*
	 * Orders by todo time, earliest first, with null infos last
	 */
	public static final Comparator<CourseUserEvent> COMPARATOR = new Comparator<CourseUserEvent>() {
		@Override
		public int compare(final CourseUserEvent a, final CourseUserEvent b) {

			if (a == null && b == null) {
				return 0;
			}
			else if (a == null) {
				return 1;
			}
			else if (b == null) {
				return -1;
			}
			else {
				//NON-NULL CASE

				return Long.valueOf(a.getTodoTimeMillis()).compareTo(b.getTodoTimeMillis());
			}
		}
	};
}
