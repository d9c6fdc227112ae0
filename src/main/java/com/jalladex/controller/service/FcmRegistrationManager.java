/*
 * Keeps this device's Firebase Cloud Messaging token registered with the backend for the current
 * school and user. Triggers (model changes, connection changes, reconnection, new tokens and the
 * first registerListeners call) all queue attemptRegisterNow on service.executor. If no token is
 * known it is fetched from Firebase first, then posted through service.apiClient with a callback
 * that reports back through changeState. The registering flag lets only one attempt run at a time;
 * requests arriving meanwhile set pendingOtherRegistration, and setState turns them into a single
 * fresh attempt. registrationState and schoolId record what the backend last confirmed, and are
 * compared with the session's connection state and school to decide whether to register again.
 */
package com.jalladex.controller.service;

import android.os.Build;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessaging;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.utils.GeneralUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.core.logging.Logger;
import app.core.model.listener.ModelListener;

class FcmRegistrationManager extends ServiceComponent {

    
    /**
     * True from the start of an attempt until setState or one of the abort paths resets it; while
     * true, attemptRegisterNow only marks a pending request.
     */
    private boolean registering = false;
    /**
     * Any number of attempts blocked during one registration collapse into this one flag, so
     * setState queues at most one rerun.
     */
    private boolean pendingOtherRegistration = false;

    enum RegistrationState {
        NOT_REGISTERED,
        REGISTERED_NON_SESSION,
        REGISTERED_SESSION
    }
    /**
     * Whether the backend holds a registration, and whether it was made with a session (connection
     * state 2) or without one (state 0).
     */
    private RegistrationState registrationState = RegistrationState.NOT_REGISTERED;
    
    /**
     * Token from Firebase; null until retrieveRegistrationId or onNewToken supplies one, and a
     * null value makes attemptRegisterNow fetch it.
     */
    String registrationId = null;
    /**
     * School ID stored with the last state change; -1 when none was known.
     */
    private int schoolId = -1;

    
    FcmRegistrationManager(@NonNull final REService service) {
        super(service);
        
        // When no Firebase options are found, no default app is created, which
        // retrieveRegistrationId detects through getApps.
        com.google.firebase.FirebaseApp.initializeApp(service);
    }

    
    

    /**
     * Ends an attempt: records the outcome, releases registering, and if another request arrived
     * meanwhile queues a new attempt so it reads the current school and connection again.
     */
    private void setState(@NonNull final RegistrationState state, final int schoolId) {
        registrationState = state;
        this.schoolId = schoolId;

        Logger.log(Logger.LogCategory.FCM, "Changed state to: " + registrationState.name() + " with school ID " + schoolId);

        registering = false;
        if (pendingOtherRegistration) {
            Logger.log(Logger.LogCategory.FCM, "Had pending other registration attempt pending, firing one now");
            pendingOtherRegistration = false;

            attemptRegisterIfNecessary();
        }
    }

    /**
     * Static entry point for updating the registration state; the network callbacks call it from
     * their own threads, so the update is applied on service.executor like every other step.
     */
    static void changeState(final FcmRegistrationManager manager, final RegistrationState state, final int schoolId) {
        manager.service.executor.execute(new Runnable() {
            @Override
            public void run() {
                manager.setState(state, schoolId);
            }
        });
    }
    
    

    /**
     * The callback receives the school ID and the user ID, so the state change can be recorded once
     * the server replies.
     */
    private void attemptRegisterOnWSBridge(final int schoolId) {
        Logger.log(Logger.LogCategory.FCM, "Calling attemptRegisterOnWSBridge() with school ID " + schoolId);

        if (schoolId != -1) {
            // OS version and device strings are capped at 60 characters by GeneralUtils.truncate
            // before they are sent.
            final String osVersion = GeneralUtils.truncate(Build.VERSION.RELEASE, 60);
            final String device = GeneralUtils.truncate(Build.MANUFACTURER + " " + Build.MODEL, 60);
            final Integer userId = service.getSessionManager().getUserId();

            service.apiClient.postPushNotificationsRegistration(
                    userId, registrationId, osVersion, device,
                    new FcmRegistrationCallback(this, schoolId, userId));
        } else {
            Logger.log(Logger.LogCategory.FCM, "Attempt aborted: school ID is -1");

            // Recording NOT_REGISTERED here also releases registering and runs any pending
            // request.
            setState(RegistrationState.NOT_REGISTERED, schoolId);
        }
    }
    
    
    
