package com.jalladex.middlewareapi.resource.subresource;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * The student's enrollment appointment in a term: start is the epoch millis from which
 * enrollment opens (0 when missing).
 */
public class Appointment {

    public final long start;

    public Appointment(@NonNull JSONObject json) {
        start = json.optLong("start", 0);
    }
}
