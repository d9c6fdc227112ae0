/*
 * Mirrors the user's schedule into Android system calendars that this app owns. Calling start
 * registers a listener, and each snapshot change then runs onScheduleChanged. That method checks
 * permission and hands syncAllCalendars to the host executor, passing the snapshot and settings
 * read at notification time. syncAllCalendars turns the selected destination ids into display
 * names and deletes the app's calendars that are no longer selected. It then groups the snapshot's
 * events per destination with groupEventsByCalendar, and syncCalendar diffs each destination
 * against its stored events by custom URI, inserting, deleting or updating as needed.
 */
package com.jalladex.controller.service.schedule;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;
import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.SettingsStore;
import com.jalladex.controller.service.schedule.ServiceHost;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.controller.service.schedule.snapshot.ScheduleSnapshot;
import com.jalladex.controller.service.schedule.calendar.queries.filters.BooleanFilter;
import com.jalladex.controller.service.schedule.tasks.util.filter.TypeFilter;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.GeneralUtils;

import app.ui.WhiteLabelConfig;
import app.core.logging.Logger;
import app.branding.BrandingStore;
import app.calendar.CalendarEntry;
import app.calendar.CalendarEvent;
import app.calendar.CalendarEvents;
import app.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

/** Syncs the user schedule into the local system calendars */
public class LocalCalendarSync extends ScheduleTask {
    /** Schedule listener triggering a sync whenever the schedule snapshot changes */
    @NonNull
    private final ScheduleListener changeListener = new ScheduleListener() {
        @Override
        public void onSnapshotChanged() {
            LocalCalendarSync.this.onScheduleChanged();
        }
    };

    /**
     * Construction registers nothing, so no sync runs until start is called; stop removes the same
     * listener instance.
     */
    public LocalCalendarSync(@NonNull ServiceHost host) {
        super(host);
    }

    /** Registers the local calendar sync listener */
    public void start() {
        host.addScheduleListener(changeListener);
    }

    /** Unregisters the local calendar sync listener */
    public void stop() {
        host.removeScheduleListener(changeListener);
    }

    /**
     * Builds one weekly recurring event for a single course meeting time. Its bounds come from the
     * time's own active range, and a value of -1 falls back to the owning calendar's range. Source
     * times are in seconds and are converted to milliseconds.
     */
    @NonNull
    private static CalendarEvent toCourseEvent(String packageName, int brandingColor, UserCalendar calendar, SchoolCourse course, SchoolCourseTime time) {
        String title = course.course_code;
        String description = course.course_description;
        String location = time.location;
        String timeZone = TimeZone.getDefault().getID();

        long activeFrom = time.active_from != -1 ? time.active_from : calendar.active_from;
        long activeFromMillis = activeFrom * 1000L;

        // Day code in GregorianCalendar's DAY_OF_WEEK numbering, so it can be compared with the
        // calendar field in the loop below.
        final int eventDayCode = UserEvent.getGregorianCodeFromDayCode(time.day_of_week);

        /* Pointer in the first occurrence of this course time */
        GregorianCalendar firstOccurrence = new GregorianCalendar();
        firstOccurrence.setTimeInMillis(activeFromMillis);
        /* The recurring start day may not be the same as the first instance of this school course time
         * day of the week. Get the first next instance of this course time from the active from day. */
        final int activeFromYear = firstOccurrence.get(GregorianCalendar.YEAR);
        final int activeFromMonth = firstOccurrence.get(GregorianCalendar.MONTH);
        final int activeFromDay = firstOccurrence.get(GregorianCalendar.DAY_OF_MONTH);

        // clear drops the hour, minute and second fields, so after the three sets the pointer is
        // local midnight of the active-from day.
        firstOccurrence.clear();
        firstOccurrence.set(GregorianCalendar.YEAR, activeFromYear);
        firstOccurrence.set(GregorianCalendar.MONTH, activeFromMonth);
        firstOccurrence.set(GregorianCalendar.DAY_OF_MONTH, activeFromDay);
        // Steps one day at a time until the weekday matches; setting DAY_OF_MONTH past the month's
        // end rolls over because GregorianCalendar is lenient. For example, if the course meets on
        // Monday and the range starts on a Wednesday, the pointer advances five days to the next
        // Monday.
        while (firstOccurrence.get(GregorianCalendar.DAY_OF_WEEK) != eventDayCode) {
            firstOccurrence.set(GregorianCalendar.DAY_OF_MONTH, firstOccurrence.get(GregorianCalendar.DAY_OF_MONTH) + 1);
        }

        // start_time is seconds after midnight, so 9:00 adds 32400 s to the midnight of the first
        // matching day.
        long dtstart = firstOccurrence.getTimeInMillis() + time.start_time * 1000L;

        long activeUntil = time.active_until != -1 ? time.active_until : calendar.active_until;
        Long dtuntil = activeUntil * 1000L;

        // Yields a rule such as FREQ=WEEKLY;UNTIL=20240614;WKST=SU;BYDAY=MO, with UNTIL holding
        // only the date in the default time zone.
        String rrule = "FREQ=WEEKLY;UNTIL=" + formatIcalDate(dtuntil) + ";WKST=SU" + ";BYDAY=" + UserEvent.get2LettersDayCodeFromDayCode(time.day_of_week);
        // The length is the difference of the two seconds-of-day values: a 9:00 to 10:30 course
        // gives 5400 and the string P5400S.
        String duration = "P" + (time.end_time - time.start_time) + "S";

        final String id = "CourseTime-" + course.id + "/" + time.id;
        // The end is passed as 0 because a recurring event is bounded by its duration and rrule
        // instead.
        return new CalendarEvent(0, 0, title, description, location, brandingColor, dtstart, 0, timeZone, 0, rrule, duration, dtuntil, packageName, id);
    }

