package com.jalladex.controller.service.settings;

import android.view.View;

import com.jalladex.controller.service.schedule.DaySchedule;
import com.jalladex.controller.service.schedule.Week;
import com.jalladex.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;

import org.json.JSONObject;

import app.branding.BrandingStore;
import app.imaging.ViewUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.data.courses.model.CourseCalendarResult;
import com.jalladex.controller.service.data.schedule.UserEventsManager;
import com.jalladex.controller.service.schedule.CalendarService;
import com.jalladex.controller.service.schedule.CreateUserEventRequest;
import com.jalladex.controller.service.schedule.LocalCalendarSync;
import com.jalladex.controller.service.schedule.RescheduleManager;
import com.jalladex.controller.service.schedule.ScheduleDownloader;
import com.jalladex.controller.service.schedule.ServiceHost;
import com.jalladex.controller.service.schedule.listeners.ScheduleFireer;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener2;
import com.jalladex.controller.service.schedule.courses.data.CourseUserEvent;
import com.jalladex.controller.service.schedule.events.api.requests.UpdateUserEventRequest;
import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.controller.service.schedule.model.dates.SnapshotDate;
import com.jalladex.controller.service.schedule.snapshot.ScheduleSnapshot;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The schedule service of the app (the controller reaches it with getScheduleManager()): it
 * downloads the user's calendars, courses and events, keeps them in the reschedule database as a
 * snapshot, applies the user's changes through the web service and mirrors the schedule into the
 * device calendars.
 */
public class SettingsService implements ServiceHost {

    @NonNull
    private final REService service;
    @NonNull
    private final ScheduleFireer fireer = new ScheduleFireer();
    /**
     * A single thread runs tasks in the order they were queued. runAfterQueue depends on this. A
     * task that blocks on a web call holds up every task behind it.
     */
    @NonNull
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    @NonNull
    private final RescheduleManager rescheduleManager;
    @NonNull
    private final ScheduleDownloader downloader;
    @NonNull
    private final LocalCalendarSync localCalendarSync;
    @NonNull
    private final CalendarService calendarService;
    @NonNull
    private final CreateUserEventRequest createUserEventRequest;
    @NonNull
    private final UserEventsManager userEventsManager;
    /** The user whose schedule was last asked for, 0 for nobody */
    private volatile int syncedUserId = 0;
    /** The day shown in the timetable, null for today */
    private volatile SnapshotDate selectedDate;

    /**
     * The helpers are given this host while the constructor is still running. localCalendarSync is
     * started only after every helper field is assigned, so anything it calls on this host finds
     * them set.
     */
    public SettingsService(@NonNull REService service) {
        this.service = service;
        this.rescheduleManager = new RescheduleManager(this);
        this.downloader = new ScheduleDownloader(this);
        this.localCalendarSync = new LocalCalendarSync(this);
        this.calendarService = new CalendarService(this);
        this.createUserEventRequest = new CreateUserEventRequest(this);
        this.userEventsManager = new UserEventsManager(this);
        localCalendarSync.start();
    }

    @NonNull
    @Override
    public REService getService() {
        return service;
    }

    @NonNull
    @Override
    public SettingsService getScheduleService() {
        return this;
    }

    @NonNull
    @Override
    public RescheduleManager getRescheduleManager() {
        return rescheduleManager;
    }

    @NonNull
    @Override
    public Executor getExecutor() {
        return executor;
    }

    @NonNull
    @Override
    public ScheduleSnapshot getScheduleSnapshot() {
        ScheduleSnapshot snapshot = rescheduleManager.getSnapshot();
        // The first read for a newly signed-in user loads that user's stored schedule and
        // downloads it again; until then the snapshot of the previous user (or of nobody) is kept.
        int userId = service.getUserId();
        // Only a positive id that differs from the last one seen triggers the reload, so repeated
        // reads for the same user do nothing extra.
        if (userId > 0 && userId != syncedUserId) {
            syncedUserId = userId;
            rescheduleManager.reconcile();
            startFullSync();
        }
        // This is the snapshot read before reconcile(). The reloaded one is seen only by later
        // reads.
        return snapshot;
    }

