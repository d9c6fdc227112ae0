package com.jalladex.controller.service.schedule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.schedule.calendar.queries.filters.BooleanFilter;
import com.jalladex.controller.service.schedule.snapshot.ScheduleSnapshot;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;

import java.util.List;

/** Reads the user's calendars and courses from the current schedule snapshot */
public class CalendarService extends ScheduleTask {
    /** The type of the user's own calendar, where personal events and due dates go */
    public static final int PRIMARY_CALENDAR_TYPE = 0;

    public CalendarService(@NonNull ServiceHost host) {
        super(host);
    }

    /** The user's own calendar in the snapshot, null when there is none */
    @Nullable
    public static UserCalendar findPrimaryCalendar(@NonNull ScheduleSnapshot snapshot) {
        // When the snapshot holds several calendars of the primary type, the first one wins.
        for (UserCalendar calendar : snapshot.getCalendars()) {
            if (calendar.type == PRIMARY_CALENDAR_TYPE) {
                return calendar;
            }
        }
        return null;
    }

    @NonNull
    public List<UserCalendar> getCalendars(@NonNull BooleanFilter filter) {
        // Reads the snapshot as it is at call time, on the caller's thread.
        return filter.filter(host.getScheduleSnapshot().getCalendars());
    }

    @NonNull
    public List<SchoolCourse> getCourses() {
        return host.getScheduleSnapshot().getCourses();
    }

    /** Calls back on the schedule executor with the calendars passing the filter */
    public void loadCalendars(@NonNull final BooleanFilter filter, @NonNull final ResultCallback<List<UserCalendar>> callback) {
        // Queued behind the schedule tasks already waiting, so the result reflects the snapshot
        // after they have run.
        host.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                callback.result(getCalendars(filter));
            }
        });
    }

    /** The course from the snapshot when the user has it, else from the backend (null when unknown) */
    public void loadSchoolCourse(final int courseId, @NonNull final ResultCallback<SchoolCourse> callback) {
        host.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SchoolCourse course = host.getScheduleSnapshot().findCourse(courseId);
                // The backend is asked only when the snapshot lacks the course. waitAndGetResult
                // blocks the executor thread until the reply arrives.
                if (course == null) {
                    GetRequestCallBack<SchoolCourse> cb = new GetRequestCallBack<>();
                    getWebService().getWebServiceCaller().getSchoolCourse(courseId, cb);
                    course = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(cb.waitAndGetResult());
                }
                // The callback may get null, so callers must handle it.
                callback.result(course);
            }
        });
    }
}
