package com.jalladex.controller.service.schedule.events.api.requests;

import androidx.annotation.Nullable;

import com.jalladex.controller.service.data.schedule.requests.userevents.UserEventRequestBuilder;

/** A new user event of the given type (0 event, 8/13/39 due dates, 12/36 exams) */
public class CreateEventRequest extends UserEventRequestBuilder<CreateEventRequest> {
    public final int type;

    /**
     * Times are epoch milliseconds and title may be null. They are stored through the builder's
     * setters, the same ones a caller uses to change them later.
     */
    public CreateEventRequest(int type, @Nullable String title, long startMillis, long endMillis) {
        this.type = type;
        setTitle(title);
        setStartTime(startMillis);
        setEndTime(endMillis);
    }
}
