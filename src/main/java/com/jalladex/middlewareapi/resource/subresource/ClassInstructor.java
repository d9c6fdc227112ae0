package com.jalladex.middlewareapi.resource.subresource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * An instructor of a class.
 */
public class ClassInstructor {

    @Nullable
    public final String instructorName;

    public ClassInstructor(@NonNull JSONObject json) {
        instructorName = json.isNull("instructorName") ? null : json.optString("instructorName");
    }
}
