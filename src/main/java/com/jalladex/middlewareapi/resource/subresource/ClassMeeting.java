package com.jalladex.middlewareapi.resource.subresource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A weekly meeting of a class: day flags are "Y" on the days it meets, times are display text
 * ("9:00 AM").
 */
public class ClassMeeting {

    @Nullable public final String monday;
    @Nullable public final String tuesday;
    @Nullable public final String wednesday;
    @Nullable public final String thursday;
    @Nullable public final String friday;
    @Nullable public final String saturday;
    @Nullable public final String sunday;

    @Nullable public final String startTime;
    @Nullable public final String endTime;

    @Nullable public final String buildingName;
    @Nullable public final String room;

    public ClassMeeting(@NonNull JSONObject json) {
        monday = string(json, "monday");
        tuesday = string(json, "tuesday");
        wednesday = string(json, "wednesday");
        thursday = string(json, "thursday");
        friday = string(json, "friday");
        saturday = string(json, "saturday");
        sunday = string(json, "sunday");
        startTime = string(json, "startTime");
        endTime = string(json, "endTime");
        buildingName = string(json, "buildingName");
        room = string(json, "room");
    }

    @Nullable
    private static String string(@NonNull JSONObject json, @NonNull String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
