package com.jalladex.controller.service.schedule;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener2;
import com.jalladex.controller.service.schedule.snapshot.ScheduleSnapshot;
import com.jalladex.controller.service.settings.SettingsService;

import java.util.concurrent.Executor;

/** What the schedule tasks (download, reschedule, local calendar sync) need from the service that runs them */
public interface ServiceHost {

    @NonNull
    REService getService();

    @NonNull
    SettingsService getScheduleService();

    @NonNull
    RescheduleManager getRescheduleManager();

    /** Single background thread on which the schedule tasks run one after the other */
    @NonNull
    Executor getExecutor();

    /**
     * The tasks shown fetch it anew for each read instead of keeping it, so they see the latest
     * snapshot.
     */
    @NonNull
    ScheduleSnapshot getScheduleSnapshot();

    void addScheduleListener(@NonNull ScheduleListener2 listener);

    void removeScheduleListener(@NonNull ScheduleListener2 listener);
}
