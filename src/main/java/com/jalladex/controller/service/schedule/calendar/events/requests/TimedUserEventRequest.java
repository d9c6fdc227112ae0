/*
 * The self-typed parameter lets the setters return the subclass, so calls chain, for example on a
 * UserCalendarRequest.
 */
package com.jalladex.controller.service.schedule.calendar.events.requests;

/** A request for something that spans a time range (epoch milliseconds) */
public abstract class TimedUserEventRequest<T extends TimedUserEventRequest<T>> extends UserEventRequest {
    /**
     * Both times stay at -1 until their setter is called.
     */
    public long startTime = -1;
    public long endTime = -1;

    @SuppressWarnings("unchecked")
    public T setStartTime(long startTimeMillis) {
        this.startTime = startTimeMillis;
        // The cast holds when a subclass passes itself as T, as UserCalendarRequest does.
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setEndTime(long endTimeMillis) {
        this.endTime = endTimeMillis;
        return (T) this;
    }
}
