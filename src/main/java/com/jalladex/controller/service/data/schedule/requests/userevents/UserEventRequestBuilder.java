package com.jalladex.controller.service.data.schedule.requests.userevents;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.jalladex.utils.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The fields of a user event to create or change. Only the fields that were set are sent, so a
 * change request can touch a single field (e.g. the reminder). Times are epoch milliseconds here
 * and are sent in seconds.
 */
public abstract class UserEventRequestBuilder<T extends UserEventRequestBuilder<T>> {
    private final JSONObject fields = new JSONObject();
    @Nullable
    private ResultCallback<UserEvent> callback;

    @SuppressWarnings("unchecked")
    private T put(@NonNull String key, @Nullable Object value) {
        try {
            // org.json's put drops a key given a plain null, so JSONObject.NULL is stored instead.
            // The field is then sent as null, while a field never set is left out.
            fields.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // Unchecked: each subclass must declare T as itself.
        return (T) this;
    }

    public T setTitle(@Nullable String title) {
        return put("title", title);
    }

    public T setDescription(@Nullable String description) {
        return put("description", description);
    }

    public T setAllDay(boolean allDay) {
        return put("is_all_day", allDay);
    }

    public T setStartTime(long startMillis) {
        // Integer division truncates, e.g. 1999 ms is sent as 1 s.
        return put("start", startMillis / 1000L);
    }

    public T setEndTime(long endMillis) {
        return put("end", endMillis / 1000L);
    }

    /** How long before the event the reminder goes off, in milliseconds; -1 (or null) for none. Sent in seconds. */
    public T setAlertTime(@Nullable Integer alertTimeMillis) {
        // e.g. 900000 ms is sent as 900; null or any negative value is sent as -1.
        return put("alert_time", alertTimeMillis == null || alertTimeMillis < 0 ? -1 : alertTimeMillis / 1000);
    }

    public T setRecurringTimeInfo(@Nullable List<RecurringTimeInformation> timeInfo) {
        // True only with at least one entry; null or empty sends false and an empty array.
        put("is_recurring", timeInfo != null && !timeInfo.isEmpty());
        JSONArray array = new JSONArray();
        if (timeInfo != null) {
            for (RecurringTimeInformation info : timeInfo) {
                array.put(info.toJSONObject());
            }
        }
        return put("recurring_time_info", array);
    }

    public T setLocationName(@Nullable String location) {
        return put("location", location);
    }

    public T setLatitude(@Nullable Double latitude) {
        // A null latitude is sent as 0, not as JSON null.
        return put("latitude", latitude == null ? 0d : latitude);
    }

    public T setLongitude(@Nullable Double longitude) {
        return put("longitude", longitude == null ? 0d : longitude);
    }

    /** The course the event belongs to; 0 unlinks it, null leaves it as it is */
    public T setCourseId(@Nullable Integer courseId) {
        // Null returns without touching the fields, so ref_id is not sent.
        return courseId == null ? (T) this : put("ref_id", courseId);
    }

    public T setExtraId(int extraId) {
        return put("extra_id", extraId);
    }

    public T setCallback(@Nullable ResultCallback<UserEvent> callback) {
        this.callback = callback;
        return (T) this;
    }

    @NonNull
    public JSONObject toJSONObject() {
        // The live object, not a copy: anything put into it is sent with the request.
        return fields;
    }

    public void deliver(@Nullable UserEvent result) {
        ResultCallback.result(callback, result);
    }
}
