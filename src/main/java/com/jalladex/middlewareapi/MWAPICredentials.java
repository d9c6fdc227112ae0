package com.jalladex.middlewareapi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The signed-in user (e-mail) and backend session id that every middleware request carries.
 * One shared instance, filled when the enrollment page opens and cleared when it closes.
 */
public class MWAPICredentials {

    private static final MWAPICredentials instance = new MWAPICredentials();

    /**
     * Written on the page's thread and read on the pool threads. The two fields are set
     * separately, so a reader can see a new user paired with an old session id.
     */
    @Nullable
    private volatile String user;

    @Nullable
    private volatile String sessionId;

    private MWAPICredentials() {
    }

    public static @NonNull MWAPICredentials getInstance() {
        return instance;
    }

    public void setUser(@Nullable String user) {
        this.user = user;
    }

    public void setSessionId(@Nullable String sessionId) {
        this.sessionId = sessionId;
    }

    @Nullable
    String getUser() {
        return user;
    }

    @Nullable
    String getSessionId() {
        return sessionId;
    }

    public void clear() {
        user = null;
        sessionId = null;
    }
}
