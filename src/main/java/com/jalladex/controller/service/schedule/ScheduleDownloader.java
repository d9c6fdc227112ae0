package com.jalladex.controller.service.schedule;

import androidx.annotation.NonNull;

import app.core.logging.Logger;

import com.jalladex.controller.service.schedule.ServiceHost;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.sync.SyncGate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Handles downloading user schedule data (calendars, courses, events) from the
 * server and handing it to the reschedule manager.
 * <p>
 * Download requests are coalesced: if a download is already running, an extra
 * download is queued and executed once the current one completes.
 */
public class ScheduleDownloader extends ScheduleTask {
    /** Open while no download is in progress */
    @NonNull
    private final SyncGate syncGate = new SyncGate();

    public ScheduleDownloader(@NonNull ServiceHost host) {
        super(host);
    }

    /** Downloads calendars, courses and events, and hands them to the reschedule manager */
    private void fetchAndStore(int userId) {
        GetRequestCallBack callBack1 = new GetRequestCallBack<>();
        GetRequestCallBack callBack2 = new GetRequestCallBack<>();
        GetRequestCallBack callBack3 = new GetRequestCallBack<>();

        /* Start the parallel requests */
        getWebService().getAllUserCalendars(callBack1);
        getWebService().getCurrentUserSchoolCourses(callBack2);
        getWebService().getAllUserEvents(callBack3);

        // Each wait blocks this worker thread until its own request finishes; all three were
        // started above, so they run in parallel and the total wait is about that of the slowest
        // one.
        ResourcesListResource calendarsList = (ResourcesListResource) SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(callBack1.waitAndGetResult());
        ResourcesListResource coursesList = (ResourcesListResource) SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(callBack2.waitAndGetResult());
        ResourcesListResource eventsList = (ResourcesListResource) SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(callBack3.waitAndGetResult());

        List<UserCalendar> calendars = ResourcesListResource.getList(calendarsList);
        List<SchoolCourse> courses = ResourcesListResource.getList(coursesList);
        List<UserEvent> events = ResourcesListResource.getList(eventsList);

        // A null list stands for a failed download. Returning here leaves the stored entries of
        // the user untouched, so a partial download never replaces complete data.
        if (calendars == null || courses == null || events == null) {
            /* At least one of the resources failed to download -> abort */
            return;
        }

        List<AbstractResource> resources = new ArrayList<>();

        // Sanitizing must come before the lists are merged, because it removes entries from the
        // lists themselves and from the time_info of each course.
        sanitize(calendars, courses, events);

        resources.addAll(calendars);
        resources.addAll(courses);
        resources.addAll(events);

        // This replaces every stored entry of the user. The replacement runs later on the
        // executor, so the download can be reported as complete before the database holds the new
        // data.
        host.getRescheduleManager().queueReplaceEntries(userId, resources);
    }

