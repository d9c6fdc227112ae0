/*
 * Queues analytics events in a local SQLite table and uploads them in batches from one background
 * thread, each batch tied to a server-side device identifier. onStart opens the database and the
 * quota preferences, then starts a thread that loads or creates the identifier and loops forever:
 * wait up to 30 seconds or until woken, wait for network, sync the identifier's fields with the
 * server, then send batches until none remain or the cellular quota is spent. Callers add events
 * through enqueueEvent or storeEvent, which write rows that the thread reads oldest first. The
 * device identifier, the lock and the quota preferences are the state these paths share, and
 * onStart must run before any event is stored because it creates the database.
 */
package com.jalladex.controller.service;

import app.ui.WhiteLabelConfig;
import app.chat.AppController;
import app.core.logging.Logger;
import app.imaging.ViewUtils;
import app.accessibility.AccessibilityHelper;
import app.prefs.PersistentInt;
import app.prefs.PersistentLong;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.EventDatabase;
import com.jalladex.studentlifemobileapi.resource.AppEvent;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.DeviceIdentifier;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.AppEventPostRequestParamSet;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.DeviceIdentifierPutRequestParamSet;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.analytics.client.api.model.AnalyticsPageContext;
import com.jalladex.utils.threading.NamedThread;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;

import static app.core.logging.Logger.LogCategory.ANALYTICS;
import static app.core.logging.Logger.LogCategory.ANALYTICS_ADVANCED;

public class EventUploader extends ServiceComponent {
    /**
     * Monitor the sender thread waits on in waitAndSend; wakeSender notifies it so that going to
     * background flushes events before the 30-second timeout.
     */
    private final Object lock = new Object();

    private EventDatabase database;
    /**
     * Epoch millis at which the current daily quota period ends, kept in the "AnalyticsInfo"
     * preferences so it survives restarts.
     */
    private PersistentLong quotaPeriodStart;
    /**
     * Count of events sent while not on WiFi in the current period, compared against 16000 in
     * hasQuota.
     */
    private PersistentInt  quota;

    /**
     * Null until the analytics thread loads or creates it; sendBatch and updateDeviceIdentifier do
     * nothing while it is null.
     */
    @Nullable private DeviceIdentifier deviceIdentifier = null;
    /**
     * Field initializers run after the superclass constructor returns, so appContext is read at
     * that point; the path is an "analytics" folder under the app's private files directory.
     */
    private final String analyticsDirectory = appContext.getFilesDir().getAbsolutePath() + File.separator + "analytics";

    EventUploader(@NonNull REService mainService) { super(mainService); }

    @Override
    protected void onStart() {
        // Created here, before the thread starts, because both the thread and storeEvent use it.
        database = new EventDatabase(appContext, analyticsDirectory + File.separator + "analytics_v2.db");
        quotaPeriodStart = new PersistentLong(appContext, "AnalyticsInfo", "nextQuotaPeriodStartEpochMillis", 0L);
        // A stored period start of 0 lies in the past, so the first hasQuota call opens a fresh
        // period and zeroes the quota.
        quota = new PersistentInt (appContext, "AnalyticsInfo", "currentQuota",                  0);

        NamedThread analyticsThread = new NamedThread("REService - Analytics");
        analyticsThread.execute(new Runnable() {
            @Override
            public void run() {
                // loadDeviceIdentifier returns only once an identifier exists, possibly after many
                // retries, so the send loop never starts without one. Any Throwable ends this
                // thread for good; it is only printed and nothing restarts it.
                try {
                    loadDeviceIdentifier();
                    while(true) waitAndSend();
                }
                catch (Throwable e) {e.printStackTrace();}
            }
        });
        // Runs on the caller's thread right after the thread is started; the event is only handed
        // to the executor, so it does not wait for the identifier.
        reportStartup();
    }

    // Clears the persisted device identifier; the one in memory stays in use.
    public void resetDeviceIdentifier() {
        saveDeviceIdentifier(null);
    }

