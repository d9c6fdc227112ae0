package com.jalladex.controller.service.schedule.events.api.requests;

import com.jalladex.controller.service.data.schedule.requests.userevents.UserEventRequestBuilder;

/** A change of the fields set on the user event with the given id */
public class UpdateUserEventRequest extends UserEventRequestBuilder<UpdateUserEventRequest> {
    public final int eventId;

    /**
     * Only the id is fixed here. Each field to change is set afterwards through the builder
     * setters.
     */
    public UpdateUserEventRequest(int eventId) {
        this.eventId = eventId;
    }
}