    /**
     * Rethrows the task's failure so the catch in retrieveRegistrationId's listener handles it; a
     * failed task without an exception still throws, so that catch is always reached.
     */
    private void throwTaskException(@NonNull final Task<String> task) {
        final Exception exception = task.getException();
        if (exception == null) {
            throw new RuntimeException("FCM task failed with null exception");
        }
        // rethrowUnchecked never returns; declaring it to return RuntimeException lets this throw
        // statement end the method for the compiler.
        throw rethrowUnchecked(exception);
    }

    private void handleRegistrationTask(@NonNull final Task<String> task, final Integer schoolId) {
        if (task.isSuccessful()) {
            storeRegistrationId(task, schoolId);

        } else {
            throwTaskException(task);
        }
    }
    
    

    /**
     * Called once a token is known. Unregistered goes straight to the backend; otherwise the
     * stored state is compared with the connection. Example: REGISTERED_NON_SESSION for school 7,
     * then the connection reaches state 2, so the registration is sent again as a session one. A
     * matching state and school only clears registering, with no state change recorded.
     */
    private void attemptRegisterOnWS(final Integer schoolId) {
        Logger.log(Logger.LogCategory.FCM, "FCM registration ID already obtained from Google: " + registrationId);

        if (registrationState == RegistrationState.NOT_REGISTERED) {
            Logger.log(Logger.LogCategory.FCM, "Not registered on the WS yet");

            attemptRegisterOnWSBridge(schoolId);

        } else {
            Logger.log(Logger.LogCategory.FCM, "Already registered on the WS");

            // Connection state 2 means a session, 0 no session, any other value a state change in progress
            if (service.getSessionManager().getConnectionState() == 2) {
                switch (registrationState) {
                    case REGISTERED_SESSION:
                        // this.schoolId is an int, so the Integer argument is unboxed and values,
                        // not references, are compared.
                        if (this.schoolId != schoolId) {
                            Logger.log(Logger.LogCategory.FCM, "SESSION with REGISTERED_SESSION with changed school ID from " + this.schoolId + " to " + schoolId + ", need to update the registration");

                            attemptRegisterOnWSBridge(schoolId);
                        } else {
                            Logger.log(Logger.LogCategory.FCM, "SESSION with REGISTERED_SESSION with unchanged school ID " + schoolId + ", nothing to do");

                            registering = false;
                        }
                        break;

                    case REGISTERED_NON_SESSION:
                        Logger.log(Logger.LogCategory.FCM, "SESSION with REGISTERED_NON_SESSION, need to update the registration");

                        attemptRegisterOnWSBridge(schoolId);
                        break;

                    default:
                        Logger.log(Logger.LogCategory.FCM, "Not registered after all, should not happen!");

                        registering = false;
                        break;
                }

            } else if (service.getSessionManager().getConnectionState() != 0) {
                // Reached for any connection state other than 2 or 0; the attempt ends without
                // contacting the backend.
                Logger.log(Logger.LogCategory.FCM, "Aborting update procedure because the connection state is changing");

                registering = false;

            } else {
                switch (registrationState) {
                    case REGISTERED_SESSION:
                        Logger.log(Logger.LogCategory.FCM, "NON_SESSION with REGISTERED_SESSION, need to update the registration");

                        attemptRegisterOnWSBridge(schoolId);
                        break;

                    case REGISTERED_NON_SESSION:
                        if (this.schoolId != schoolId) {
                            Logger.log(Logger.LogCategory.FCM, "NON_SESSION with REGISTERED_NON_SESSION with changed school ID from " + this.schoolId + " to " + schoolId + ", need to update the registration");

                            attemptRegisterOnWSBridge(schoolId);
                        } else {
                            Logger.log(Logger.LogCategory.FCM, "NON_SESSION with REGISTERED_NON_SESSION with unchanged school ID " + schoolId + ", nothing to do");

                            registering = false;
                        }
                        break;

                    default:
                        Logger.log(Logger.LogCategory.FCM, "Not registered after all, should not happen!");

                        registering = false;
                        break;
                }
            }
        }
    }
    
    

