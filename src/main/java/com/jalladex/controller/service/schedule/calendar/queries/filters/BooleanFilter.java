/*
 * Copies the calendars that match into a new list, keeping their input order; the input list is
 * not changed.
 */
package com.jalladex.controller.service.schedule.calendar.queries.filters;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.UserCalendar;

import java.util.ArrayList;
import java.util.List;

/** Keeps the calendars whose subscription flag equals the value set (subscribed ones by default) */
public class BooleanFilter {
    /**
     * True until setValue is called, so a new filter keeps only subscribed calendars.
     */
    private boolean value = true;

    public void setValue(boolean value) {
        this.value = value;
    }

    @NonNull
    public List<UserCalendar> filter(@NonNull List<UserCalendar> calendars) {
        List<UserCalendar> result = new ArrayList<>();
        for (UserCalendar calendar : calendars) {
            // A calendar whose flag differs from the value is dropped; an empty input gives an
            // empty list.
            if (calendar.is_subscribed == value) {
                result.add(calendar);
            }
        }
        return result;
    }
}
