package com.jalladex.controller.service.schedule.snapshot;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.schedule.model.dates.SnapshotDate;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;

import app.calendar.CalendarEvent;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The user's schedule as last reconciled: calendars, courses and events of one user, the day it was
 * built for, and the calendar selection it was built with. Built by {@link ScheduleSnapshotBuilder};
 * the lists are read-only.
 */
public final class ScheduleSnapshot {
    private final int userId;
    @NonNull
    private volatile SnapshotDate date;
    @NonNull
    private final List<UserCalendar> calendars;
    @NonNull
    private final List<SchoolCourse> courses;
    @NonNull
    private final List<UserEvent> events;
    @NonNull
    private final Set<Long> calendarIds;
    @NonNull
    private final Set<String> uncheckedIds;
    @NonNull
    private final List<CalendarEvent> deviceEvents;

    ScheduleSnapshot(int userId, @NonNull SnapshotDate date, @NonNull List<UserCalendar> calendars, @NonNull List<SchoolCourse> courses,
                     @NonNull List<UserEvent> events, @NonNull Set<Long> calendarIds, @NonNull Set<String> uncheckedIds, @NonNull List<CalendarEvent> deviceEvents) {
        this.userId = userId;
        this.date = date;
        // Read-only views, not copies, so changes to the passed-in collections would show through
        // them.
        this.calendars = Collections.unmodifiableList(calendars);
        this.courses = Collections.unmodifiableList(courses);
        this.events = Collections.unmodifiableList(events);
        this.calendarIds = Collections.unmodifiableSet(calendarIds);
        this.uncheckedIds = Collections.unmodifiableSet(uncheckedIds);
        this.deviceEvents = Collections.unmodifiableList(deviceEvents);
    }

    public int getUserId() {
        return userId;
    }

    @NonNull
    public SnapshotDate getDate() {
        return date;
    }

    public void updateDate(@NonNull SnapshotDate date) {
        this.date = date;
    }

    /** Every calendar of the user, subscribed or not */
    @NonNull
    public List<UserCalendar> getCalendars() {
        return calendars;
    }

    @NonNull
    public List<SchoolCourse> getCourses() {
        return courses;
    }

    /** The events of the calendars the user has not unchecked */
    @NonNull
    public List<UserEvent> getEvents() {
        return events;
    }

    /** The device calendars whose events the snapshot was built with */
    @NonNull
    public Set<Long> getCalendarIds() {
        return calendarIds;
    }

    /**
     * Keys of the calendars the user unchecked: a user calendar id as a string, or "SYSTEM-" plus
     * a device calendar id.
     */
    @NonNull
    public Set<String> getUncheckedIds() {
        return uncheckedIds;
    }

    /** The single (not recurring) events of the linked device calendars the user has not unchecked */
    @NonNull
    public List<CalendarEvent> getDeviceEvents() {
        return deviceEvents;
    }

    /**
     * Matches the server id, and the first match wins. The builder sets local_id to id, so both
     * ids name the same calendar.
     */
    @Nullable
    public UserCalendar findCalendar(int calendarId) {
        for (UserCalendar calendar : calendars) {
            if (calendar.id == calendarId) {
                return calendar;
            }
        }
        return null;
    }

    @Nullable
    public SchoolCourse findCourse(int courseId) {
        for (SchoolCourse course : courses) {
            if (course.id == courseId) {
                return course;
            }
        }
        return null;
    }

    /**
     * Searches only the shown events, so an event of an unchecked calendar gives null.
     */
    @Nullable
    public UserEvent findEvent(int eventId) {
        for (UserEvent event : events) {
            if (event.id == eventId) {
                return event;
            }
        }
        return null;
    }
}
