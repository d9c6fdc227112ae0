package com.jalladex.controller.service.schedule;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.jalladex.controller.service.schedule.model.dates.SnapshotDate;
import com.jalladex.controller.service.schedule.snapshot.ScheduleSnapshot;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import app.calendar.CalendarEvent;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * What happens on one day of the schedule: the user's events that overlap it (a recurring event
 * once per matching weekday between its first and last day, at its recurring times) and the class
 * times of the user's courses on that weekday while the time (or its calendar) is active, and the
 * events of the linked device calendars that overlap it.
 * Times of day are seconds from midnight; weekdays are day codes, Monday 1 ... Sunday 7.
 */
public final class DaySchedule {
    /**
     * A fixed 24 hours, used only where rounding absorbs a daylight saving hour.
     */
    private static final long DAY_MILLIS = 24L * 3600 * 1000;

    private DaySchedule() {
    }

    /** Midnight starting the day, in epoch milliseconds */
    static long dayStartMillis(@NonNull SnapshotDate day) {
        return day.getGregorianCalendar().getTimeInMillis();
    }

    /** The day code (Monday 1 ... Sunday 7) of the day */
    static int dayCode(@NonNull SnapshotDate day) {
        return UserEvent.getDayCodeFromGregorianCode(day.getGregorianCalendar().get(Calendar.DAY_OF_WEEK));
    }

    /** Every event and class of the day, earliest first; all-day ones first */
    @NonNull
    public static List<ScheduledEventInfo> eventsOfDay(@NonNull ScheduleSnapshot snapshot, @NonNull SnapshotDate day, int courseColor) {
        final long dayStart = dayStartMillis(day);
        // The day ends at the next midnight as the calendar computes it, so a day crossing a
        // daylight saving change lasts 23 or 25 hours rather than DAY_MILLIS.
        final long dayEnd = dayStartMillis(new SnapshotDate(day.year, day.month, day.day + 1));
        final int dayCode = dayCode(day);
        final List<ScheduledEventInfo> result = new ArrayList<>();

        for (UserEvent event : snapshot.getEvents()) {
            // A recurring event with no recurring times is treated as a single event below.
            if (event.is_recurring && event.recurring_time_info != null && !event.recurring_time_info.isEmpty()) {
                // The series runs from the day of its start to the day of its end, both included.
                if (dayEnd <= dayStartMillis(new SnapshotDate(event.start * 1000L)) || dayStart > event.end * 1000L) {
                    continue;
                }
                for (RecurringTimeInformation time : event.recurring_time_info) {
                    if (time.recurring_day_of_week == dayCode) {
                        // Recurring times are seconds from midnight, e.g. 9:30 is 34200, giving
                        // dayStart + 34,200,000 ms.
                        result.add(occurrence(event, dayStart + time.recurring_start_time * 1000L, dayStart + time.recurring_end_time * 1000L, snapshot));
                    }
                }
            } else {
                // Event times are epoch seconds. An end before the start is clamped to the start,
                // making a zero-length event.
                long start = event.start * 1000L;
                long end = Math.max(event.end * 1000L, start);
                // A due date (no length) belongs to the day it falls on.
                if (start < dayEnd && (end > dayStart || (end == start && start >= dayStart))) {
                    result.add(occurrence(event, start, end, snapshot));
                }
            }
        }

        for (SchoolCourse course : snapshot.getCourses()) {
            for (SchoolCourseTime time : course.time_info) {
                if (time.day_of_week != dayCode) {
                    continue;
                }
                UserCalendar calendar = time.calendar_id == null ? null : snapshot.findCalendar(time.calendar_id);
                // A time's own bound wins. -1 means unset and falls back to the calendar's bound;
                // -1 there too means no bound.
                long activeFrom = time.active_from != -1 ? time.active_from : (calendar == null ? -1 : calendar.active_from);
                long activeUntil = time.active_until != -1 ? time.active_until : (calendar == null ? -1 : calendar.active_until);
                // A day is kept when it overlaps the active range at all, so a range ending
                // partway through the day still shows the class.
                if (activeFrom != -1 && dayEnd <= activeFrom * 1000L) {
                    continue;
                }
                if (activeUntil != -1 && dayStart > activeUntil * 1000L) {
                    continue;
                }
                // Every course time gets the same courseColor passed in.
                ScheduledEventInfo info = new ScheduledEventInfo(ScheduledEventInfo.EVENT_INFO_TYPE_SCHOOL_COURSE, 0, calendar == null ? 0 : calendar.id, course.id,
                        course.course_code, course.course_name, time.location, time.latitude, time.longitude, time.id, courseColor, false,
                        dayStart + time.start_time * 1000L, dayStart + time.end_time * 1000L, new CourseCalendarEntry(course, calendar));
                info.associatedUserCalendar = calendar;
                result.add(info);
            }
        }

        for (CalendarEvent event : snapshot.getDeviceEvents()) {
            long end = Math.max(event.endTime, event.startTime);
            // Same overlap rule as single user events; device times are already milliseconds.
            if (event.startTime < dayEnd && (end > dayStart || (end == event.startTime && event.startTime >= dayStart))) {
                result.add(new ScheduledEventInfo(ScheduledEventInfo.EVENT_INFO_TYPE_SYSTEM_CAL_EVENT, 0, 0, event.eventId, event.title, event.description, null, 0, 0, 0,
                        ScheduledEventInfo.USER_EVENT_COLOR, event.allDay == 1, event.startTime, end, null));
            }
        }

        // All-day items come first, then items by start time. Collections.sort is stable, so ties
        // keep the order of insertion: user events, then classes, then device events.
        Collections.sort(result, new Comparator<ScheduledEventInfo>() {
            @Override
            public int compare(ScheduledEventInfo a, ScheduledEventInfo b) {
                if (a.isAllDay != b.isAllDay) {
                    return a.isAllDay ? -1 : 1;
                }
                return Long.compare(a.eventStartTimeMillis, b.eventStartTimeMillis);
            }
        });
        return result;
    }

