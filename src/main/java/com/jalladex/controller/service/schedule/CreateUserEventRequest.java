package com.jalladex.controller.service.schedule;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.data.calendars.api.requests.UpdateCalendarRequest;
import com.jalladex.controller.service.schedule.calendar.events.requests.ClassTimesRequest;
import com.jalladex.controller.service.schedule.calendar.events.requests.UserCalendarRequest;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Set;
import java.util.TreeSet;

import app.imaging.ViewUtils;

/**
 * Sends the user's changes to terms (calendars) and to the class times of a course, then stores
 * the answer into the schedule. Runs on the schedule executor.
 */
public class CreateUserEventRequest extends ScheduleTask {

    public CreateUserEventRequest(@NonNull ServiceHost host) {
        super(host);
    }

    /**
     * Negative means no time and maps to -1. Otherwise the value is truncated, e.g. 1500 ms gives
     * 1 s. Without the check, -200 ms would become 0, a real time.
     */
    private static long toSeconds(long millis) {
        return millis < 0 ? -1 : millis / 1000L;
    }

    /** Creates the calendar; the request's callback gets the created calendar, or null */
    public void submitCalendar(@NonNull final UserCalendarRequest request) {
        host.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                PostRequestCallBack<UserCalendar> cb = new PostRequestCallBack<>();
                // With no colour chosen, null is sent rather than a hex string.
                String color = request.color == null ? null : ViewUtils.toHexColor(request.color);
                getWebService().postUserCalendar(request.type, request.name, toSeconds(request.startTime), toSeconds(request.endTime), color, cb);
                // Blocks the executor thread, so later schedule tasks wait for this request.
                UserCalendar calendar = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(cb.waitAndGetResult());
                if (calendar != null) {
                    // A full download, not a single store: a single store leaves out a calendar
                    // the backend has not marked as subscribed yet.
                    host.getScheduleService().startFullSync();
                }
                request.deliver(calendar);
            }
        });
    }

    public void updateCalendar(@NonNull final UpdateCalendarRequest request) {
        host.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                PutRequestCallBack<UserCalendar> cb = new PutRequestCallBack<>();
                String color = request.color == null ? null : ViewUtils.toHexColor(request.color);
                getWebService().putUserCalendar(request.calendarId, request.name, toSeconds(request.startTime), toSeconds(request.endTime), color, cb);
                UserCalendar calendar = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(cb.waitAndGetResult());
                if (calendar != null) {
                    // A full download, not a single store: a single store leaves out a calendar
                    // the backend has not marked as subscribed yet.
                    host.getScheduleService().startFullSync();
                }
                request.deliver(calendar);
            }
        });
    }

    /** Deletes the calendar and downloads the schedule again */
    public void removeCalendar(final int calendarId) {
        host.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DeleteRequestCallBack<UserCalendar> cb = new DeleteRequestCallBack<>();
                // Only a 2xx answer starts the download; an error or a missing status (null)
                // leaves the schedule unchanged.
                getWebService().getWebServiceCaller().delete("user_calendars/" + calendarId, SLMAPIWebServiceCaller.resource(UserCalendar.class), cb);
                Integer status = SLMAPIWebServiceCaller.SLMAPIRequestResult.getHttpResponseCode(cb.waitAndGetResult());
                if (status != null && status >= 200 && status < 300) {
                    host.getScheduleService().startFullSync();
                }
            }
        });
    }

    /**
     * Puts the user in the course with the times to add (marked as added by the user) and without
     * the times to remove; the request's callback gets the changed course, or null.
     */
    public void submitClassTimes(@NonNull final ClassTimesRequest request) {
        host.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SLMAPIWebServiceCaller caller = getWebService().getWebServiceCaller();
                GetRequestCallBack<SchoolCourse> getCb = new GetRequestCallBack<>();
                caller.getSchoolCourse(request.courseId, getCb);
                // The course is read fresh from the backend so that the new lists start from its
                // current times and users, not from the snapshot's.
                SchoolCourse course = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(getCb.waitAndGetResult());
                // When the course cannot be read, nothing is sent.
                if (course == null) {
                    request.deliver(null);
                    return;
                }
                final int userId = getUserId();
                JSONArray times = new JSONArray();
                // a time to add that the course has already (a section's time) takes its place
                Set<Integer> replaced = new TreeSet<>(request.timeIdsToRemove);
                for (SchoolCourseTime time : request.timesToAdd) {
                    replaced.add(time.id);
                }
                for (SchoolCourseTime time : course.time_info) {
                    if (!replaced.contains(time.id)) {
                        times.put(time.toJSONObject());
                    }
                }
                for (SchoolCourseTime time : request.timesToAdd) {
                    // Changes the request's own objects: they keep added_user_id after this call.
                    time.added_user_id = userId;
                    times.put(time.toJSONObject());
                }
                JSONArray userIds = course.toJSONObject().optJSONArray("user_ids");
                // A course without user_ids starts from an empty list.
                if (userIds == null) {
                    userIds = new JSONArray();
                }
                boolean enrolled = false;
                for (int i = 0; i < userIds.length(); i++) {
                    enrolled |= userIds.optInt(i, -1) == userId;
                }
                // The user is appended only when not already listed, so repeating the request adds
                // no duplicate.
                if (!enrolled) {
                    userIds.put(userId);
                }
                // The body carries the complete time and user lists built above, not just the
                // changes.
                JSONObject body = SLMAPIWebServiceCaller.json("time_info", times, "user_ids", userIds);
                PutRequestCallBack<SchoolCourse> putCb = new PutRequestCallBack<>();
                caller.put("school_courses/" + request.courseId, body, SLMAPIWebServiceCaller.resource(SchoolCourse.class), putCb);
                SchoolCourse changed = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(putCb.waitAndGetResult());
                if (changed != null) {
                    host.getScheduleService().startFullSync();
                }
                request.deliver(changed);
            }
        });
    }
}
