/*
 * Base for sync jobs that hold one IntegrationManager and leave the sync run and its integer
 * status to subclasses.
 */
package com.jalladex.controller.service.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


abstract class AbstractIntegrationSync {

    @NonNull
    final IntegrationManager academicAccountInfo;

    AbstractIntegrationSync(@NonNull IntegrationManager academicAccountInfo) {
        this.academicAccountInfo = academicAccountInfo;
    }

    public abstract void performSync(@Nullable Credentials authData, long syncTimestampMs, int syncMode);

    protected abstract int getSyncStatus();

    protected abstract void setSyncStatus(int syncStatus);

}
