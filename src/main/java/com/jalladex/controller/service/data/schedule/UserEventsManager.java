package com.jalladex.controller.service.data.schedule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.data.schedule.requests.userevents.UserEventRequestBuilder;
import com.jalladex.controller.service.schedule.events.api.requests.CreateEventRequest;
import com.jalladex.controller.service.schedule.events.api.requests.UpdateUserEventRequest;
import com.jalladex.controller.service.settings.SettingsService;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates, changes and deletes the user's events on the backend, and keeps the schedule snapshot
 * in step: a created or changed event is stored at once, a deletion triggers a new download.
 * Every call runs on the schedule executor; the callbacks are called from there.
 */
public class UserEventsManager {
    /** The event type of a campus event the user put in the timetable */
    public static final int CAMPUS_EVENT_TYPE = 3;

    @NonNull
    private final SettingsService scheduleService;

    public UserEventsManager(@NonNull SettingsService scheduleService) {
        this.scheduleService = scheduleService;
    }

    private SLMAPIWebServiceCaller caller() {
        return scheduleService.getService().getWsAPIBridge().getWebServiceCaller();
    }

    private void runAsync(@NonNull Runnable runnable) {
        scheduleService.getExecutor().execute(runnable);
    }

    /**
     * Stores the answered event into the snapshot at once (this runs on the schedule executor, so a
     * load queued behind the request sees it), then hands it to the request's callback
     */
    private void stored(@NonNull UserEventRequestBuilder<?> request, @Nullable UserEvent event) {
        if (event != null) {
            try {
                // A failed store is only printed; the callback still gets the event.
                scheduleService.getRescheduleManager().storeResource(event);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Called with null when the request failed or got no answer.
        request.deliver(event);
    }

    public void createUserEvent(@NonNull final CreateEventRequest request) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                JSONObject body = request.toJSONObject();
                try {
                    // toJSONObject returns the request's own field object, so type is also added
                    // to the request itself.
                    body.put("type", request.type);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                PostRequestCallBack<UserEvent> cb = new PostRequestCallBack<>();
                caller().post("user_events", body, SLMAPIWebServiceCaller.resource(UserEvent.class), cb);
                // waitAndGetResult blocks the executor until the answer arrives, so requests and
                // snapshot stores run one at a time, in order.
                stored(request, SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(cb.waitAndGetResult()));
            }
        });
    }

    public void updateUserEvent(@NonNull final UpdateUserEventRequest request) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                PutRequestCallBack<UserEvent> cb = new PutRequestCallBack<>();
                caller().put("user_events/" + request.eventId, request.toJSONObject(), SLMAPIWebServiceCaller.resource(UserEvent.class), cb);
                stored(request, SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(cb.waitAndGetResult()));
            }
        });
    }

    public void deleteUserEvent(final int eventId, @Nullable final ResultCallback2<Boolean> callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                DeleteRequestCallBack<UserEvent> cb = new DeleteRequestCallBack<>();
                scheduleService.getService().getWsAPIBridge().deleteUserEvent(eventId, cb);
                // Null when there was no HTTP answer.
                Integer status = SLMAPIWebServiceCaller.SLMAPIRequestResult.getHttpResponseCode(cb.waitAndGetResult());
                // Any 2xx counts as deleted, e.g. 204.
                boolean deleted = status != null && status >= 200 && status < 300;
                if (deleted) {
                    // The snapshot is not edited locally; the deletion shows up after the full
                    // download.
                    scheduleService.startFullSync();
                }
                // Called on the executor, with false on failure or no answer.
                ResultCallback2.result(callback, deleted);
            }
        });
    }

    /** Deletes the user's events whose extra id is the given one (e.g. an exam added from the exam times) */
    public void removeUserEvent(final int extraId) {
        // Reads the snapshot on the calling thread. It matches extra_id whatever the event type,
        // and each match is deleted by its own request.
        for (UserEvent event : scheduleService.getScheduleSnapshot().getEvents()) {
            if (event.extra_id == extraId) {
                deleteUserEvent(event.id, null);
            }
        }
    }

    /** Adds the campus event to the timetable (as a user event pointing at it), or removes it */
    public void setEventInTimetable(@NonNull final Event event, final boolean inTimetable, @Nullable final ResultCallback<UserEvent> callback) {
        // Looked up in the current snapshot, on the calling thread.
        UserEvent existing = findCampusEvent(event.id);
        if (!inTimetable) {
            if (existing == null) {
                // Removing an event that is not in the timetable reports null without a request.
                ResultCallback.result(callback, null);
                return;
            }
            final UserEvent removed = existing;
            deleteUserEvent(existing.id, new ResultCallback2<Boolean>() {
                @Override
                public void result(@NonNull Boolean deleted) {
                    // The callback gets the removed event on success, and null otherwise.
                    ResultCallback.result(callback, deleted ? removed : null);
                }
            });
            return;
        }
        if (existing != null) {
            // Already in the timetable: it is handed back without a request.
            ResultCallback.result(callback, existing);
            return;
        }
        // Campus times are in seconds and the builder takes milliseconds, so 1000 s becomes
        // 1000000 ms and is sent as 1000 again. The type and extra_id set here are what
        // findCampusEvent matches.
        createUserEvent(new CreateEventRequest(CAMPUS_EVENT_TYPE, event.title, event.start * 1000L, event.end * 1000L)
                .setDescription(event.description)
                .setAllDay(event.is_all_day)
                .setLocationName(event.location)
                .setLatitude(event.latitude)
                .setLongitude(event.longitude)
                .setExtraId(event.id)
                .setCallback(callback));
    }

    /** Hands the callback the user event that puts the campus event in the timetable, or null */
    public void getUserEventForEventId(int campusEventId, @NonNull ResultCallback<UserEvent> callback) {
        // Answers at once, on the calling thread, from the current snapshot.
        callback.result(findCampusEvent(campusEventId));
    }

    /** The user event that puts the given campus event in the timetable, if any */
    @Nullable
    public UserEvent findCampusEvent(int campusEventId) {
        for (UserEvent event : scheduleService.getScheduleSnapshot().getEvents()) {
            if (event.type == CAMPUS_EVENT_TYPE && event.extra_id == campusEventId) {
                return event;
            }
        }
        return null;
    }
}
