package com.jalladex.middlewareapi.resource.subresource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A component linked to a class: recordType AUTO (enrolled with it), COURSE (a co-requisite
 * course), CLASS (a given class) or RELATED (a related section).
 */
public class ClassAutoEnrollList {

    @Nullable
    public final String recordType;

    @Nullable
    public final String classNo;

    @Nullable
    public final String courseId;

    @Nullable
    public final String catalogNo;

    public ClassAutoEnrollList(@NonNull JSONObject json) {
        recordType = string(json, "recordType");
        classNo = string(json, "classNo");
        courseId = string(json, "courseId");
        catalogNo = string(json, "catalogNo");
    }

    @Nullable
    private static String string(@NonNull JSONObject json, @NonNull String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
