/*
 * Manages one integration's linked academic account: creating, updating, fetching and deleting it
 * on the server, starting the data sync, and keeping its state in preferences named by integration
 * id. Public entry points and nearly every state write are posted as Runnables to the shared
 * taskQueue. The request methods run inside those tasks, issue a web call and wait on its
 * callback. An account change or sync sets the account status to 3 while running and then to a
 * result status, resets the in-memory syncInProgress guard and notifies through the service's
 * notifier. integrationData lives only in memory and decides which sync requests run.
 */
package com.jalladex.controller.service.integration;

import app.prefs.PersistentInt;
import app.prefs.PersistentLong;
import app.core.utils.prefs.StringPreference;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.controller.service.REService;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.utils.threading.NamedThread;

// Account status values: 1 initial, 2 account creation failed, 3 request running, 4 ready, 5 credentials rejected
@SuppressWarnings("AccessStaticViaInstance")
public class IntegrationManager {

    private final int integrationId;

    /**
     * Supplies the web service caller, the notifier and string resources. It is package-visible,
     * unlike the other fields.
     */
    @NonNull
    final REService service;

    /**
     * Entry points and setters post their work here, so account calls and state writes for this
     * integration pass through this one queue.
     */
    @NonNull
    private final NamedThread taskQueue;

    @NonNull
    private final AcademicAccountSetting accountSetting;
    @NonNull
    private final StringPreference usernameSetting;
    @NonNull
    private final StringPreference passwordSetting;
    @NonNull
    private final PersistentInt accountStatusSetting;
    /**
     * -1 means no successful sync yet, and getLastSyncSuccessTimeText shows the never text for it.
     */
    @NonNull
    private final PersistentLong lastSyncSuccessTime;
    @NonNull
    private final PersistentLong lastSyncStartedClientTime;
    @NonNull
    private final PersistentLong lastSyncStartedServerTime;
    @NonNull
    private final PersistentInt syncStatusUser;
    @NonNull
    private final PersistentInt syncStatusEvents;
    @NonNull
    private final PersistentInt syncStatusCourses;
    /** 1 while the app may still prompt to set this integration up; 0 once the user dismissed it. */
    @NonNull
    private final PersistentInt reminderStatus;

    /**
     * Held only in memory, so after a restart it is null until setIntegrationData runs. Until then
     * runSync returns at once and isPasswordAuth gives false.
     */
    @Nullable
    private IntegrationData integrationData = null;

    /**
     * In-memory guard that startSync, runSync and deleteAccount check to turn away a second
     * operation while one is running. It is not persisted, so it starts false in each process.
     */
    private boolean syncInProgress = false;

    public IntegrationManager(@NonNull REService service, @NonNull NamedThread taskQueue, int integrationId) {
        Integer initialSyncStatus = 0;
        this.service = service;
        this.taskQueue = taskQueue;
        this.integrationId = integrationId;

        // No separator follows the id. For integrationId 7 the username key is
        // integration_7username, all inside the shared integration_settings preferences.
        String prefKeyPrefix = "integration_" + integrationId;

        accountSetting = new AcademicAccountSetting(service, "integration_settings", prefKeyPrefix + "course_academic_account", null);
        usernameSetting = new StringPreference(service, "integration_settings", prefKeyPrefix + "username", "");
        passwordSetting = new StringPreference(service, "integration_settings", prefKeyPrefix + "password_ciphertext", "");
        // An integration that has never stored a status starts at 1.
        accountStatusSetting = new PersistentInt(service, "integration_settings", prefKeyPrefix + "account_status", 1);
        // A request left running by a previous process is reset to ready
        if (getAccountStatus() == 3) {
            accountStatusSetting.set(Integer.valueOf(4));
        }
        lastSyncSuccessTime = new PersistentLong(service, "integration_settings", prefKeyPrefix + "last_sync_success_time", -1L);
        lastSyncStartedClientTime = new PersistentLong(service, "integration_settings", prefKeyPrefix + "last_sync_started_client_time", -1L);
        lastSyncStartedServerTime = new PersistentLong(service, "integration_settings", prefKeyPrefix + "last_sync_started_server_time", -1L);

        syncStatusUser   = new PersistentInt(service, "integration_settings", prefKeyPrefix + "sync_status_user", initialSyncStatus);
        syncStatusEvents = new PersistentInt(service, "integration_settings", prefKeyPrefix + "sync_status_events", initialSyncStatus);
        syncStatusCourses = new PersistentInt(service, "integration_settings", prefKeyPrefix + "sync_status_courses", initialSyncStatus);
        reminderStatus = new PersistentInt(service, "integration_settings", prefKeyPrefix + "reminder_status", 1);
    }

