/*
 * Groups a course's meeting times per calendar so that times sharing course code, section, start
 * and end, active range, location and coordinates form one group, then sorts those groups and
 * formats their times and active dates. addCourseTimes feeds each time through addCourseTime into
 * timesByCalendar, which keeps at most one time per weekday in each group, in weekday-code order.
 * getSortedGroups later reads one calendar's groups and orders them with compareSchedules, which
 * draws on the private helpers for the highest section name, greatest section-type label, earliest
 * weekday and earliest start. The static helpers format the first time of a list and do not touch
 * the shared map.
 */
package com.jalladex.view.edit;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.RETimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseTimeGroups {
	
	/**
	 * Calendar id to group key to that group's times; only addCourseTime writes it and only
	 * getSortedGroups reads it, so groups build up across calls and are never removed.
	 */
	private final Map<Integer, Map<CourseTimeKey, List<SchoolCourseTime>>> timesByCalendar = new HashMap<>();
	
	/**
	 * A null group sorts before a non-null one; otherwise groups compare by highest section name,
	 * then greatest localized section-type label, then earliest weekday index, and only when those
	 * days tie, by earliest start_time. For example, groups with equal names and labels whose
	 * smallest day indexes are 0 and 2 sort in that order without looking at times.
	 */
	private int compareSchedules(@NonNull Context ctx, List<SchoolCourseTime> schedule1, List<SchoolCourseTime> schedule2) {
		if (schedule1 == null && schedule2 == null) {
			return 0;
		}
		if (schedule1 == null) {
			return -1;
		}
		if (schedule2 == null) {
			return 1;
		}
		
		int c = GeneralUtils.compareNullSafe(getHighestSectionName(schedule1), getHighestSectionName(schedule2));
		if (c != 0) {
			return c;
		}
		
		c = GeneralUtils.compareNullSafe(getSectionTypeLabel(ctx, schedule1), getSectionTypeLabel(ctx, schedule2));
		if (c != 0) {
			return c;
		}
		
		int earliestGregorianDay1 = getEarliestGregorianDay(schedule1);
		int earliestGregorianDay2 = getEarliestGregorianDay(schedule2);
		// Both sides always hold the same boxed type, Integer from the day branch or Long from the
		// start-time branch, which is what lets the raw cast below compare them.
		Comparable<?> t1, t2;
		
		if (earliestGregorianDay1 != earliestGregorianDay2) {
			t1 = earliestGregorianDay1;
			t2 = earliestGregorianDay2;
		}
		else {
			t1 = getEarliestStartTime(schedule1);
			t2 = getEarliestStartTime(schedule2);
		}
		
		return GeneralUtils.compareNullSafe((Comparable<Object>) t1, t2);
	}
	
	/**
	 * Keeps the alphabetically greatest non-null label; it returns null for an empty list or when
	 * no code maps to a label, and a null label never replaces one already found.
	 */
	private String getSectionTypeLabel(@NonNull Context ctx, List<SchoolCourseTime> schedule) {
		String resultLabel = null;
		
		for (SchoolCourseTime courseTime : schedule) {
			String label = getSectionTypeName(ctx, courseTime.section_type);
			if (resultLabel == null || label != null && resultLabel.compareTo(label) < 0) {
				resultLabel = label;
			}
		}
		
		return resultLabel;
	}
	
	/**
	 * The Context is captured because compareSchedules needs it to resolve section-type labels
	 * during the sort.
	 */
	private Comparator<List<SchoolCourseTime>> getScheduleComparator(@NonNull Context ctx) {
		return new Comparator<List<SchoolCourseTime>>() {
			
			@Override
			public int compare(List<SchoolCourseTime> schedule1, List<SchoolCourseTime> schedule2) {
				return compareSchedules(ctx, schedule1, schedule2);
			}
		};
	}
	
	/**
	 * A time with no calendar_id is dropped. A group is created together with its first time, so
	 * groups held in the map are never empty; a later time whose day_of_week is already present is
	 * ignored and the first one seen stays. For example, identical Monday, Wednesday and Monday
	 * entries give one group holding Monday and Wednesday.
	 */
	private void addCourseTime(SchoolCourseTime courseTime) {
		if (courseTime.calendar_id == null) {
			return;
		}
		
		int calendarId = courseTime.calendar_id;
		Map<CourseTimeKey, List<SchoolCourseTime>> schedule = timesByCalendar.get(calendarId);
		if (schedule == null) {
			schedule = new HashMap<>();
			timesByCalendar.put(calendarId, schedule);
		}
		
		CourseTimeKey key = new CourseTimeKey(courseTime);
		
		List<SchoolCourseTime> group = schedule.get(key);
		if (group == null) {
			group = new ArrayList<>();
			schedule.put(key, group);
		}
		
		boolean containsCourseTime = false;
		for (SchoolCourseTime timeForThisGroup : group) {
			if (timeForThisGroup.day_of_week == courseTime.day_of_week) {
				containsCourseTime = true;
				break;
			}
		}
		
		if (!containsCourseTime) {
			group.add(courseTime);
			
			// Sorting after each insert keeps the group in ascending day_of_week order at all
			// times.
			Collections.sort(group, dayOfWeekComparator);
		}
	}
	
	/**
	 * Ascending by raw day_of_week code; a null element sorts before anything else.
	 */
	private final static Comparator<SchoolCourseTime> dayOfWeekComparator = new Comparator<SchoolCourseTime>() {
		
		@Override
		public int compare(SchoolCourseTime st1, SchoolCourseTime st2) {
			if (st1 == null) {
				return -1;
			}
			
			if (st2 == null) {
				return 1;
			}
			
			return st1.day_of_week - st2.day_of_week;
		}
	};
	
	/**
	 * Converts each day code through UserEvent and GeneralUtils to an index and returns the
	 * smallest; an empty list gives Integer.MAX_VALUE, which sorts after any real index.
	 */
	private int getEarliestGregorianDay(List<SchoolCourseTime> group) {
		int earliestGregorianDay = Integer.MAX_VALUE;
		for (SchoolCourseTime time : group) {
			int g = GeneralUtils.toMondayBasedIndex(UserEvent.getGregorianCodeFromDayCode(time.day_of_week));
			
			if (g < earliestGregorianDay) {
				earliestGregorianDay = g;
			}
		}
		
		return earliestGregorianDay;
	}
	
	public static CharSequence formatTimes(@NonNull Context ctx, List<SchoolCourseTime> times) {
		return formatTimesWithDays(ctx, times, null);
	}
	
	/**
	 * Only the first element is formatted, which covers a whole group built here because
	 * CourseTimeKey makes all its times share start and end. An empty list gives an empty string;
	 * a non-null daysToFormat puts its rendered days and a space in front.
	 */
	public static CharSequence formatTimesWithDays(@NonNull Context ctx, List<SchoolCourseTime> times, @Nullable List<Integer> daysToFormat){
		if (times.isEmpty()) {
			return "";
		}
		
		SchoolCourseTime firstTime = times.get(0);
		
		String daysString = daysToFormat != null ? RETimeFormatter.getDaysListToString(ctx.getResources(), daysToFormat) + " " : "";
		
		// start_time and end_time are seconds from the day's start, laid on a local midnight.
		long dayStart = RETimeFormatter.Timestamp.fromDate(2000, 0, 1).millis;
		// Seconds become milliseconds added to the base midnight, so a start_time of 32400 lands 9
		// hours and an end_time of 36000 lands 10 hours after it.
		return daysString + RETimeFormatter.timeWithDurationToString(ctx, RETimeFormatter.Timestamp.fromMillis(dayStart + 1000L * firstTime.start_time), RETimeFormatter.Timestamp.fromMillis(dayStart + 1000L * firstTime.end_time));
	}
	
	/**
	 * Two times share a group only when all nine fields are equal under equals. The private
	 * constructor takes primitives, so the boxed Long and Double fields are never null.
	 */
	public final static class CourseTimeKey implements Comparable<CourseTimeKey> {
		public final String courseTimeCode;
		 final String sectionName;
		 final Long startTime;
		 final Long endTime;
		 final Long activeFrom;
		 final Long activeUntil;
		 final String location;
		 final Double latitude;
		 final Double longitude;
		
		private CourseTimeKey(String courseTimeCode, String sectionName, long startTime, long endTime, long activeFrom,
				long activeUntil, String location, double latitude, double longitude) {
			this.courseTimeCode = courseTimeCode;
			this.sectionName = sectionName;
			this.startTime = startTime;
			this.endTime = endTime;
			this.activeFrom = activeFrom;
			this.activeUntil = activeUntil;
			this.location = location;
			this.latitude = latitude;
			this.longitude = longitude;
		}
		
		public CourseTimeKey(SchoolCourseTime courseTime) {
			this(courseTime.course_time_code, courseTime.section_name, courseTime.start_time, courseTime.end_time,
					courseTime.active_from, courseTime.active_until, courseTime.location, courseTime.latitude, courseTime.longitude);
		}
		
		/**
		 * Orders by course time code, section name, active_from and start_time in that sequence,
		 * each null-safe; the other five fields do not affect the order.
		 */
		@Override
		public int compareTo(@NonNull CourseTimeKey o) {
			int c = GeneralUtils.compareNullSafe(courseTimeCode, o.courseTimeCode);
			if (c != 0) {
				return c;
			}
			
			c = GeneralUtils.compareNullSafe(sectionName, o.sectionName);
			if (c != 0) {
				return c;
			}
			
			c = GeneralUtils.compareNullSafe(activeFrom, o.activeFrom);
			if (c != 0) {
				return c;
			}
			
			c = GeneralUtils.compareNullSafe(startTime, o.startTime);
			if (c != 0) {
				return c;
			}
			
			return 0;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof CourseTimeKey)) {
				return false;
			}
			
			CourseTimeKey o = (CourseTimeKey) obj;
			
			return GeneralUtils.equalsNullSafe(courseTimeCode, o.courseTimeCode)
					&& GeneralUtils.equalsNullSafe(sectionName, o.sectionName)
					&& GeneralUtils.equalsNullSafe(startTime, o.startTime)
					&& GeneralUtils.equalsNullSafe(endTime, o.endTime)
					&& GeneralUtils.equalsNullSafe(activeFrom, o.activeFrom)
					&& GeneralUtils.equalsNullSafe(activeUntil, o.activeUntil)
					&& GeneralUtils.equalsNullSafe(location, o.location)
					&& GeneralUtils.equalsNullSafe(latitude, o.latitude)
					&& GeneralUtils.equalsNullSafe(longitude, o.longitude);
		}
		
		/**
		 * Sums the field hashes, so keys equal under equals hash alike, as the HashMap lookups in
		 * addCourseTime require.
		 */
		@Override
		public int hashCode() {
			return GeneralUtils.nullSafeHash(courseTimeCode) 
					+ GeneralUtils.nullSafeHash(sectionName)
					+ GeneralUtils.nullSafeHash(startTime)
					+ GeneralUtils.nullSafeHash(endTime)
					+ GeneralUtils.nullSafeHash(activeFrom)
					+ GeneralUtils.nullSafeHash(activeUntil)
					+ GeneralUtils.nullSafeHash(location)
					+ GeneralUtils.nullSafeHash(latitude)
					+ GeneralUtils.nullSafeHash(longitude);
		}
	}
	
	/**
	 * Only the three known section-type codes map to localized strings; any other code gives null.
	 */
	@Nullable
	public static String getSectionTypeName(@NonNull Context ctx, int sectionTypeCode) {
		
		int resid;
		if (sectionTypeCode == SchoolCourseTime.SectionType.LECTURE.sectionTypeCode) {
			resid = R.string.section_type_lecture;
		}
		else if (sectionTypeCode == SchoolCourseTime.SectionType.LABORATORY.sectionTypeCode) {
			resid = R.string.section_type_laboratory;
		}
		else if (sectionTypeCode == SchoolCourseTime.SectionType.TUTORIAL.sectionTypeCode) {
			resid = R.string.section_type_tutorial;
		}
		else {
			return null;
		}
		
		return ctx.getString(resid);
	}
	
	/**
	 * Describes the first time's active range, or an empty string for an empty list or an on-going
	 * time. An open start gives the until form, an open end the from form, and two bounds that
	 * format to the same date collapse to that one date; otherwise both are joined with a dash.
	 */
	public static String getActiveDatesString(@NonNull Context ctx, List<SchoolCourseTime> times) {
		if (times.isEmpty()) { return ""; }
		
		SchoolCourseTime firstCourseTime = times.get(0);
		if (firstCourseTime.isOnGoing()) {
			return "";
		}
		
		// -1 marks an open end. Active dates are Unix seconds, whereas start_time above is seconds
		// from the day's start.
		String startDateStr = firstCourseTime.active_from == -1 ? null : RETimeFormatter.dateToString(ctx, RETimeFormatter.Timestamp.fromUnixSeconds(firstCourseTime.active_from), true);
		String endDateStr   = firstCourseTime.active_until == -1 ? null : RETimeFormatter.dateToString(ctx, RETimeFormatter.Timestamp.fromUnixSeconds(firstCourseTime.active_until), true);
		
		if (startDateStr == null) { return ctx.getString(R.string.until_x_time, endDateStr); }
		if (endDateStr == null) { return ctx.getString(R.string.from_x_time, startDateStr); }
		if (startDateStr.equals(endDateStr)) { return startDateStr; } // Same day

		return startDateStr + " - " + endDateStr;
	}
	
	/**
	 * Returns the highest "section_name" value for an iterable of {@link SchoolCourseTime}.
	 */
	private String getHighestSectionName(List<SchoolCourseTime> times) {
		String result = null;
		for (SchoolCourseTime time : times) {
			String sectionName = time.section_name;
			
			// This keeps the greatest name. A null section_name on any element after the first
			// passes null to compareTo.
			if (result == null || result.compareTo(sectionName) < 0) {
				result = sectionName;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the lowest "start_time" value for an iterable of {@link SchoolCourseTime}.
	 */
	private long getEarliestStartTime(List<SchoolCourseTime> times) {
		// An empty list returns Long.MAX_VALUE, which sorts after any real start.
		long result = Long.MAX_VALUE;
		for (SchoolCourseTime time : times) {
			long startTime = time.start_time;
			
			if (startTime < result) {
				result = startTime;
			}
		}
		
		return result;
	}
	
	/**
	 * An unknown calendar id gives a new empty list. The outer list is new on each call, but its
	 * inner lists are the group lists held in timesByCalendar.
	 */
	public List<List<SchoolCourseTime>> getSortedGroups(@NonNull Context ctx, int calendarId) {
		Map<CourseTimeKey, List<SchoolCourseTime>> groupedBySchedule = timesByCalendar.get(calendarId);
		if (groupedBySchedule == null) {
			return new ArrayList<>();
		}
		
		List<List<SchoolCourseTime>> list = new ArrayList<>(groupedBySchedule.values());
		Collections.sort(list, getScheduleComparator(ctx));
		
		return new ArrayList<>(list);
	}
	
	/**
	 * Can be called more than once; new times join the groups already held.
	 */
	public void addCourseTimes(List<SchoolCourseTime> times) {
		for (SchoolCourseTime time : times) {
			addCourseTime(time);
		}
	}
	
	
	
}
