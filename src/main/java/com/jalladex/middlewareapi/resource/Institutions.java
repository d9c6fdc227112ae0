package com.jalladex.middlewareapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * The institution the middleware serves; its code goes into the other requests.
 */
public class Institutions extends AbstractMWResource {

    @Nullable
    public final String institution;

    public Institutions(@NonNull JSONObject json) {
        super(json);
        institution = string(json, "institution");
    }

    /**
     * Reads {"institution":...}; null when the code is missing.
     */
    public static @Nullable Institutions parse(@NonNull JSONObject root) {
        Institutions result = new Institutions(root);
        return result.institution == null ? null : result;
    }
}