    private void storeRegistrationId(@NonNull final Task<String> task, final Integer schoolId) {
        // getResult is read only after handleRegistrationTask has seen the task succeed.
        registrationId = task.getResult();

        Logger.log(Logger.LogCategory.FCM, "FCM registration ID obtained from Google: " + registrationId);

        // A newly fetched token goes straight to the backend, skipping the state comparison in
        // attemptRegisterOnWS.
        attemptRegisterOnWSBridge(schoolId);
    }
    
    

    private void retrieveRegistrationId(final Integer schoolId) {
        Logger.log(Logger.LogCategory.FCM, "No FCM registration ID, retrieving from Google...");

        // Without a Firebase project (no google-services values) there is no default app and no
        // token: registration is unavailable, and the app goes on without push.
        if (com.google.firebase.FirebaseApp.getApps(service).isEmpty()) {
            Logger.log(Logger.LogCategory.FCM, "Firebase is not configured, push registration unavailable");
            registering = false;
            return;
        }

        // The token arrives asynchronously; every failure, including the one rethrown by
        // throwTaskException, lands in the catch below, which releases registering.
        FirebaseMessaging
                .getInstance()
                .getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull final Task<String> task) {
                        try {
                            handleRegistrationTask(task, schoolId);

                        } catch (@NonNull final Throwable e) {
                            e.printStackTrace();
                            
                            Logger.log(Logger.LogCategory.FCM, "Error happened while retrieving registration ID: " + e.getMessage());

                            registering = false;
                        }
                    }
                });
    }
    
    

    /**
     * Each trigger passes through here, so attempts always start from a task on service.executor,
     * never from the caller's own thread.
     */
    private void attemptRegisterIfNecessary() {
        Logger.log(Logger.LogCategory.FCM, "Calling attemptRegisterIfNecessary()");

        service.executor.execute(new Runnable() {
            @Override
            public void run() {
                attemptRegisterNow();
            }
        });
    }
    
    

    /**
     * With no school ID nothing starts and registering stays false, so the next trigger can try
     * again; a known token skips the Firebase request.
     */
    private void attemptRegisterNow() {
        if (!registering) {
            final Integer schoolId = service.getSessionManager().getSchoolId();

            if (schoolId != null) {
                Logger.log(Logger.LogCategory.FCM, "Starting to register...");

                registering = true;

                if (registrationId == null) {
                    retrieveRegistrationId(schoolId);
                } else {
                    attemptRegisterOnWS(schoolId);
                }
            }
        } else {
            Logger.log(Logger.LogCategory.FCM, "Already registering, aborting this call and setting pendingOtherRegistrationAttempt to true");

            pendingOtherRegistration = true;
        }
    }

    @Override
    protected void onReconnected() {
        super.onReconnected();

        // A reconnection may change the connection state the registration must match, so the check
        // runs again.
        attemptRegisterIfNecessary();
    }

    @Override
    void registerListeners() {
        // Model changes may bring a new school ID, which attemptRegisterOnWS compares against the
        // registered one.
        service.getModel().addListener(new ModelListener() {
            @Override
            public void onModelChanged() {
                attemptRegisterIfNecessary();
            }
        });

        service.getSessionManager().addListener(new ConnectionListener2() {
            @Override
            public void onConnectionStateChanged() {
                // Connection state 1, one of the in-progress values, starts no attempt;
                // attemptRegisterOnWS would end it at once anyway.
                if (service.getSessionManager().getConnectionState() != 1) {
                    attemptRegisterIfNecessary();
                }
            }
        });

        // Starts the first attempt as soon as the listeners are in place.
        attemptRegisterIfNecessary();
    }

    
    

    /** A new token from Firebase replaces the known one and is registered again. */
    void onNewToken(final String token) {
        // The token and the NOT_REGISTERED reset are submitted before the attempt, so
        // attemptRegisterOnWS sends the new token to the backend instead of treating it as already
        // registered.
        service.executor.execute(new Runnable() {
            @Override
            public void run() {
                registrationId = token;
                registrationState = RegistrationState.NOT_REGISTERED;
            }
        });
        attemptRegisterIfNecessary();
    }

    /**
     * Returns the current token, or null before one has been obtained.
     */
    public String getRegistrationId() {
        return registrationId;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
        // Generic type parameters are erased, so this cast is not checked at runtime and the
        // original exception, checked or not, propagates unchanged.
        throw (T) thrown;
    }
}
