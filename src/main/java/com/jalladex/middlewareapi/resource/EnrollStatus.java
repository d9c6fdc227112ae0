package com.jalladex.middlewareapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Outcome of a cart, enroll, drop or swap request: responseCode "0" is success ("201" success
 * with an HTML message), any other code an error explained by responseMessage.
 */
public class EnrollStatus extends AbstractMWResource {

    @Nullable
    public final String responseCode;

    @Nullable
    public final String responseMessage;

    public EnrollStatus(@NonNull JSONObject json) {
        super(json);
        responseCode = string(json, "responseCode");
        responseMessage = string(json, "responseMessage");
    }

    /**
     * Reads {"responseCode":...,"responseMessage":...}; null when there is no code.
     */
    public static @Nullable EnrollStatus parse(@NonNull JSONObject root) {
        EnrollStatus result = new EnrollStatus(root);
        return result.responseCode == null ? null : result;
    }
}
