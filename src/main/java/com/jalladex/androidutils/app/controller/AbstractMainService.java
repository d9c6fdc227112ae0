package com.jalladex.androidutils.app.controller;

import android.app.Service;

import androidx.annotation.Nullable;

/**
 * The app's background service, which knows the main activity currently shown (if any).
 */
public abstract class AbstractMainService extends Service {

    /**
     * Null when no main activity is shown, so callers must check.
     */
    @Nullable
    public abstract AbstractMainActivity getMainActivity();
}
