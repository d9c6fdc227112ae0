package com.jalladex.middlewareapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.middlewareapi.resource.subresource.Appointment;

import java.util.List;

import org.json.JSONObject;

/**
 * An academic term. Begin and end dates are epoch millis (0 when missing or unreadable); the
 * appointment, when present, is the time the student may start enrolling.
 */
public class Terms extends AbstractMWResource {

    @Nullable
    public final String TermNo;

    @Nullable
    public final String TermDescr;

    public final long TermBeginDate;

    public final long TermEndDate;

    @Nullable
    public final String AcadCareer;

    @Nullable
    public final Appointment appointment;

    public Terms(@NonNull JSONObject json) {
        super(json);
        TermNo = string(json, "TermNo");
        TermDescr = string(json, "TermDescr");
        TermBeginDate = EnrollmentClass.toEpochMillis(string(json, "TermBeginDate"));
        TermEndDate = EnrollmentClass.toEpochMillis(string(json, "TermEndDate"));
        AcadCareer = string(json, "AcadCareer");
        JSONObject jAppointment = json.optJSONObject("appointment");
        appointment = jAppointment == null ? null : new Appointment(jAppointment);
    }

    /**
     * Reads {"Terms":[...]}; null when the array is missing.
     */
    public static @Nullable List<Terms> parse(@NonNull JSONObject root) {
        return parseList(root, "Terms", Terms::new);
    }
}
