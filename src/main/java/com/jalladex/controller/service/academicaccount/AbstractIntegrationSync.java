package com.jalladex.controller.service.academicaccount;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.controller.service.integration.Credentials;

/**
 * Base for syncs tied to one academic account; subclasses own the sync logic and keep their own
 * status value.
 */
abstract class AbstractIntegrationSync {

    @NonNull
    final AcademicAccountInfo academicAccountInfo;

    AbstractIntegrationSync(@NonNull AcademicAccountInfo academicAccountInfo) {
        this.academicAccountInfo = academicAccountInfo;
    }

    /**
     * authData may be null, so implementations must handle syncing without auth data.
     */
    public abstract void performSync(@Nullable Credentials authData, long syncTimestampMs, int syncMode);

    protected abstract int getSyncStatus();

    protected abstract void setSyncStatus(int syncStatus);

}
