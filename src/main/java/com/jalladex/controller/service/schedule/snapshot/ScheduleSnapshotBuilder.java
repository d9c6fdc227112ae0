package com.jalladex.controller.service.schedule.snapshot;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.reschedule.model.db.RescheduleEntry;
import com.jalladex.controller.service.schedule.model.dates.SnapshotDate;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;

import app.calendar.CalendarEvent;
import app.calendar.CalendarEvents;
import app.permission.PermissionHelper;
import app.ui.WhiteLabelConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds a {@link ScheduleSnapshot} from stored entries. Events of a calendar the user unchecked
 * (its id in the unchecked set) are left out; calendars and courses are always kept. Events are
 * sorted by start so that every build of the same data reads the same. With the service context,
 * the events of the linked device calendars (source ids) are read from the calendar provider for
 * the weeks the timetable shows.
 */
public final class ScheduleSnapshotBuilder {

    /** The selection settings a snapshot is built with */
    public static final class ServiceContext {
        @Nullable
        final REService service;
        @NonNull
        final Set<Long> calendarIds;
        @NonNull
        final Set<String> uncheckedIds;

        public ServiceContext(@Nullable REService service, @Nullable Set<Long> calendarIds, @Nullable Set<String> uncheckedIds) {
            this.service = service;
            // The sets are copied, so later changes by the caller do not reach the builder. A null
            // set becomes an empty one.
            this.calendarIds = calendarIds == null ? new HashSet<Long>() : new HashSet<>(calendarIds);
            this.uncheckedIds = uncheckedIds == null ? new HashSet<String>() : new HashSet<>(uncheckedIds);
        }
    }

    private final int userId;
    @NonNull
    private final SnapshotDate date;
    private final List<UserCalendar> calendars = new ArrayList<>();
    private final List<SchoolCourse> courses = new ArrayList<>();
    private final List<UserEvent> events = new ArrayList<>();
    @NonNull
    private ServiceContext context = new ServiceContext(null, null, null);

    public ScheduleSnapshotBuilder(int userId, @NonNull SnapshotDate date) {
        this.userId = userId;
        this.date = date;
    }

    public void addEntries(@NonNull List<RescheduleEntry> entries) {
        for (RescheduleEntry entry : entries) {
            addResource(entry.toResource());
        }
    }

    /** Adds a downloaded resource; on the device a calendar or event is known by its server id (its local id) */
    public void addResource(@Nullable AbstractResource resource) {
        // Null and other resource types are ignored, since instanceof is false for null.
        if (resource instanceof UserCalendar) {
            UserCalendar calendar = (UserCalendar) resource;
            // local_id is set to the server id, so code keyed by local id works on downloaded
            // resources. That includes CourseUserEvent equality and the calendar comparator.
            calendar.local_id = calendar.id;
            calendars.add(calendar);
        } else if (resource instanceof SchoolCourse) {
            courses.add((SchoolCourse) resource);
        } else if (resource instanceof UserEvent) {
            UserEvent event = (UserEvent) resource;
            event.local_id = event.id;
            events.add(event);
        }
    }

    public void setContext(@NonNull ServiceContext context) {
        this.context = context;
    }

    @NonNull
    public ScheduleSnapshot build() {
        List<UserEvent> shownEvents = new ArrayList<>();
        for (UserEvent event : events) {
            // Calendar ids are compared as strings, e.g. calendar_id 42 is left out when "42" is
            // in the unchecked set.
            if (!context.uncheckedIds.contains(String.valueOf(event.calendar_id))) {
                shownEvents.add(event);
            }
        }
        Collections.sort(shownEvents, UserEvent.DEFAULT_COMPARATOR);
        // Calendars and courses are copied, so later addResource calls do not change a snapshot
        // already built.
        return new ScheduleSnapshot(userId, date, new ArrayList<>(calendars), new ArrayList<>(courses), shownEvents, context.calendarIds, context.uncheckedIds, readDeviceEvents());
    }

    /** Days of the timetable: 26 weeks back to 52 weeks ahead (SettingsService) */
    private static final long DAYS_BEFORE = 26 * 7, DAYS_AFTER = 52 * 7, DAY_MILLIS = 24L * 3600 * 1000;

    /**
     * The linked device calendars' events; the app's own (synced out by LocalCalendarSync) and
     * those of unchecked calendars ("SYSTEM-" and the device calendar id) are left out.
     */
    @NonNull
    private List<CalendarEvent> readDeviceEvents() {
        REService service = context.service;
        // With no service, no linked calendars or no calendar permission, the result is an empty
        // list and no query is made.
        if (service == null || context.calendarIds.isEmpty() || !PermissionHelper.hasPermission(service, 4)) {
            return new ArrayList<>();
        }
        // The range counts fixed 24-hour days from the snapshot day's midnight. That is 182 days
        // (15,724,800,000 ms) back and 364 days (31,449,600,000 ms) ahead.
        long today = date.getGregorianCalendar().getTimeInMillis();
        try {
            return CalendarEvents.getEventsInRange(service, new CalendarEvents.EventFilter(today - DAYS_BEFORE * DAY_MILLIS, today + DAYS_AFTER * DAY_MILLIS)
                    .withEventIds(context.calendarIds).withPackageName(WhiteLabelConfig.getPackageName(service))
                    .withExcludedKeys(context.uncheckedIds).withKeyPrefix("SYSTEM-"));
        } catch (RuntimeException e) {
            /* The device's calendar provider failed: the schedule is built without its events */
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