    @NonNull
    private static ScheduledEventInfo occurrence(@NonNull UserEvent event, long start, long end, @NonNull ScheduleSnapshot snapshot) {
        ScheduledEventInfo info = new ScheduledEventInfo(ScheduledEventInfo.EVENT_INFO_TYPE_USER_EVENT, event.type, event.calendar_id, event.id, event.title,
                event.description, event.location, event.latitude, event.longitude, event.extra_id, ScheduledEventInfo.USER_EVENT_COLOR, event.is_all_day, start, end, null);
        info.associatedUserCalendar = snapshot.findCalendar(event.calendar_id);
        return info;
    }

    /** The Monday starting the week of the day */
    @NonNull
    public static SnapshotDate weekStartOf(@NonNull SnapshotDate day) {
        GregorianCalendar gc = day.getGregorianCalendar();
        // E.g. Wednesday (3) goes back 2 days to Monday; Monday (1) stays put.
        int back = dayCode(day) - 1;
        gc.add(Calendar.DAY_OF_MONTH, -back);
        return new SnapshotDate(gc);
    }

    /** Whole days from one day to another (negative when the other is earlier) */
    public static int daysBetweenDates(@NonNull SnapshotDate from, @NonNull SnapshotDate to) {
        // Noon avoids the hour lost or gained on a daylight saving change.
        GregorianCalendar a = from.getGregorianCalendar();
        a.set(Calendar.HOUR_OF_DAY, 12);
        GregorianCalendar b = to.getGregorianCalendar();
        b.set(Calendar.HOUR_OF_DAY, 12);
        // Rounding absorbs a daylight saving hour: 23 h / 24 h ≈ 0.96, which rounds to 1 day.
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (double) DAY_MILLIS);
    }
}