    /**
     * Removes resources that are null or inconsistent with the rest of the downloaded data.
     */
    private static void sanitize(@NonNull List<UserCalendar> calendars, @NonNull List<SchoolCourse> courses, @NonNull List<UserEvent> events) {
        // These are the ids of the calendars kept by the first pass. Courses and events are
        // checked against this set afterwards, so the calendar pass must run first.
        Set<Integer> calendarIds = new TreeSet<>();

        for (Iterator<UserCalendar> it = calendars.iterator(); it.hasNext(); ) {
            UserCalendar calendar = it.next();

            if (calendar == null) {
                it.remove();
                Logger.log(Logger.LogCategory.SCHEDULE_MANAGER, "Downloaded Data Sanitization: removed null UserCalendar entry", true);
                continue;
            }

            calendarIds.add(calendar.id);
        }

        for (Iterator<SchoolCourse> it = courses.iterator(); it.hasNext(); ) {
            SchoolCourse course = it.next();

            if (course == null) {
                it.remove();
                Logger.log(Logger.LogCategory.SCHEDULE_MANAGER, "Downloaded Data Sanitization: removed null SchoolCourse entry", true);
                continue;
            }

            // Only the course times pointing to an unknown calendar are dropped. The course itself
            // is always kept, even when it is left with no times.
            for (Iterator<SchoolCourseTime> it2 = course.time_info.iterator(); it2.hasNext(); ) {
                SchoolCourseTime timeInfo = it2.next();

                if (timeInfo == null) {
                    it2.remove();
                    Logger.log(Logger.LogCategory.SCHEDULE_MANAGER, "Downloaded Data Sanitization: removed null SchoolCourseTime entry", true);
                    continue;
                }

                if (!calendarIds.contains(timeInfo.calendar_id)) {
                    /* Ghost calendar */
                    it2.remove();
                    Logger.log(Logger.LogCategory.SCHEDULE_MANAGER, "Downloaded Data Sanitization: removed SchoolCourseTime pointing to a non-existing calendar id: " + timeInfo.calendar_id, true);
                }
            }
        }

        for (Iterator<UserEvent> it = events.iterator(); it.hasNext(); ) {
            UserEvent event = it.next();

            if (event == null) {
                it.remove();
                Logger.log(Logger.LogCategory.SCHEDULE_MANAGER, "Downloaded Data Sanitization: removed null UserEvent entry", true);
                continue;
            }

            // A calendar_id of 0 marks an event that belongs to no calendar, so it is never
            // checked against the downloaded calendars.
            if (event.calendar_id != 0) {
                if (!calendarIds.contains(event.calendar_id)) {
                    /* Ghost calendar */
                    it.remove();
                    Logger.log(Logger.LogCategory.SCHEDULE_MANAGER, "Downloaded Data Sanitization: removed UserEvent pointing to a non-existing calendar id: " + event.calendar_id, true);
                }
            }
        }
    }

    /**
     * Starts a download of the current user schedule data. If a download is already
     * running, registers an extra download to be done once the current one completes.
     */
    public void scheduleDownload() {
        Logger.log(Logger.LogCategory.SCHEDULE_MANAGER, "Starting schedule download");

        // While a download holds the gate, this call only registers a pending download. Any number
        // of calls during one download still lead to a single extra download.
        if (!syncGate.tryAcquire()) {
            Logger.log(Logger.LogCategory.SCHEDULE_MANAGER, "Queued schedule download");
            return;
        }

        /* Notify that a download is in progress */
        host.getScheduleService().notifyDownloadState();

        // Each download reads the user id again, so a pending download that runs after a user
        // switch fetches the new user's data.
        final int userId = host.getService().getUserId();

        if (userId <= 0) {
            Logger.log(Logger.LogCategory.SCHEDULE_MANAGER, "User ID is <= 0, aborting download");

            // The gate is released only on the path that notifies completion. Taking the pending
            // request instead keeps the gate held and goes straight into the next download.
            if (syncGate.consumePending()) {
                /* A new download is pending, reenqueue it */
                scheduleDownload();
                return;
            } else {
                /* No other download pending, mark download as complete */
                host.getScheduleService().notifyDownloadState();
                return;
            }
        }

        host.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // If fetchAndStore throws, nothing below runs, so the gate is never released and
                // later calls only queue downloads.
                fetchAndStore(userId);

                Logger.log(Logger.LogCategory.SCHEDULE_MANAGER, "Schedule download completed");

                // The extra download starts from this worker thread and gets a fresh user id.
                // Because the gate is still held, the completion state is notified only once the
                // chain of downloads ends.
                if (syncGate.consumePending()) {
                    /* A new download is pending, reenqueue it */
                    scheduleDownload();
                    return;
                } else {
                    /* No other download pending, mark download as complete */
                    host.getScheduleService().notifyDownloadState();
                    return;
                }
            }
        });
    }

    public boolean isEnabled() {
        return syncGate.isOpen();
    }
}