    @Override
    public void addScheduleListener(@NonNull ScheduleListener2 listener) {
        fireer.addListener(listener);
    }

    @Override
    public void removeScheduleListener(@NonNull ScheduleListener2 listener) {
        fireer.removeListener(listener);
    }

    /** Downloads the schedule again and rebuilds the snapshot from it */
    public void startFullSync() {
        downloader.scheduleDownload();
    }

    /** 2 while a download runs, 0 otherwise */
    public int getSyncingStatus() {
        return downloader.isEnabled() ? 0 : 2;
    }

    /** The snapshot was rebuilt: its events, calendars and courses may all have changed */
    public void notifySnapshotChanged() {
        // All three events fire because listeners may watch any one of them.
        fireer.onSnapshotChanged();
        fireer.onScheduleUpdated();
        fireer.onScheduleChanged();
    }

    public void notifyDownloadState() {
        fireer.syncingStatusChanged();
    }

    @NonNull
    public CalendarService getCalendarService() {
        return calendarService;
    }

    @NonNull
    public CreateUserEventRequest getCreateUserEventRequest() {
        return createUserEventRequest;
    }

    @NonNull
    public UserEventsManager getUserEventsManager() {
        return userEventsManager;
    }

    @NonNull
    public SnapshotDate getTodaysDay() {
        // A new calendar is built on each call, so "today" follows the clock across midnight.
        return new SnapshotDate(new GregorianCalendar());
    }

    /** The day the timetable shows (today until another is selected) */
    @NonNull
    public SnapshotDate getSelectedDate() {
        // The volatile field is read once, so a concurrent set cannot slip between the null check
        // and the return.
        SnapshotDate date = selectedDate;
        return date == null ? getTodaysDay() : date;
    }

    public void setSelectedDate(@NonNull SnapshotDate date) {
        selectedDate = date;
    }

    /** Every calendar of the user, subscribed or not */
    @NonNull
    public List<UserCalendar> getUserCalendars() {
        // Returns a copy, so callers can change the list without touching the snapshot.
        return new ArrayList<>(getScheduleSnapshot().getCalendars());
    }