    @NonNull
    private static CalendarEvent toUserEvent(String packageName, int brandingColor, UserEvent userEvent) {
        String title = userEvent.title;
        String description = userEvent.description;
        String location = userEvent.location;
        String timeZone = TimeZone.getDefault().getID();

        long dtstart, dtend;
        Long dtuntil;
        boolean allDay;
        String rrule, duration;

        // A non-recurring event, or a recurring one with no recurring entries, becomes a single
        // event with an explicit end and an empty rule.
        if (!userEvent.is_recurring || userEvent.recurring_time_info.size() <= 0) {
            dtstart = userEvent.start * 1000L;
            dtend = userEvent.end * 1000L;
            allDay = userEvent.is_all_day;
            dtuntil = null;
            rrule = "";
            duration = null;
        } else {
            /* Build the RRULE */
            dtstart = userEvent.start * 1000L;
            allDay = userEvent.is_all_day;

            // Only the first recurring entry supplies the duration, while every entry adds its
            // weekday to BYDAY.
            RecurringTimeInformation recurringTimeInformation = userEvent.recurring_time_info.get(0);
            // TreeSet drops repeated days and sorts the codes alphabetically, so two entries on
            // Tuesday give a single TU.
            Set<String> rDaysCodes = new TreeSet<>();
            for (RecurringTimeInformation recurringTime : userEvent.recurring_time_info) {
                rDaysCodes.add(UserEvent.get2LettersDayCodeFromDayCode(recurringTime.recurring_day_of_week));
            }

            dtend = 0;
            dtuntil = userEvent.end * 1000L;
            // For example, an end at 00:00 on June 14 moves UNTIL to June 15, so June 14's
            // occurrences stay inside the recurrence.
            dtuntil += 1000L * 3600 * 24; /* Until is inclusive, so go to the end of the last day */
            rrule = "FREQ=WEEKLY;UNTIL=" + formatIcalDate(dtuntil) + ";WKST=SU" + ";BYDAY=" + GeneralUtils.join(rDaysCodes);
            duration = "P" + (recurringTimeInformation.recurring_end_time - recurringTimeInformation.recurring_start_time) + "S";
        }

        final String id = "UserEvent-" + userEvent.id;
        return new CalendarEvent(0, 0, title, description, location, brandingColor, dtstart, dtend, timeZone, allDay ? 1 : 0, rrule, duration, dtuntil, packageName, id);
    }

    /**
     * Formats as yyyyMMdd in the default time zone. MONTH is zero-based, hence the +1, so a time
     * in March 2024 gives 20240301 for the first of the month.
     */
    @NonNull
    private static String formatIcalDate(@NonNull Long dtuntil) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(dtuntil);

