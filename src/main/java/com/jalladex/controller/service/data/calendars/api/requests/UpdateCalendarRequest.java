/*
 * A chained request naming the calendar to change; each setter returns this, so calls can follow
 * one another.
 */
package com.jalladex.controller.service.data.calendars.api.requests;

import androidx.annotation.Nullable;

import com.jalladex.controller.service.schedule.calendar.events.requests.TimedUserEventRequest;

/** Change of a user calendar's name, colour and dates */
public class UpdateCalendarRequest extends TimedUserEventRequest<UpdateCalendarRequest> {
    public final int calendarId;
    /**
     * Null means no new name is given.
     */
    @Nullable
    public String name;
    /**
     * Null means no new colour is given.
     */
    @Nullable
    public Integer color;

    public UpdateCalendarRequest(int calendarId) {
        this.calendarId = calendarId;
    }

    public UpdateCalendarRequest setName(@Nullable String name) {
        this.name = name;
        return this;
    }

    public UpdateCalendarRequest setColor(@Nullable Integer color) {
        this.color = color;
        return this;
    }
}
