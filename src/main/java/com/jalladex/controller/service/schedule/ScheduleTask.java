package com.jalladex.controller.service.schedule;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.SLMAPIBridge;

/** Base of the schedule tasks: holds the host and reads the current user and web service from it */
public abstract class ScheduleTask {
    @NonNull
    protected final ServiceHost host;

    protected ScheduleTask(@NonNull ServiceHost host) {
        this.host = host;
    }

    protected int getUserId() {
        // Read on every call, so a task sees the user signed in when it runs, not when it was
        // created.
        return host.getService().getUserId();
    }

    @NonNull
    protected SLMAPIBridge getWebService() {
        return host.getService().getWsAPIBridge();
    }
}