        return GeneralUtils.padLeft(gc.get(GregorianCalendar.YEAR), 4) + GeneralUtils.padLeft(gc.get(GregorianCalendar.MONTH) + 1, 2) + GeneralUtils.padLeft(gc.get(GregorianCalendar.DAY_OF_MONTH), 2);
    }

    /**
     * Maps destination ids to the events they should hold. The keys are MY_TODOS, MY_EXAMS and
     * MY_EVENTS, plus the decimal calendar id for events and course times that belong to a
     * specific calendar.
     */
    private static Map<String, List<CalendarEvent>> groupEventsByCalendar(@NonNull Context context, @NonNull ScheduleSnapshot snapshot) {
        Map<String, List<CalendarEvent>> calEvents = new HashMap<>();

        List<UserEvent> allEvents = snapshot.getEvents();
        // Collects ids already placed in MY_TODOS or MY_EXAMS, so the general loop below does not
        // add them a second time.
        Set<Integer> mappedUserEventIds = new TreeSet<>();

        TypeFilter filter1 = new TypeFilter();
        filter1.setTypes(UserEvent.UserEventType.TODO_EVENT_TYPES);
        List<UserEvent> todos = filter1.filter(allEvents);
        TypeFilter filter2 = new TypeFilter();
        filter2.setTypes(UserEvent.UserEventType.EXAM_EVENT_TYPES);
        List<UserEvent> exams = filter2.filter(allEvents);

        List<SchoolCourse> allCourses = snapshot.getCourses();
        List<UserCalendar> userCalendars;
        {
            BooleanFilter filter = new BooleanFilter();
            filter.setValue(true);
            userCalendars = filter.filter(snapshot.getCalendars());
        }

        Map<Integer, UserCalendar> userCalendarsMap = new TreeMap<>();
        for (UserCalendar calendar : userCalendars) {
            userCalendarsMap.put(calendar.id, calendar);
        }

        String packageName = WhiteLabelConfig.getPackageName(context);
        int brandingColor = BrandingStore.getBrandingColor(context);

        List<CalendarEvent> myTodos = new ArrayList<>();
        final UserCalendar primaryCalendar = CalendarService.findPrimaryCalendar(snapshot);
        final int primaryCalId = primaryCalendar == null ? -1 : primaryCalendar.id;
        // MY_TODOS and MY_EXAMS are always present in the result, even when their lists are empty.
        calEvents.put("MY_TODOS", myTodos);
        for (UserEvent todo : todos) {
            if (todo.calendar_id != primaryCalId) {
                continue; /* Skip other calendars for my todos, only use my calendar */
            }
            mappedUserEventIds.add(todo.id);
            myTodos.add(toUserEvent(packageName, brandingColor, todo));
        }

        List<CalendarEvent> myExams = new ArrayList<>();
        calEvents.put("MY_EXAMS", myExams);
        for (UserEvent exam : exams) {
            mappedUserEventIds.add(exam.id);
            myExams.add(toUserEvent(packageName, brandingColor, exam));
        }

        for (UserEvent event : allEvents) {
            if (mappedUserEventIds.contains(event.id)) {
                continue;
            }
            String id;
            // Events with calendar_id 0 have no owning calendar and go to MY_EVENTS.
            if (event.calendar_id == 0) {
                id = "MY_EVENTS";
            } else {
                id = Integer.toString(event.calendar_id);
            }

            // Lists are created on first use, so ids with no events are absent from the map and
            // the caller has to treat a missing key as empty.
            List<CalendarEvent> eventList = calEvents.get(id);
            if (eventList == null) {
                eventList = new ArrayList<>();
                calEvents.put(id, eventList);
            }

            eventList.add(toUserEvent(packageName, brandingColor, event));
        }

        // Course times are taken only when their calendar appears in userCalendarsMap, which holds
        // just the calendars kept by the filter above.
        for (SchoolCourse course : allCourses) {
            for (SchoolCourseTime time : course.time_info) {
                /* Skip course times whose calendar was filtered out */
                UserCalendar userCalendar = userCalendarsMap.get(time.calendar_id);
                if (userCalendar == null) {
                    continue;
                }

                String id = Integer.toString(time.calendar_id);
                List<CalendarEvent> eventList = calEvents.get(id);
                if (eventList == null) {
                    eventList = new ArrayList<>();
                    calEvents.put(id, eventList);
                }

                eventList.add(toCourseEvent(packageName, brandingColor, userCalendar, course, time));
            }
        }

        return calEvents;
    }

    /**
     * Looks at app calendar entries whose key has the form package plus a dot plus a destination
     * id. For example, with package p the key p.MY_EXAMS has the suffix MY_EXAMS. An entry is
     * deleted when its suffix is no longer selected or its label differs from the current app
     * label. Entries without this prefix are left untouched.
     */
    private static void removeStaleCalendars(@NonNull Context context, @NonNull String packageName, @NonNull String appLabel, @NonNull Set<String> selectedCalendarsIds) {
        for (CalendarEntry entry : CalendarEvents.getEntriesByFlag(context, true)) {
            if (GeneralUtils.isEmpty(entry.key) || !entry.key.startsWith(packageName + ".")) {
                continue;
            }

            if (!selectedCalendarsIds.contains(entry.key.substring(packageName.length() + 1)) || !appLabel.equals(entry.label)) {
                CalendarEvents.deleteEntry(context, entry.id);
            }
        }
    }

    /**
     * Makes one system calendar match calEvents: it finds or creates the calendar, then diffs its
     * stored events against calEvents by customUri.
     */
    private static void syncCalendar(@NonNull Context context, @NonNull List<CalendarEvent> calEvents, String packageName, String appLabel, String calendarId, @NonNull String displayName, int brandingColor) {
        /* Insert calendar */
        CalendarEntry calendarEntry = CalendarEvents.findOrInsertEntry(context, appLabel, packageName + "." + calendarId, displayName, brandingColor);
        // If the calendar could not be found or created, the failure is logged and this
        // destination is skipped; the other destinations still sync.
        if (calendarEntry == null) {
            Logger.log(Logger.LogCategory.SCHEDULE_MANAGER, "Failed to create local system calendar", true);
            return;
        }

        // Realigns the stored calendar with the current branding color when the two differ.
        if (calendarEntry.color != brandingColor) {
            CalendarEvents.updateEntryFlag(context, calendarEntry.id, brandingColor);
        }

        long localCalId = calendarEntry.id;

        List<CalendarEvent> localCalEvents = CalendarEvents.getEventsByPackage(context, packageName, localCalId);

        Map<String, CalendarEvent> localCalEventsUriMap = new HashMap<>();
        Set<String> localCalEventsUris = new TreeSet<>();
        // If several events share a customUri, the set holds the URI once and the map keeps the
        // last event seen.
        for (CalendarEvent event : localCalEvents) {
            localCalEventsUris.add(event.customUri);
            localCalEventsUriMap.put(event.customUri, event);
        }

        Map<String, CalendarEvent> calEventsUriMap = new HashMap<>();
        Set<String> calEventsUris = new TreeSet<>();
        for (CalendarEvent event : calEvents) {
            calEventsUris.add(event.customUri);
            calEventsUriMap.put(event.customUri, event);
        }

        // For example, wanted {A,B} and stored {B,C} give A to insert, C to delete and B to
        // update, since the update set is the union minus both differences.
        Set<String> eventsToInsert = new TreeSet<>(calEventsUris);
        eventsToInsert.removeAll(localCalEventsUris);

        Set<String> eventsToDelete = new TreeSet<>(localCalEventsUris);
        eventsToDelete.removeAll(calEventsUris);

        Set<String> eventsToUpdate = new TreeSet<>();
        eventsToUpdate.addAll(calEventsUris);
        eventsToUpdate.addAll(localCalEventsUris);
        eventsToUpdate.removeAll(eventsToInsert);
        eventsToUpdate.removeAll(eventsToDelete);

        /* Insert new events */
        for (String customUri : eventsToInsert) {
            CalendarEvent entry = calEventsUriMap.get(customUri);
            CalendarEvent.insertEvent(context, Long.valueOf(localCalId), entry);
        }
        /* Delete stale events */
        for (CalendarEvent localEvent : localCalEvents) {
            // Only events stored in this calendar are deleted, by their own event id.
            if (eventsToDelete.contains(localEvent.customUri)) {
                CalendarEvents.deleteEventById(context, localEvent.eventId);
            }
        }
        /* Update existing events */
        for (String customUri : eventsToUpdate) {
            CalendarEvent entry = calEventsUriMap.get(customUri);
            CalendarEvent localCalEvent = localCalEventsUriMap.get(customUri);

            if (localCalEvent == null) {
                continue;
            }

            // Every remaining event is rewritten with the wanted data, whether or not it changed.
            CalendarEvent.updateEvent(context, Long.valueOf(localCalId), Long.valueOf(localCalEvent.eventId), entry);
        }
    }

    /**
     * Runs on the executor thread. The selected-id set may shrink here when a source calendar no
     * longer exists in the snapshot.
     */
    private static void syncAllCalendars(@NonNull Context context, @NonNull ScheduleSnapshot snapshot, @NonNull SettingsStore settings) {
        /* Get corresponding calendars */
        Set<String> selectedCalendarsIds = settings.getDestinationSystemCalendarIds();
        Map<String, String> calendars = new HashMap<>();
        calendars.put("MY_EVENTS", context.getString(R.string.my_events));
        calendars.put("MY_TODOS", context.getString(R.string.my_due_dates));
        calendars.put("MY_EXAMS", context.getString(R.string.my_exams));

        // Loops over a copy because the original set is changed inside the loop, which would
        // otherwise make its iterator fail.
        for (String calendarCompundId : new ArrayList<>(selectedCalendarsIds)) {
            if ("MY_EVENTS".equals(calendarCompundId) || "MY_TODOS".equals(calendarCompundId) || "MY_EXAMS".equals(calendarCompundId)) {
                continue;
            }
            // Any id other than the three built-in ones has to be a decimal calendar id; a
            // NumberFormatException would end this sync and be caught in onScheduleChanged.
            UserCalendar calendar = snapshot.findCalendar(Integer.parseInt(calendarCompundId));
            if (calendar == null) { /* Calendar has been deleted at source, remove it, it'll be an empty calendar otherwise */
                // The id is dropped both from this run's set and from the stored settings, so the
                // next sync does not look it up again.
                selectedCalendarsIds.remove(calendarCompundId);
                settings.removeDestinationSystemCalendarId(calendarCompundId);
                continue;
            }
            String calendarName = calendar.name;

            calendars.put(calendarCompundId, calendarName);
        }

        String packageName = WhiteLabelConfig.getPackageName(context);
        String appLabel = WhiteLabelConfig.getAppLabel(context);
        int brandingColor = BrandingStore.getBrandingColor(context);

        // This runs before the empty check so that deselecting every destination still deletes the
        // app's existing calendars.
        removeStaleCalendars(context, packageName, appLabel, selectedCalendarsIds);
        if (selectedCalendarsIds.isEmpty()) {
            /* No destination calendar to sync events to */
            return;
        }

        Map<String, List<CalendarEvent>> calEvents = groupEventsByCalendar(context, snapshot);

        for (String calendarId : selectedCalendarsIds) {
            List<CalendarEvent> entries = calEvents.get(calendarId);
            // A destination with no grouped events gets an empty list, so syncCalendar deletes all
            // its stored events.
            if (entries == null) {
                entries = new ArrayList<>();
            }
            String calendarName = calendars.get(calendarId);
            if (calendarName == null) {
                continue;
            }

            syncCalendar(context, entries, packageName, appLabel, calendarId, calendarName, brandingColor);
        }
    }

    private void onScheduleChanged() {
        final REService rs = host.getService();
        // Without this permission the sync is skipped silently and nothing is retried until the
        // next snapshot change.
        if (!PermissionHelper.hasPermission(rs, 4)) {
            /* Cannot sync local calendar, we do not have permission */
            return;
        }

        // The snapshot and settings are read before the task is queued, so the background run
        // works on the state current at notification time.
        final ScheduleSnapshot snapshot = host.getScheduleSnapshot();
        final SettingsStore settings = rs.getSettingsManager();
        host.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    syncAllCalendars(rs, snapshot, settings);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
