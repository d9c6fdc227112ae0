package com.jalladex.controller.service.data.courses.model;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;

import java.util.Collections;
import java.util.List;

/** The user's courses, each with the calendar (term) its times are in */
public final class CourseCalendarResult {
    @NonNull
    public final List<CourseCalendarEntry> entries;

    public CourseCalendarResult(@NonNull List<CourseCalendarEntry> entries) {
        // A read-only view, not a copy: later changes to the passed list still show through it.
        this.entries = Collections.unmodifiableList(entries);
    }
}