    // Attempts to load DeviceIdentifier from local store. This method is unbounded and will retry every once in a while until it successfully loads.
    private void loadDeviceIdentifier() {
        Logger.log(ANALYTICS_ADVANCED, "Reading remote device identifier from local file...");

        String json = null;

        // A nonzero value under "DeviceIdentifierId" means the old scheme stored only a numeric
        // id.
        int deviceIdentifierIdV1 = ViewUtils.getPrefInt(appContext, "AnalyticsInfo", "DeviceIdentifierId", 0);

        if (deviceIdentifierIdV1 == 0) {// not upgrading from v1 scheme : nominal case
            json = ViewUtils.getPrefString(appContext, "AnalyticsInfo", "remoteDeviceIdentifierJSON", null);
        }
        else { // upgrading from v1 scheme
            // Builds a minimal identifier around the old id, for example old id 1234 gives "id":
            // 1234 with zero user, persona and group ids and os_ver "0", so the next
            // updateDeviceIdentifier finds those fields differ and sends current values.
            json = "{" +
                    " \"device_model\": \"\"," +
                    " \"id\": " + deviceIdentifierIdV1 + "," +
                    " \"os_ver\": \"0\"," +
                    " \"school_group_id\": 0," +
                    " \"school_persona_id\": 0," +
                    " \"user_id\": 0" +
                    " }";
            // Zeroing the old key makes this migration branch run only once.
            ViewUtils.putPrefInt(appContext, "AnalyticsInfo", "DeviceIdentifierId", 0);
        }




        DeviceIdentifier deviceIdentifier = null;
        // Null or empty JSON, including the "" that saveDeviceIdentifier writes after a reset, and
        // any parse failure, which is printed and swallowed, all leave the local null so a new
        // identifier is created.
        if (!GeneralUtils.isEmpty(json)) {
            try {
                deviceIdentifier = ResourceFactory.createResourceFromJSON(DeviceIdentifier.class, json);
            } catch (Throwable t) {t.printStackTrace();}
        }


        // The value passed as the device secret is the OS release string cut to 60 characters.
        String deviceSecret = getOsVersion();

        if (deviceIdentifier == null)
            createDeviceIdentifier(deviceSecret);
        else
            this.deviceIdentifier = deviceIdentifier;
    }

    private String getOsVersion() {
        // The same truncated string is compared with os_ver in updateDeviceIdentifier.
        return GeneralUtils.truncate(Build.VERSION.RELEASE, 60);
    }

    // Unbounded.
    private void createDeviceIdentifier(final String deviceSecret) {
        Logger.log(ANALYTICS_ADVANCED, "Local device identifier not found");
        // Manufacturer and model joined by a space, cut to 60 characters.
        String deviceName = GeneralUtils.truncate(Build.MANUFACTURER + " " + Build.MODEL, 60);

        // The loop ends only once the callback has stored a non-null identifier; each pass first
        // blocks until the network is connected.
        while (getDeviceIdentifier() == null) {
            waitForNetwork();

            Logger.log(ANALYTICS_ADVANCED, "Attempting to create a device identifier on the WS...");
            PostRequestCallBack<DeviceIdentifier> callback = new PostRequestCallBack<DeviceIdentifier>() {
                @Override protected void requestResult(DeviceIdentifier deviceIdentifierResult) {
                    // A null result leaves the field null, so the loop tries again.
                    if (deviceIdentifierResult ==  null) return;
                    // setDeviceIdentifier also persists the JSON, so the next start loads it
                    // instead of creating another.
                    setDeviceIdentifier(deviceIdentifierResult);
                }
            };

            service.apiClient.postDeviceIdentifier(deviceSecret, deviceName, callback);

            // Blocks the analytics thread until the request finishes, so the null check below sees
            // what the callback set.
            callback.waitForRequestCompletion();

            if (getDeviceIdentifier() != null)
                Logger.log(ANALYTICS_ADVANCED, "Device identifier created successfully: " + getDeviceIdentifier().id);
            else {
                Logger.log(ANALYTICS_ADVANCED, "Device identifier could not be created");
                // 30-second pause between failed attempts, on top of any wait for the network.
                GeneralUtils.sleep(30000);
            }


        }
    }

    /**
     * Used only to format log text in hasQuota; the locale is fixed when the class loads, which
     * the lint suppression covers.
     */
    @SuppressLint("ConstantLocale")
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd-hh:mm:ss", Locale.getDefault());

