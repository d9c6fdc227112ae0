package com.jalladex.middlewareapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONObject;

/**
 * An academic career (undergraduate, graduate ...) offered in a term.
 */
public class AcadCareers extends AbstractMWResource {

    public AcadCareers(@NonNull JSONObject json) {
        super(json);
    }

    /**
     * Reads {"AcadCareers":[...]}; null when the array is missing.
     */
    public static @Nullable List<AcadCareers> parse(@NonNull JSONObject root) {
        return parseList(root, "AcadCareers", AcadCareers::new);
    }
}
