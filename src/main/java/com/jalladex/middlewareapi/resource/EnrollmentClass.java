package com.jalladex.middlewareapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.middlewareapi.resource.subresource.ClassAutoEnrollList;
import com.jalladex.middlewareapi.resource.subresource.ClassInstructor;
import com.jalladex.middlewareapi.resource.subresource.ClassMeeting;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A class section as the middleware lists it (search, details, cart, enrollments). Seat counts
 * are decimal text; enrollmentStatus is "E" when the student is enrolled, "W" when waitlisted.
 */
public class EnrollmentClass extends AbstractMWResource {

    @Nullable public final String institution;
    @Nullable public final String termNo;
    @Nullable public final String classNo;
    @Nullable public final String acadCareer;
    @Nullable public final String subject;
    @Nullable public final String campus;
    @Nullable public final String classTitle;
    @Nullable public final String classSection;
    @Nullable public final String classStartDate;
    @Nullable public final String classEndDate;

    @Nullable public final String enrollmentStatus;
    @Nullable public final String enrollmentCap;
    @Nullable public final String enrollmentTotal;
    @Nullable public final String enrollmentAvail;
    @Nullable public final String waitListCap;
    @Nullable public final String waitListTotal;
    @Nullable public final String waitListAvail;

    @Nullable public final String relatedClassNo;
    @Nullable public final String relatedCount;
    @Nullable public final String hasRelatedEnrollClasses;
    @Nullable public final String autoEnrollEnabled;
    @Nullable public final String hasAutoEnroll;
    @Nullable public final String isParent;

    @Nullable public final List<ClassMeeting> classMeetings;
    @Nullable public final List<ClassInstructor> classInstructors;
    @Nullable public final List<ClassAutoEnrollList> classAutoEnrollList;

    public EnrollmentClass(@NonNull JSONObject json) {
        super(json);
        institution = string(json, "institution");
        termNo = string(json, "termNo");
        classNo = string(json, "classNo");
        acadCareer = string(json, "acadCareer");
        subject = string(json, "subject");
        campus = string(json, "campus");
        classTitle = string(json, "classTitle");
        classSection = string(json, "classSection");
        classStartDate = string(json, "classStartDate");
        classEndDate = string(json, "classEndDate");
        enrollmentStatus = string(json, "enrollmentStatus");
        enrollmentCap = string(json, "enrollmentCap");
        enrollmentTotal = string(json, "enrollmentTotal");
        enrollmentAvail = string(json, "enrollmentAvail");
        waitListCap = string(json, "waitListCap");
        waitListTotal = string(json, "waitListTotal");
        waitListAvail = string(json, "waitListAvail");
        relatedClassNo = string(json, "relatedClassNo");
        relatedCount = string(json, "relatedCount");
        hasRelatedEnrollClasses = string(json, "hasRelatedEnrollClasses");
        autoEnrollEnabled = string(json, "autoEnrollEnabled");
        hasAutoEnroll = string(json, "hasAutoEnroll");
        isParent = string(json, "isParent");

        JSONArray meetings = json.optJSONArray("classMeetings");
        classMeetings = meetings == null ? null : new ArrayList<ClassMeeting>();
        JSONArray instructors = json.optJSONArray("classInstructors");
        classInstructors = instructors == null ? null : new ArrayList<ClassInstructor>();
        JSONArray autoEnroll = json.optJSONArray("classAutoEnrollList");
        classAutoEnrollList = autoEnroll == null ? null : new ArrayList<ClassAutoEnrollList>();
        for (int i = 0; meetings != null && i < meetings.length(); i++) {
            JSONObject item = meetings.optJSONObject(i);
            if (item != null) classMeetings.add(new ClassMeeting(item));
        }
        for (int i = 0; instructors != null && i < instructors.length(); i++) {
            JSONObject item = instructors.optJSONObject(i);
            if (item != null) classInstructors.add(new ClassInstructor(item));
        }
        for (int i = 0; autoEnroll != null && i < autoEnroll.length(); i++) {
            JSONObject item = autoEnroll.optJSONObject(i);
            if (item != null) classAutoEnrollList.add(new ClassAutoEnrollList(item));
        }
    }

    /**
     * Reads {"classes":[...]}; null when the array is missing.
     */
    public static @Nullable List<EnrollmentClass> parse(@NonNull JSONObject root) {
        return parseList(root, "classes", EnrollmentClass::new);
    }

    /**
     * A middleware date ("yyyy-MM-dd", local midnight) as epoch millis; 0 when blank or
     * unreadable.
     */
    public static long toEpochMillis(@Nullable String date) {
        if (date == null || date.trim().isEmpty()) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            Date parsed = format.parse(date.trim());
            return parsed == null ? 0 : parsed.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The paging data of a search result (the "metaData" object; empty when missing).
     */
    public static class MetaData extends AbstractMWResource {

        MetaData(@NonNull JSONObject json) {
            super(json);
        }

        public static @NonNull MetaData parse(@NonNull JSONObject root) {
            JSONObject meta = root.optJSONObject("metaData");
            return new MetaData(meta == null ? new JSONObject() : meta);
        }
    }
}