    /**
     * Rolls the daily period over when its stored end time has passed, then decides whether
     * sending may go on. Example: stored end 1000 and now 5000, so the quota is reset to 0 and the
     * end becomes 5000 + 86,400,000. On WiFi the answer is always true; otherwise it is true while
     * quota <= 16000, so a count of exactly 16000 still lets one more batch of up to 500 through.
     */
    private boolean hasQuota() {
        Date now = new Date();
        long quotaPeriodStart = this.quotaPeriodStart.get();
        Date nextQuotaPeriodStart = new Date(quotaPeriodStart);

        // Now before the stored end means the period is still running and the quota carries over.
        if (now.getTime() < quotaPeriodStart)
            Logger.log(ANALYTICS_ADVANCED, "Next quota period is in the future: " + dateFormat.format(nextQuotaPeriodStart));
        else {
            quota.set(0);
            // One day is 86,400,000 ms; the period is anchored at the moment of reset, not at a
            // fixed time of day.
            this.quotaPeriodStart.set(now.getTime() + 24 * 60 * 60 * 1000); // add 1 day
            Logger.log(ANALYTICS_ADVANCED, "Next quota period start was in the past (" + dateFormat.format(nextQuotaPeriodStart) + "). The current quota was reset to 0. Updated next quota period start to " + dateFormat.format(new Date(this.quotaPeriodStart.get())));
        }

        boolean b = true;
        // The WiFi check comes after the rollover, so the period still resets while on WiFi even
        // though the quota is not enforced then.
        if (ViewUtils.hasWifi(appContext))
            Logger.log(ANALYTICS_ADVANCED, "WIFI connected, ignoring quota: " + quota.get() + "/" + 16000);
        else {
            b = quota.get() <= 16000;
            if (!b)
                Logger.log(ANALYTICS_ADVANCED, "Events quota exceeded: " + quota.get() + "/" + 16000 + ", waiting for next quota period");
            else
                Logger.log(ANALYTICS_ADVANCED, "Current events quota: " + quota.get() + "/" + 16000);
        }

        return b;
    }

    /**
     * One pass of the thread's endless loop: wait, make sure of network and identifier, then drain
     * the queue.
     */
    private void waitAndSend() {
        Logger.log(ANALYTICS_ADVANCED, "Waiting " + 30000 + "ms or main activity background");
        synchronized (lock) {
            // Returns after 30,000 ms or earlier when wakeSender notifies; the wait happens while
            // holding lock, the same monitor wakeSender notifies under.
            GeneralUtils.waitQuietly(lock, 30000);
        }

        waitForNetwork();

        // Nothing is sent until the server's identifier reflects the current user, school, OS and
        // accessibility state; a failed update skips this pass and retries after the next wait.
        boolean deviceIdentifierOk = updateDeviceIdentifier();

        if (!deviceIdentifierOk) {
            return;
        }

        // Keeps draining: 1200 queued events with matching params go out as 500, 500 and 200, then
        // an empty read returns 0 and the loop ends. It also ends on an exceeded quota, a network
        // error or a read where no row parses.
        while (true) {
            int eventsSent = sendEvents();
            if (eventsSent == 0)
                break;
        }
    }

    private int sendEvents() {
        if (!hasQuota()) {
            Logger.log(ANALYTICS_ADVANCED, "!!! Exceeded quota !!!");
            return 0;
        }

        Logger.log(ANALYTICS_ADVANCED, "Reading events from DB");
        Cursor cursor = null;
        // Up to 500 of the oldest rows by _id, with only the id and JSON columns.
        cursor = database.getReadableDatabase().query("app_event", new String[] {"_id", "app_event_json"}, null, null, null, null, "_id", "500");
        int count = cursor.getCount();
        if (count == 0) {
            Logger.log(ANALYTICS_ADVANCED, "No events in the DB");
            cursor.close();
            return 0;
        }
        Logger.log(ANALYTICS_ADVANCED, count + " events read from DB, creating batch");

        // We are in business! Let's create an event batch.
        List<AppEvent> eventsList = new ArrayList<>();
        AppEventPostRequestParamSet.AppEventPostBatchedParams batchParams = null;
        Set<Integer> idsToRemove = new TreeSet<>();
        // The batch may use fewer rows than were read: it stops at the first event whose params
        // differ, and that row and later ones stay in the table for the next call.
        batchParams = readBatch(cursor, count, eventsList, idsToRemove);

        cursor.close();
        Logger.log(ANALYTICS_ADVANCED, "Batch of " + idsToRemove.size() + " events created with batch params " + batchParams);


        // Send the batch
        int bytesSent = sendBatch(batchParams, eventsList, idsToRemove);
        // Events sent on WiFi are not counted against the quota.
        if (ViewUtils.hasWifi(appContext)) {
            Logger.log(ANALYTICS_ADVANCED, "WIFI is connected, quota did not change: " + quota.get() + "/" + 16000);
        } else {
            // Adds the count sendBatch returned, 0 on failure; for example 15,800 + 500 = 16,300,
            // which makes the next hasQuota false until the period rolls over.
            quota.set(quota.get() + bytesSent);
            Logger.log(ANALYTICS_ADVANCED, "WIFI is not connected, new quota: " + quota.get() + "/" + 16000);
        }
        // Zero ends the drain loop in waitAndSend.
        return bytesSent;
    }

