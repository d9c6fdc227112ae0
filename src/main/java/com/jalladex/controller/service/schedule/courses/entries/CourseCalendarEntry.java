package com.jalladex.controller.service.schedule.courses.entries;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.data.courses.model.CourseCalendarResult;

import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Class that holds information about a WS school course.
 *
 */
public class CourseCalendarEntry {
	
	/**
	 * Either part may be null, so readers check first, as CourseUserEvent does when it reads
	 * course.
	 */
	@Nullable
	public final SchoolCourse course;
	@Nullable
	public final UserCalendar calendar;
	
	/**
	 * Either part may be null; the comparator below sorts those entries last.
	 */
	public CourseCalendarEntry(@Nullable final SchoolCourse course, @Nullable final UserCalendar calendar) {
		this.course = course;
		this.calendar = calendar;
	}

	/*
	 * Orders by calendar local id, highest first, with null infos and null calendars last
	 */
	public static final Comparator<CourseCalendarEntry> COMPARATOR = new Comparator<CourseCalendarEntry>() {
		// Null-safe: a null info sorts after any non-null info, and a null calendar sorts after
		// any non-null calendar.
		@Override
		public int compare(final CourseCalendarEntry a, final CourseCalendarEntry b) {
			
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
				
				
				if (a.calendar == null && b.calendar == null) {
					return 0;
				}
				else if (a.calendar == null) {
					return 1;
				}
				else if (b.calendar == null) {
					return -1;
				}
				else {
					//NON-NULL CASE
					
					if (a.calendar.local_id > b.calendar.local_id) {
						// Higher local id first, e.g. ids 3, 9, 5 sort as 9, 5, 3. Ids are
						// compared with < and > rather than subtracted, so ids far apart cannot
						// overflow.
						return -1;
					}
					else if (a.calendar.local_id < b.calendar.local_id) {
						return 1;
					}
					else {
						return 0;
					}
				}
			}
		}
	};

	/** The entries of the result, in a list the caller may change */
	@NonNull
	public static List<CourseCalendarEntry> fromResult(@NonNull final CourseCalendarResult result) {
		// A shallow copy: the list is new, but the entries are the same objects the result holds.
		return new ArrayList<>(result.entries);
	}
}