    /**
     * The user's courses, each with the calendar its times are in: one entry per course and
     * calendar, and one with no calendar for a course without times. Calls back on the schedule
     * executor.
     */
    public void requestCourseCalendars(@NonNull final ResultCallback2<CourseCalendarResult> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.result(new CourseCalendarResult(buildCourseCalendarEntries(getScheduleSnapshot())));
            }
        });
    }

    @NonNull
    static List<CourseCalendarEntry> buildCourseCalendarEntries(@NonNull ScheduleSnapshot snapshot) {
        List<CourseCalendarEntry> entries = new ArrayList<>();
        for (SchoolCourse course : snapshot.getCourses()) {
            List<Integer> calendarIds = new ArrayList<>();
            for (SchoolCourseTime time : course.time_info) {
                // List.contains keeps the ids unique and in first-seen order. This suits the few
                // times a course has.
                if (!calendarIds.contains(time.calendar_id)) {
                    calendarIds.add(time.calendar_id);
                }
            }
            if (calendarIds.isEmpty()) {
                entries.add(new CourseCalendarEntry(course, null));
            }
            for (Integer calendarId : calendarIds) {
                entries.add(new CourseCalendarEntry(course, snapshot.findCalendar(calendarId)));
            }
        }
        // The result is in COMPARATOR order, not in snapshot order.
        Collections.sort(entries, CourseCalendarEntry.COMPARATOR);
        return entries;
    }

    /** The user's due dates (to-do events), each with its course and calendar, soonest first */
    @NonNull
    public List<CourseUserEvent> getCourseUserEvents() {
        ScheduleSnapshot snapshot = getScheduleSnapshot();
        List<CourseUserEvent> result = new ArrayList<>();
        for (UserEvent event : snapshot.getEvents()) {
            if (!UserEvent.UserEventType.isTodo(event.type)) {
                continue;
            }
            // A ref_id of 0 means no course. A to-do whose course is not in the snapshot is still
            // listed, with no course entry.
            SchoolCourse course = event.ref_id == 0 ? null : snapshot.findCourse(event.ref_id);
            UserCalendar calendar = snapshot.findCalendar(event.calendar_id);
            result.add(new CourseUserEvent(event, course == null ? null : new CourseCalendarEntry(course, calendar), calendar));
        }
        Collections.sort(result, CourseUserEvent.COMPARATOR);
        return result;
    }

    /** Calls back on the schedule executor with every event of the snapshot */
    public void loadUserEvents(@NonNull final ResultCallback2<List<UserEvent>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.result(new ArrayList<>(getScheduleSnapshot().getEvents()));
            }
        });
    }

    /** The event from the snapshot, else from the backend; null when it cannot be found */
    public void getUserEventFromId(final int eventId, @NonNull final ResultCallback<UserEvent> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                UserEvent event = getScheduleSnapshot().findEvent(eventId);
                // When the event is not in the snapshot, the backend is asked. The schedule thread
                // blocks until it answers, which delays every task queued after this one.
                if (event == null) {
                    GetRequestCallBack<UserEvent> cb = new GetRequestCallBack<>();
                    service.getWsAPIBridge().getWebServiceCaller().getUserEvent(eventId, cb);
                    event = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(cb.waitAndGetResult());
                }
                callback.result(event);
            }
        });
    }

    public void getCalendar(final int calendarId, @NonNull final ResultCallback<UserCalendar> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.result(getScheduleSnapshot().findCalendar(calendarId));
            }
        });
    }

    public void getSchoolCourse(int courseId, @NonNull ResultCallback<SchoolCourse> callback) {
        calendarService.loadSchoolCourse(courseId, callback);
    }

    /** The user's course with the calendar of its times, null when the user does not have it */
    public void getSchoolCourseInfo(final int courseId, @NonNull final ResultCallback<CourseCalendarEntry> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CourseCalendarEntry found = null;
                for (CourseCalendarEntry entry : buildCourseCalendarEntries(getScheduleSnapshot())) {
                    // A course with times in several calendars has several entries. The first one
                    // in COMPARATOR order is the one returned.
                    if (entry.course != null && entry.course.id == courseId) {
                        found = entry;
                        break;
                    }
                }
                callback.result(found);
            }
        });
    }

    public void applyUserEventModifyReminder(int eventId, @Nullable Integer reminder) {
        // Only the alert time is set. A null reminder is passed on as it is.
        userEventsManager.updateUserEvent(new UpdateUserEventRequest(eventId).setAlertTime(reminder));
    }

    public void applyUserEventModify(int eventId, String title, String description, boolean allDay, long startMillis, long endMillis, @Nullable Integer reminder,
                                     @Nullable List<RecurringTimeInformation> recurringTimeInfo, String location, double latitude, double longitude, int extraId) {
        userEventsManager.updateUserEvent(new UpdateUserEventRequest(eventId).setTitle(title).setDescription(description).setAllDay(allDay)
                .setStartTime(startMillis).setEndTime(endMillis).setAlertTime(reminder).setRecurringTimeInfo(recurringTimeInfo)
                .setLocationName(location).setLatitude(latitude).setLongitude(longitude).setExtraId(extraId));
    }

    // ---- the days and weeks the timetable shows: 26 weeks back to 52 weeks ahead of today's week ----

    private static final int WEEKS_BEFORE = 26;
    /**
     * 26 weeks back plus 52 ahead, with today's week among them, gives 78 weeks, or 546 days.
     */
    private static final int WEEK_COUNT = 78;

    @NonNull
    private SnapshotDate firstDay() {
        SnapshotDate thisWeek = DaySchedule.weekStartOf(getTodaysDay());
        // Starts from the first day of today's week and goes back 26 * 7 = 182 days.
        return new SnapshotDate(thisWeek.year, thisWeek.month, thisWeek.day - WEEKS_BEFORE * 7);
    }

    public int getDayCount() {
        return WEEK_COUNT * 7;
    }

    @NonNull
    public SnapshotDate getDay(int dayIndex) {
        SnapshotDate first = firstDay();
        // first.day + dayIndex can run past the month, for example day 40. Going through
        // GregorianCalendar turns it into a real date.
        return new SnapshotDate(new SnapshotDate(first.year, first.month, first.day + dayIndex).getGregorianCalendar());
    }

    /** Index of the day, kept within the days shown */
    public int getDayIndex(@NonNull SnapshotDate day) {
        // Clamped: a date before the first day gives 0, and one after the last gives 545.
        return Math.max(0, Math.min(getDayCount() - 1, DaySchedule.daysBetweenDates(firstDay(), day)));
    }

    public int getWeekCount() {
        return WEEK_COUNT;
    }

    @NonNull
    public Week getWeek(int weekIndex) {
        return new Week(getDay(weekIndex * 7));
    }

    public int getWeekIndex(@NonNull SnapshotDate day) {
        // Works because day 0 is a week start. For example, day 10 is in week 1.
        return getDayIndex(day) / 7;
    }

    /** Hours since midnight now, e.g. 13.5 at 13:30 */
    public double getCurrentHourOfDay() {
        GregorianCalendar now = new GregorianCalendar();
        // At 13:30 this is 13 + 30 / 60.0 = 13.5.
        return now.get(GregorianCalendar.HOUR_OF_DAY) + now.get(GregorianCalendar.MINUTE) / 60.0;
    }

    /**
     * The events and classes of the day. Answers at once on the calling thread from the snapshot
     * (the view is the one the answer is for, which may redraw when the schedule changes).
     */
    public void getUserEvents(@NonNull SnapshotDate day, @Nullable View view, @NonNull ResultCallback2<List<ScheduledEventInfo>> callback) {
        // Answers synchronously on the caller's thread, unlike the executor-based lookups. The
        // branding color is read on every call.
        callback.result(DaySchedule.eventsOfDay(getScheduleSnapshot(), day, BrandingStore.getBrandingColor(service)));
    }

    /** The due dates falling on the day; answers at once */
    public void getTodos(@NonNull SnapshotDate day, @NonNull ResultCallback2<List<CourseUserEvent>> callback) {
        // The range is half-open, [midnight, next midnight). A to-do exactly at the next midnight
        // belongs to the next day.
        long start = day.getGregorianCalendar().getTimeInMillis();
        long end = new SnapshotDate(day.year, day.month, day.day + 1).getGregorianCalendar().getTimeInMillis();
        List<CourseUserEvent> result = new ArrayList<>();
        for (CourseUserEvent todo : getCourseUserEvents()) {
            long time = todo.getTodoTimeMillis();
            if (time >= start && time < end) {
                result.add(todo);
            }
        }
        callback.result(result);
    }

    public void getTodosList(@NonNull ResultCallback2<List<CourseUserEvent>> callback) {
        callback.result(getCourseUserEvents());
    }

    public void getTodosListByCalendarId(int calendarId, @NonNull ResultCallback2<List<CourseUserEvent>> callback) {
        List<CourseUserEvent> result = new ArrayList<>();
        for (CourseUserEvent todo : getCourseUserEvents()) {
            if (todo.userEvent.calendar_id == calendarId) {
                result.add(todo);
            }
        }
        callback.result(result);
    }

    public void getAllUserEventsForCalendarId(int calendarId, @NonNull ResultCallback2<List<UserEvent>> callback) {
        List<UserEvent> result = new ArrayList<>();
        for (UserEvent event : getScheduleSnapshot().getEvents()) {
            if (event.calendar_id == calendarId) {
                result.add(event);
            }
        }
        callback.result(result);
    }

    public void getAllCalendarsListFromLocalDB(@NonNull ResultCallback2<List<UserCalendar>> callback) {
        callback.result(getUserCalendars());
    }

    /** The user's terms: the calendars holding courses */
    /** Calls back on the schedule executor: callers such as the advisors list wait for requests in it */
    public void getSemestersList(@NonNull final ResultCallback2<List<UserCalendar>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<UserCalendar> result = new ArrayList<>();
                for (UserCalendar calendar : getUserCalendars()) {
                    if (UserCalendar.isCoursesCalendar(calendar.type)) {
                        result.add(calendar);
                    }
                }
                callback.result(result);
            }
        });
    }

    public void getSchoolCoursesList(@NonNull ResultCallback<List<CourseCalendarEntry>> callback) {
        callback.result(buildCourseCalendarEntries(getScheduleSnapshot()));
    }

    /** The campus events the user put in the timetable that have not ended yet, soonest first */
    public void getUpcomingCampusEvents(@NonNull ResultCallback<List<UserEvent>> callback) {
        // event.end is in seconds. For example, 1700000000123 ms becomes 1700000000.
        long now = System.currentTimeMillis() / 1000L;
        List<UserEvent> result = new ArrayList<>();
        for (UserEvent event : getScheduleSnapshot().getEvents()) {
            // An event that ends exactly now still counts as upcoming.
            if (event.type == UserEventsManager.CAMPUS_EVENT_TYPE && event.end >= now) {
                result.add(event);
            }
        }
        callback.result(result);
    }

    // ---- calendar subscriptions (school calendars) ----

    /** Ids of the calendars with a change on its way to the backend */
    private final Set<Integer> calendarsInModification = Collections.synchronizedSet(new TreeSet<Integer>());

    public boolean isCalendarModificationOnGoing(int calendarId) {
        return calendarsInModification.contains(calendarId);
    }

    private void changeCalendar(final int calendarId, @NonNull final JSONObject change) {
        // The id is marked before the request is queued, so the check reports the change from the
        // moment it is asked for.
        calendarsInModification.add(calendarId);
        fireer.calendarModificationOnGoing(calendarId, false);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PutRequestCallBack<UserCalendar> cb = new PutRequestCallBack<>();
                service.getWsAPIBridge().getWebServiceCaller().put("user_calendars/" + calendarId, change, SLMAPIWebServiceCaller.resource(UserCalendar.class), cb);
                UserCalendar changed = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(cb.waitAndGetResult());
                // The id is cleared whether the put succeeded or not. After a failure the snapshot
                // keeps the old calendar.
                calendarsInModification.remove(calendarId);
                if (changed != null) {
                    rescheduleManager.queueStoreResource(changed, null);
                }
                // This fires after the id is removed, so listeners already see the change as
                // finished.
                fireer.calendarModificationOnGoing(calendarId, true);
            }
        });
    }

    public void applyUserCalendarSubscribe(int calendarId) {
        changeCalendar(calendarId, SLMAPIWebServiceCaller.json("is_subscribed", true));
    }

    public void applyUserCalendarUnSubscribe(int calendarId) {
        changeCalendar(calendarId, SLMAPIWebServiceCaller.json("is_subscribed", false));
    }

    public void applyUserCalendarColorChange(int calendarId, @Nullable Integer color) {
        // JSONObject.NULL sends an explicit null. put() with a plain null would drop the key
        // instead.
        changeCalendar(calendarId, SLMAPIWebServiceCaller.json("color", color == null ? JSONObject.NULL : ViewUtils.toHexColor(color)));
    }

    public void applyCalendarDelete(int calendarId) {
        createUserEventRequest.removeCalendar(calendarId);
    }

    /** Whether the user may change the times of the courses (always: the times are the user's own copy) */
    public boolean isCustomCourseTimesEnabled() {
        return true;
    }

    /**
     * Builds the snapshot again from the stored schedule when the calendar selection changed (what
     * was downloaded is kept: an emptied schedule would show, and be synced to the device, until
     * the next download)
     */
    public void invalidateCache() {
        rescheduleManager.reconcile();
    }

    public void invalidateCacheAndStartSync() {
        invalidateCache();
        startFullSync();
    }

    /** Runs the runnable on the schedule thread once the changes queued before it are done */
    public void runAfterQueue(@NonNull Runnable runnable) {
        // On the single schedule thread, this runs after every task queued before it.
        executor.execute(runnable);
    }

    /** Stops the background work; called when the service goes away */
    public void kill() {
        localCalendarSync.stop();
        // Queued tasks still finish, but later execute() calls are rejected with
        // RejectedExecutionException.
        executor.shutdown();
    }
}