    // Collects consecutive events sharing the same batch params; null when no valid event was read.
    @Nullable
    private AppEventPostRequestParamSet.AppEventPostBatchedParams readBatch(Cursor cursor, int count, List<AppEvent> batchToSend, Set<Integer> handledEventIds) {
        AppEventPostRequestParamSet.AppEventPostBatchedParams batchParams = null;

        if (count > 0) {
            // Positions on the first row; the do-while then visits each row in _id order.
            cursor.moveToFirst();
            do {
                int appEventId = cursor.getInt(0);
                String appEventJSON = cursor.getString(1);

                AppEvent appEvent = null;
                try {
                    appEvent = new AppEvent(appEventJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handledEventIds.add(appEventId); // malformed: marked as handled so it is deleted with the batch
                    // continue in a do-while jumps to the moveToNext condition, so the cursor
                    // still advances past the bad row.
                    continue;
                }

                // The first valid event fixes the params; later events join only if they match,
                // and the first mismatch ends the batch without being added.
                if (batchParams == null)
                    batchParams = new AppEventPostRequestParamSet.AppEventPostBatchedParams(appEvent);
                else if (!batchParams.matches(appEvent))
                    return batchParams;

                // Only ids of events that joined the batch, plus malformed ones, are collected, so
                // sendBatch deletes exactly these rows.
                handledEventIds.add(appEventId);
                batchToSend.add(appEvent);
            }
            while(cursor.moveToNext());
        }

        return batchParams;
    }

    // Returns the number of sent events: 0 in case of network error.
    private int sendBatch(@Nullable AppEventPostRequestParamSet.AppEventPostBatchedParams batchParams, List<AppEvent> eventsList, Set<Integer> idsToRemove) {
        // Null params mean no row parsed; nothing is sent or deleted.
        if (batchParams == null) return 0;

        DeviceIdentifier deviceIdentifierForRequest = getDeviceIdentifier();
        if (deviceIdentifierForRequest == null) return 0;


        Logger.log(ANALYTICS_ADVANCED, "Sending events batch");
        // One-element array so the anonymous callback can write the code; -1 stays when no
        // response arrived.
        final int[] responseCode = new int[] {-1};
        PostRequestCallBack<PlainTextResource> postBatchCallback = new PostRequestCallBack<PlainTextResource>() {
            @Override
            public void requestResult(PlainTextResource resource, int code, String description) {
                responseCode[0] = code;
            }
        };
        service.apiClient.postAppEventBatch(deviceIdentifierForRequest.id, batchParams, eventsList, postBatchCallback);
        // Blocks until the callback has run, so responseCode is settled before it is read.
        postBatchCallback.waitForRequestCompletion();

        if (responseCode[0] == -1) {
            Logger.log(ANALYTICS_ADVANCED, "Sending events failed due to network error");
            return 0;
        }


        // Any server response removes the sent events from the DB: resending them would fail the same way.
        if (responseCode[0] == 201)
            Logger.log(ANALYTICS_ADVANCED, "Sending events succeeded, deleting those " + idsToRemove.size() + " events from the local DB");
        else
            Logger.log(ANALYTICS_ADVANCED, "Sending events failed with unhandled server error (code " + responseCode[0] + "). Those events are considered as sent because another attempt to send them would fail the same way.");

        // Deletes one row per statement by id, including malformed rows gathered by readBatch;
        // rows outside the set stay queued.
        for (Integer idToRemove : idsToRemove)
            database.getWritableDatabase().delete("app_event", "_id = " + idToRemove, null);


        // Counts parsed events sent, not rows deleted; 500 rows with 3 malformed give 497.
        return eventsList.size();
    }

    /**
     * Compares the cached identifier with current session and device state and PUTs only the
     * fields that changed. Returns true when nothing changed or the PUT returned an identifier,
     * false when there is no identifier yet or the PUT failed.
     */
    private boolean updateDeviceIdentifier() {
        DeviceIdentifier deviceIdentifier = getDeviceIdentifier();
        if (deviceIdentifier == null) return false;

        Integer userId = null;
        // userId stays null when nobody is signed in, which moves the choice to the persona or
        // group branches.
        User user = service.getSessionManager().getCurrentUser();
        if (user != null)
            userId = user.id;

        Integer schoolPersonaId = service.getSettingsManager().getSelectedSchoolPersonaId();
        Integer schoolGroupId = service.getSchoolId();

        String osVer = getOsVersion();
        boolean notificationsAreEnabled = NotificationManagerCompat.from(appContext).areNotificationsEnabled();
        AccessibilityHelper.refreshAccessibilityState(appContext);
        double baseSystemFontSize = AccessibilityHelper.getFontScale(appContext);
        boolean screenReadersEnabled = AccessibilityHelper.isAccessibilityEnabled();

        DeviceIdentifierPutRequestParamSet deviceIDPutParams = new DeviceIdentifierPutRequestParamSet(deviceIdentifier.id);

        // Only the most specific of user, school persona and school group is sent.
        if (userId != null) {
            // Example: signed-in user 42 with stored user_id 7 sends user_id 42. If user_id is
            // already 42 but the stored persona differs from the selected one, user_id is sent
            // again, which the log text calls updating the persona through user_id.
            if (deviceIdentifier.user_id != userId) {
                Logger.log(ANALYTICS_ADVANCED, "Device identifier object needs to be updated with new value for 'user_id': " + userId);
                deviceIDPutParams.user_id.setValue(userId);
            } else if (schoolPersonaId != null && deviceIdentifier.school_persona_id != schoolPersonaId) {
                Logger.log(ANALYTICS_ADVANCED, "Device identifier object needs to be updated with new value for 'school_persona_id': " + schoolPersonaId + " by updating 'user_id': " + userId);
                deviceIDPutParams.user_id.setValue(userId);
            }
        } else if (schoolPersonaId != null) {
            if (deviceIdentifier.school_persona_id != schoolPersonaId) {
                Logger.log(ANALYTICS_ADVANCED, "Device identifier object needs to be updated with new value for 'school_persona_id': " + schoolPersonaId);
                deviceIDPutParams.school_persona_id.setValue(schoolPersonaId);
            } else if (deviceIdentifier.user_id > 0) {
                Logger.log(ANALYTICS_ADVANCED, "Device identifier object needs to be updated with new value for 'user_id': " + 0 + " by updating 'school_persona_id': " + schoolPersonaId);
                deviceIDPutParams.school_persona_id.setValue(schoolPersonaId);
            }
        } else if (schoolGroupId != null) {
            if (deviceIdentifier.school_group_id != schoolGroupId) {
                Logger.log(ANALYTICS_ADVANCED, "Device identifier object needs to be updated with new value for 'school_group_id': " + schoolGroupId);
                deviceIDPutParams.school_group_id.setValue(schoolGroupId);
            } else if (deviceIdentifier.school_persona_id > 0) {
                Logger.log(ANALYTICS_ADVANCED, "Device identifier object needs to be updated with new value for 'school_persona_id': " + 0 + " by updating 'school_group_id': " + schoolGroupId);
                deviceIDPutParams.school_group_id.setValue(schoolGroupId);
            } else if (deviceIdentifier.user_id > 0) {
                Logger.log(ANALYTICS_ADVANCED, "Device identifier object needs to be updated with new value for 'user_id': " + 0 + " by updating 'school_group_id': " + schoolGroupId);
                deviceIDPutParams.school_group_id.setValue(schoolGroupId);
            }
        }


        // A null stored os_ver counts as a change, so it gets filled in.
        if (!GeneralUtils.equalsNullSafe(deviceIdentifier.os_ver, osVer)) {
            Logger.log(ANALYTICS_ADVANCED, "Device identifier object needs to be updated with new value for 'os_ver': " + osVer);
            deviceIDPutParams.os_ver.setValue(osVer);
        }

        if (deviceIdentifier.push_enabled != notificationsAreEnabled) {
            Logger.log(ANALYTICS_ADVANCED, "Device identifier object needs to be updated with new value for 'push_enabled': " + notificationsAreEnabled);
            deviceIDPutParams.push_enabled.setValue(notificationsAreEnabled);
        }

        // Exact double comparison, so any change in font scale triggers an update.
        if (deviceIdentifier.base_system_font_size != baseSystemFontSize) {
            Logger.log(ANALYTICS_ADVANCED, "Device identifier object needs to be updated with new value for 'base_system_font_size': " + baseSystemFontSize);
            deviceIDPutParams.base_system_font_size.setValue(baseSystemFontSize);
        }

        if (deviceIdentifier.screen_reader_enabled != screenReadersEnabled) {
            Logger.log(ANALYTICS_ADVANCED, "Device identifier object needs to be updated with new value for 'screen_reader_enabled': " + screenReadersEnabled);
            deviceIDPutParams.screen_reader_enabled.setValue(screenReadersEnabled);
        }


        // Every param left unset means the server copy is current; no request is made and the pass
        // goes on to sending.
        if (deviceIDPutParams.user_id.getValue() == null && deviceIDPutParams.school_persona_id.getValue() == null && deviceIDPutParams.school_group_id.getValue() == null &&
                deviceIDPutParams.os_ver.getValue() == null && deviceIDPutParams.push_enabled.getValue() == null && deviceIDPutParams.base_system_font_size.getValue() == null &&
                deviceIDPutParams.screen_reader_enabled.getValue() == null) {
            return true;
        }

        // One-element array so the callback can hand back the server's identifier; it stays null
        // when the PUT failed.
        final DeviceIdentifier[] result = {null};
        PutRequestCallBack<DeviceIdentifier> deviceIDPutCallback = new PutRequestCallBack<DeviceIdentifier>() {
            @Override protected void requestResult(@Nullable DeviceIdentifier result1) {
                result[0] = result1;
            }
        };

        service.apiClient.putDeviceIdentifier(deviceIDPutParams, deviceIDPutCallback);
        deviceIDPutCallback.waitForRequestCompletion();

        // The local now holds the server's answer; setDeviceIdentifier replaces both the cached
        // and the persisted copy with it.
        deviceIdentifier = result[0];

        if (deviceIdentifier == null) {
            Logger.log(ANALYTICS_ADVANCED, "Failed to update device_identifier");
            return false;
        }
        else
            setDeviceIdentifier(deviceIdentifier);

        // Logs each field that was sent, using the value the server returned rather than the one
        // requested.
        if (deviceIDPutParams.user_id.getValue() != null)
            Logger.log(ANALYTICS_ADVANCED, "Successfully updated device_identifier.user_id to " + deviceIdentifier.user_id);
        if (deviceIDPutParams.school_persona_id.getValue() != null)
            Logger.log(ANALYTICS_ADVANCED, "Successfully updated device_identifier.school_persona_id to " + deviceIdentifier.school_persona_id);
        if (deviceIDPutParams.school_group_id.getValue() != null)
            Logger.log(ANALYTICS_ADVANCED, "Successfully updated device_identifier.school_group_id to " + deviceIdentifier.school_group_id);
        if (deviceIDPutParams.os_ver.getValue() != null)
            Logger.log(ANALYTICS_ADVANCED, "Successfully updated device_identifier.os_ver to " + deviceIdentifier.os_ver);
        if (deviceIDPutParams.push_enabled.getValue() != null)
            Logger.log(ANALYTICS_ADVANCED, "Successfully updated device_identifier.push_enabled to " + deviceIdentifier.push_enabled);
        if (deviceIDPutParams.base_system_font_size.getValue() != null)
            Logger.log(ANALYTICS_ADVANCED, "Successfully updated device_identifier.base_system_font_size to " + deviceIdentifier.base_system_font_size);
        if (deviceIDPutParams.screen_reader_enabled.getValue() != null)
            Logger.log(ANALYTICS_ADVANCED, "Successfully updated device_identifier.screen_reader_enabled to " + deviceIdentifier.screen_reader_enabled);

        return true;
    }

    /**
     * Cuts short the current 30-second wait in waitAndSend; if the thread is not waiting at that
     * moment the notification is lost and its next wait runs the full time.
     */
    private void wakeSender() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Writes one event as a JSON row into "app_event" on the calling thread; enqueueEvent hands
     * the same work to service.executor.
     */
    public void storeEvent(AnalyticsEvent event) {
        // Whole seconds since the epoch, for example 12,345 ms becomes 12.
        long dateInSeconds = System.currentTimeMillis() / 1000;
        // A missing toContext falls back to fromContext, so both ids can be the same.
        AnalyticsPageContext toContext = event.toContext == null ? event.fromContext : event.toContext;

        ContentValues contentValues = new ContentValues();
        Client clientFromSession = service.getModel().getSchoolInfo().getClient();
        School schoolFromSession = service.getModel().getSchoolInfo().getSchool();
        User userFromSession = service.getSessionManager().getCurrentUser();

        // The client id falls back to the white-label config when the session has no client; the
        // school id stays null without a school, the user id is 0 without a user, and a null
        // extraInt becomes 0.
        Integer clientId = clientFromSession == null ? WhiteLabelConfig.getClientId(appContext) : Integer.valueOf(clientFromSession.id);
        Integer schoolId = schoolFromSession == null ? null : schoolFromSession.id;
        int userId = userFromSession == null ? 0 : userFromSession.id;

        AppEvent appEvent = new AppEvent(clientId, schoolId, userId, dateInSeconds, event.fromContext.getId(), event.action.getId(), toContext.getId(), event.extraInt == null ? 0 : event.extraInt);
        contentValues.put("app_event_json", appEvent.toJSONString());
        // The row's _id sets the send order, since sendEvents reads by _id.
        database.getWritableDatabase().insert("app_event", null, contentValues);

        Logger.log(ANALYTICS, "From: " + event.fromContext + " To: " + toContext + " Action: " + event.action + " ExtraInt: " + event.extraInt);

        // Going to background wakes the sender so queued events can go out without waiting the
        // full 30 seconds.
        if (AnalyticsEvent2.INACTIVE_TO_BACKGROUND.equals(event.action))
            wakeSender();
    }

    public void enqueueEvent(final AnalyticsEvent event) {
        // The insert runs on service.executor instead of the caller's thread.
        service.executor.execute(new Runnable() {
            @Override
            public void run() {
                storeEvent(event);
            }
        });
    }

    @Nullable public DeviceIdentifier getDeviceIdentifier() { return deviceIdentifier; }

    /**
     * Caches and persists together; the analytics thread calls this after a successful create or
     * PUT.
     */
    private void setDeviceIdentifier(@Nullable DeviceIdentifier deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
        saveDeviceIdentifier(deviceIdentifier);
    }

    // Persists the device identifier as JSON in the preferences; an empty string when there is none.
    private void saveDeviceIdentifier(@Nullable DeviceIdentifier deviceIdentifier) {
        if (deviceIdentifier == null)
            ViewUtils.putPrefString(appContext, "AnalyticsInfo", "remoteDeviceIdentifierJSON", "");
        else
            ViewUtils.putPrefString(appContext, "AnalyticsInfo", "remoteDeviceIdentifierJSON", deviceIdentifier.toJSONString());
    }

    /**
     * Polls every 10 seconds with no upper bound.
     */
    private void waitForNetwork() {
        while(!ViewUtils.isNetworkConnected(appContext)) {
            //wait 10 seconds
            GeneralUtils.sleep(10000);
        }
    }

    /**
     * Writes 0 to terminationStatus, which reportStartup reads on the next start.
     */
    public void markRunning() {
        ViewUtils.putPrefInt(appContext, "AnalyticsInfo", "terminationStatus", 0);
    }

    /**
     * Reads the previous terminationStatus, which is 2 when none is stored, 1 when the last start
     * was not followed by markRunning and 0 when markRunning ran, then writes 1 and sends the old
     * value as the extraInt of an ACTIVE_FROM_BACKGROUND event.
     */
    void reportStartup() {
        int status = ViewUtils.getPrefInt(appContext, "AnalyticsInfo", "terminationStatus", 2);
        ViewUtils.putPrefInt(appContext, "AnalyticsInfo", "terminationStatus", 1);

        MainActivity mainActivity = service.getMainActivity();
        AppController controller = mainActivity == null ? null : mainActivity.getController();
        // Passed as the third constructor argument: BACKGROUND when there is no main activity or
        // controller, otherwise the controller's default context.
        AnalyticsPageContext actualFromContext = controller == null ? AnalyticsContext.BACKGROUND : controller.getDefaultAnalyticsContext();

        enqueueEvent(new AnalyticsEvent(AnalyticsContext.BACKGROUND, AnalyticsEvent2.ACTIVE_FROM_BACKGROUND, actualFromContext, status));
    }
}
