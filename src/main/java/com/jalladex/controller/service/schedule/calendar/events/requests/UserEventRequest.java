package com.jalladex.controller.service.schedule.calendar.events.requests;

import androidx.annotation.Nullable;

import com.jalladex.utils.ResultCallback;

/** Base of the schedule change requests: carries the callback that gets the stored result (null on failure) */
public abstract class UserEventRequest<R> {
    /**
     * Optional; when it is null, deliver drops the result.
     */
    @Nullable
    private ResultCallback<R> resultCallback;

    /**
     * Replaces any earlier callback; passing null stops delivery.
     */
    public void setResultCallback(@Nullable ResultCallback<R> resultCallback) {
        this.resultCallback = resultCallback;
    }

    /** Hands the result to the callback, if one was set */
    public void deliver(@Nullable R result) {
        ResultCallback.result(resultCallback, result);
    }
}
