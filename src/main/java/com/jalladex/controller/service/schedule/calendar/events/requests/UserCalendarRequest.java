/*
 * Type and name are fixed at construction; the time range comes from the inherited setters, and
 * the colour is optional.
 */
package com.jalladex.controller.service.schedule.calendar.events.requests;

import androidx.annotation.Nullable;

/** Creation of a user calendar (type 1 is a term) */
public class UserCalendarRequest extends TimedUserEventRequest<UserCalendarRequest> {
    public final int type;
    @Nullable
    public final String name;
    /**
     * The colour stays null until setColor is called, so it can be left absent.
     */
    @Nullable
    public Integer color;

    public UserCalendarRequest(int type, @Nullable String name) {
        this.type = type;
        this.name = name;
    }

    public UserCalendarRequest setColor(@Nullable Integer color) {
        this.color = color;
        // Returning this lets setColor chain with setStartTime and setEndTime.
        return this;
    }
}