    public int getIntegrationId() {
        return integrationId;
    }

    /**
     * The outer task only posts the five writes, each again as its own task. Username, reminder
     * and sync status values are kept.
     */
    public final void resetIntegration() {
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                setLastSuccessfullSyncTime(-1L);
                setIntegrationData(null);
                setAcademicAccount(null);
                setPassword("");
                setAccountStatus(1);
            }
        });
    }


    /**
     * The write is posted rather than made in place, so a read right after this call may still
     * return the earlier status.
     */
    void setAccountStatus(int accountStatus) {
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                accountStatusSetting.set(accountStatus);
            }
        });
    }

    void setLastStartedSyncClientTime(long lastSyncStartedClientTime) {
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                IntegrationManager.this.lastSyncStartedClientTime.set(lastSyncStartedClientTime);
            }
        });
    }

    /**
     * credentialsIfCanUpdate is only handed on to the sync requests; startSync itself works from
     * the stored account.
     */
    public void sync(@Nullable Credentials credentialsIfCanUpdate) {
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                startSync(credentialsIfCanUpdate);
            }
        });
    }

    /**
     * Unlike sync, this first creates, updates or fetches the account on the server and reports
     * the HTTP code and message through callback. A successful create or update then queues sync
     * by itself.
     */
    public void syncWithResult(@Nullable Credentials credentialsIfCanUpdate, @Nullable ResultCallback<Pair<Integer, String>> callback) {
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                runSync(credentialsIfCanUpdate, callback);
            }
        });
    }

    public void requestDeleteAccount() {
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                deleteAccount();
            }
        });
    }

    public void setIntegrationData(@Nullable IntegrationData integrationData) {
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                IntegrationManager.this.integrationData = integrationData;
            }
        });
    }

    void setAcademicAccount(@Nullable AcademicAccount academicAccount) {
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                accountSetting.set(academicAccount);
            }
        });
    }

    void setPassword(@NonNull String password) {
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                passwordSetting.set(password);
            }
        });
    }

    void setSyncInProgress(boolean syncInProgress) {
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                IntegrationManager.this.syncInProgress = syncInProgress;
            }
        });
    }

    void setSyncStatusUser(int status) {
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                syncStatusUser.set(status);
            }
        });
    }

    void setSyncStatusCourses(int status) {
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                syncStatusCourses.set(status);
            }
        });
    }

    void setSyncStatusEvents(int status) {
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                syncStatusEvents.set(status);
            }
        });
    }

    void setLastStartedSyncServerTime(long time) {
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                lastSyncStartedServerTime.set(time);
            }
        });
    }

    void setLastSuccessfullSyncTime(long time) {
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                lastSyncSuccessTime.set(time);
            }
        });
    }

    /**
     * 0 stands for no stored account. startSync, runSync and deleteAccount check for it before
     * talking to the server.
     */
    int getAccountId() {
        AcademicAccount account = accountSetting.get();
        if (account == null) {
            return 0;
        }

        return account.id;
    }

    @Nullable
    public AcademicAccount getAcademicAccount() {
        return accountSetting.get();
    }

    @Nullable
    private String loadUsername() {
        return usernameSetting.get();
    }

    String getPassword() {
        return passwordSetting.get();
    }

    public int getAccountStatus() {
        return accountStatusSetting.get();
    }

    @NonNull
    public Credentials getCredentials() {
        String username = loadUsername();
        // A null stored username becomes an empty string. The password is whatever setPassword
        // last stored, which handleAccountResult takes from the account's password_ciphertext.
        return new Credentials(username == null ? "" : username, getPassword());
    }

    @Nullable
    public IntegrationData getIntegrationData() {
        return integrationData;
    }

    public boolean isPasswordAuth() {
        IntegrationData integrationData = getIntegrationData();
        if (integrationData == null) {
            return false;
        }

        // auth_method 1 counts as password auth. Any other value, or no integration data at all,
        // gives false.
        return integrationData.auth_method == 1;
    }

    long getLastStartedSyncServerTime() {
        return lastSyncStartedServerTime.get();
    }

    public int getSyncStatusUser() {
        return syncStatusUser.get();
    }

    public int getSyncStatusEvents() {
        return syncStatusEvents.get();
    }

    public int getSyncStatusCourses() {
        return syncStatusCourses.get();
    }

    public int getReminderStatus() {
        return reminderStatus.get();
    }

    /**
     * Unlike the other setters, this writes directly instead of posting to taskQueue.
     */
    public void setReminderStatus(int status) {
        reminderStatus.set(status);
    }

    public String getLastSyncSuccessTimeText() {
        long timeMillis = lastSyncSuccessTime.get();
        // -1 is the stored default and is shown as the localized never text. Other values are
        // millisecond timestamps formatted by RETimeFormatter.
        if (timeMillis == -1L) {
            return service.getString(R.string.never);
        }

        return RETimeFormatter.dateTimeToString(service, RETimeFormatter.Timestamp.fromMillis(timeMillis));
    }

    boolean isCipherPassword() {
        // True once handleAccountResult has stored a non-empty ciphertext. The fetch, reject and
        // failure paths store an empty string, which makes this false.
        return !GeneralUtils.isEmpty(getPassword());
    }

    /**
     * runSync calls this when no credentials are given, passing integrationData.id as accountId. A
     * returned account is stored, its username kept, the stored password cleared and the status
     * set to 4. No account restores the status from before the sync. Either way the guard is
     * reset, listeners are told, and the HTTP code and message go to resultCallback.
     */
    private void fetchAcademicAccount(final int accountId, final int accountStatusBeforeOrReset, @Nullable final ResultCallback<Pair<Integer, String>> resultCallback) {
        GetRequestCallBack<AcademicAccount> existingAcademicAccountCallback = new GetRequestCallBack<AcademicAccount>() {
            @Override
            protected void requestResult(@Nullable AcademicAccount academicAccount, int httpCode, String httpMessage) {
                if (academicAccount == null) {
                    setAccountStatus(accountStatusBeforeOrReset);
                }
                else {
                    setAcademicAccount(academicAccount);
                    saveUsername(academicAccount.username);
                    setPassword("");

                    setAccountStatus(4);
                }

                setSyncInProgress(false);
                service.getNotifier().notifyIntegrationChanged();

                ResultCallback.result(resultCallback, new Pair<>(httpCode, httpMessage));
            }
        };
        service.getWebServiceCaller().getAcademicAccount(accountId, existingAcademicAccountCallback);
        existingAcademicAccountCallback.waitForRequestCompletion();
    }

    /**
     * Shared outcome of the create and update calls. 409 means the account already exists, so it
     * is fetched and then either accepted or updated. Otherwise the code picks the status: 201
     * with an account gives 4, 403 with an account gives 5, and anything else gives 2. So a 403
     * without an account body, or a 500, both end at 2.
     */
    private void handleAccountResult(final int accountId, @NonNull final Credentials credentials, @Nullable AcademicAccount academicAccount, int httpCode, String httpMessage, @Nullable final ResultCallback<Pair<Integer, String>> resultCallback) {
        if (httpCode == 409) {
            // Will trigger a GET of the academic account
            GetRequestCallBack<AcademicAccount> existingAcademicAccountCallback = new GetRequestCallBack<AcademicAccount>() {
                @Override
                protected void requestResult(@Nullable AcademicAccount academicAccount, int httpCode, String httpMessage) {
                    // No existing account could be read, so the link is treated as failed with
                    // status 2.
                    if (academicAccount == null) {
                        setAcademicAccount(null);
                        saveUsername(credentials.username);
                        setPassword("");
                        setAccountStatus(2);

                        setSyncInProgress(false);
                        service.getNotifier().notifyIntegrationChanged();

                        ResultCallback.result(resultCallback, new Pair<>(httpCode, httpMessage));
                    }
                    else {
                        // Written directly rather than through the queued setAcademicAccount, so
                        // getAccountId() inside updateAcademicAccount already returns this
                        // account's id.
                        accountSetting.set(academicAccount);

                        // For password-auth integrations the fetched account is reused as it is
                        // and goes down the 201 path, which stores it, saves its ciphertext and
                        // queues a sync.
                        if (isPasswordAuth()) {
                            // treat the existing account as just created
                            handleAccountResult(accountId, credentials, academicAccount, 201, "", resultCallback);
                        }
                        else {
                            // send the credentials again with a PUT
                            updateAcademicAccount(accountId, credentials, null, resultCallback);
                        }
                    }
                }
            };
            service.getWebServiceCaller().getAcademicAccount(accountId, existingAcademicAccountCallback);
            existingAcademicAccountCallback.waitForRequestCompletion();
        }
        else {
            int accountStatus;
            if (academicAccount != null && httpCode == 201) {
                setAcademicAccount(academicAccount);
                saveUsername(credentials.username);

                // The ciphertext sent by the server is stored in place of the typed password; null
                // becomes an empty string.
                String password = academicAccount.password_ciphertext;
                setPassword(password == null ? "" : password);
                accountStatus = 4;
            }
            else if (academicAccount != null && httpCode == 403) {
                setAcademicAccount(null);
                saveUsername(credentials.username);
                setPassword("");
                accountStatus = 5;
            }
            else {
                setAcademicAccount(null);
                saveUsername(credentials.username);
                setPassword("");
                accountStatus = 2;
            }

            setAccountStatus(accountStatus);
            setSyncInProgress(false);
            service.getNotifier().notifyIntegrationChanged();

            if (resultCallback != null) {
                resultCallback.result(new Pair<>(httpCode, httpMessage));
            }

            // Only a successful create or update goes on to a data sync, queued after the stored
            // account and the reset of syncInProgress.
            if (httpCode == 201) {
                sync(credentials);
            }
        }
    }

    /**
     * The POST carries the typed credentials to the id runSync passes, which is the integration's
     * id. handleAccountResult decides what every response code means.
     */
    private void createAcademicAccount(final int accountId, @NonNull final Credentials credentials, @Nullable final ResultCallback<Pair<Integer, String>> resultCallback) {
        PostRequestCallBack<AcademicAccount> postAutoResourcesCallback = new PostRequestCallBack<AcademicAccount>() {
            @Override
            protected void requestResult(@Nullable AcademicAccount academicAccount, int httpCode, String httpMessage) {
                handleAccountResult(accountId, credentials, academicAccount, httpCode, httpMessage, resultCallback);
            }
        };
        service.getWebServiceCaller().postAcademicAccount(accountId, credentials.username, credentials.password, postAutoResourcesCallback);
        postAutoResourcesCallback.waitForRequestCompletion();
    }

    /**
     * accountId is only forwarded to handleAccountResult; the PUT itself targets getAccountId(),
     * the stored account. On failure the status becomes onErrorStatus when one is given and is
     * otherwise left unchanged. On success the returned account is handled as a 201 create.
     */
    private void updateAcademicAccount(final int accountId, @NonNull final Credentials credentials, @Nullable final Integer onErrorStatus, @Nullable  final ResultCallback<Pair<Integer, String>> resultCallback) {
        PutRequestCallBack<AcademicAccount> putAcademicAccountCallback = new PutRequestCallBack<AcademicAccount>() {
            @Override
            protected void requestResult(@Nullable AcademicAccount academicAccount, int httpCode, String httpMessage) {
                if (academicAccount == null) {
                    if (onErrorStatus != null) {
                        setAccountStatus(onErrorStatus);
                    }
                    setSyncInProgress(false);
                    service.getNotifier().notifyIntegrationChanged();

                    ResultCallback.result(resultCallback, new Pair<>(httpCode, httpMessage));
                }
                else {
                    setAcademicAccount(null);
                    handleAccountResult(accountId, credentials, academicAccount, 201, httpMessage, resultCallback);
                }
            }
        };
        service.getWebServiceCaller().putAcademicAccount(getAccountId(), credentials.username, credentials.password, putAcademicAccountCallback);
        putAcademicAccountCallback.waitForRequestCompletion();
    }

    /**
     * Runs each sync request that the integration data enables, in the order user, course, event,
     * each starting from the account's last successful sync time.
     */
    private void syncIntegrationData(@NonNull AcademicAccount academicAccount, @Nullable Credentials credentials, int accountStatusBeforeOrReset) {
        IntegrationData integrationData = getIntegrationData();
        if (integrationData == null) {
            // Without integration data there is nothing to sync, so the status from before the
            // sync is put back.
            setAccountStatus(accountStatusBeforeOrReset);
            setSyncInProgress(false);
            service.getNotifier().notifyIntegrationChanged();
            return;
        }

        if (integrationData.has_user_data) {
            // The stored time is multiplied by 1000 into milliseconds: 90 becomes 90000.
            long timeMillis = academicAccount.last_successful_sync_time * 1000L;

            UserDataSyncRequest integrationDataSyncRequest = new UserDataSyncRequest(this);
            integrationDataSyncRequest.performSync(credentials, timeMillis, accountStatusBeforeOrReset);
        }

        if (integrationData.has_course_data) {
            long timeMillis = academicAccount.last_successful_sync_time * 1000L;

            CourseDataSyncRequest courseDataSyncRequest = new CourseDataSyncRequest(this);
            courseDataSyncRequest.performSync(credentials, timeMillis, accountStatusBeforeOrReset);
        }

        if (integrationData.has_user_event_data) {
            long timeMillis = academicAccount.last_successful_sync_time * 1000L;

            EventDataSyncRequest integrationEventDataSync = new EventDataSyncRequest(this);
            integrationEventDataSync.performSync(credentials, timeMillis, accountStatusBeforeOrReset);
        }
    }

    private void startSync(@Nullable final Credentials credentials) {
        // A second request while one is running only refreshes listeners and is dropped.
        if (syncInProgress) {
            service.getNotifier().notifyIntegrationChanged();
            return;
        }
        setSyncInProgress(true);

        // Only a linked account in status 4 is synced. Any other status, such as 5 after rejected
        // credentials, ends the attempt without a request.
        if (getAccountId() == 0 || getAccountStatus() != 4) {
            setSyncInProgress(false);
            service.getNotifier().notifyIntegrationChanged();
        }
        else {
            final int accountId = getAccountId();
            // The current status, which is 4 here, is kept so a failed request can put it back.
            final int accountStatusBeforeOrReset = getAccountStatus();

            setAccountStatus(3);
            service.getNotifier().notifyIntegrationChanged();

            GetRequestCallBack<AcademicAccount> baseUrlAcademicAccount = new GetRequestCallBack<AcademicAccount>() {
                @Override
                protected void requestResult(@Nullable AcademicAccount academicAccount, int httpCode, String httpMessage) {
                    // httpCode -1 restores the earlier status and keeps the account. Any other
                    // failure drops the stored account and password and sets status 5.
                    if (academicAccount == null) {
                        if (httpCode == -1) {
                            setAccountStatus(accountStatusBeforeOrReset);
                        }
                        else {
                            setAcademicAccount(null);
                            setPassword("");
                            setAccountStatus(5);
                        }

                        setSyncInProgress(false);
                        service.getNotifier().notifyIntegrationChanged();
                    }
                    else {
                        setAcademicAccount(academicAccount);
                        // syncInProgress is not reset here after a successful fetch; the sync
                        // requests reset it, or syncIntegrationData without integration data.
                        syncIntegrationData(academicAccount, credentials, accountStatusBeforeOrReset);
                    }
                }
            };
            service.getWebServiceCaller().getAcademicAccountById(accountId, baseUrlAcademicAccount);
            baseUrlAcademicAccount.waitForRequestCompletion();
        }
    }

    /**
     * Returns without calling resultCallback when integrationData is null. The branch depends on
     * what is known: no credentials fetches the existing account, no stored account creates one,
     * and otherwise the stored account is updated with the earlier status as its fallback.
     */
    private void runSync(@Nullable final Credentials credentials, @Nullable final ResultCallback<Pair<Integer, String>> resultCallback) {
        IntegrationData integrationData = getIntegrationData();
        if (integrationData == null) {
            return;
        }

        if (syncInProgress) {
            service.getNotifier().notifyIntegrationChanged();
            return;
        }
        setSyncInProgress(true);

        int integrationId = integrationData.id;
        final int accountStatusBeforeOrReset = getAccountStatus();

        setAccountStatus(3);

        if (credentials == null) {
            fetchAcademicAccount(integrationId, accountStatusBeforeOrReset, resultCallback);
        }
        else if (getAccountId() == 0) {
            createAcademicAccount(integrationId, credentials, resultCallback);
        }
        else {
            updateAcademicAccount(integrationId, credentials, accountStatusBeforeOrReset, resultCallback);
        }
    }

    /**
     * handleAccountResult saves the typed username on each result branch, failures included.
     */
    private void saveUsername(@NonNull final String linkedUsername) {
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                usernameSetting.set(linkedUsername);
            }
        });
    }

    /**
     * Needs a stored account; without one the guard is reset and nothing is sent.
     */
    private void deleteAccount() {
        if (syncInProgress) {
            service.getNotifier().notifyIntegrationChanged();
            return;
        }
        setSyncInProgress(true);

        if (getAccountId() == 0) {
            setSyncInProgress(false);
            service.getNotifier().notifyIntegrationChanged();
            return;
        }

        final int accountStatusBeforeOrReset = getAccountStatus();
        setAccountStatus(3);

        DeleteRequestCallBack<AcademicAccount> removeAccountCallback = new DeleteRequestCallBack<AcademicAccount>() {
            @Override
            protected void requestResult(@NonNull SLMAPIWebServiceCaller.SLMAPIRequestResult<AcademicAccount> result) {
                // Only httpCode -1 keeps the account. Any other response, error codes such as 404
                // included, clears the local account and password and returns the status to 1.
                if (result.getHttpResponseCode() == -1) {
                    setAccountStatus(accountStatusBeforeOrReset);
                }
                else {
                    setAcademicAccount(null);
                    setPassword("");
                    setAccountStatus(1);
                }

                setSyncInProgress(false);
                service.getNotifier().notifyIntegrationChanged();
            }
        };
        service.getWebServiceCaller().deleteAcademicAccount(getAccountId(), removeAccountCallback);
        removeAccountCallback.waitForRequestCompletion();
    }
}
