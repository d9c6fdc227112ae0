package com.jalladex.controller.service;

import static com.jalladex.logs.RELogsManager.logPrintln;
import static com.jalladex.utils.Utils.isObjectsEqual;
import static com.jalladex.utils.Utils.stringToMaxLengthString;
import static com.jalladex.utils.Utils.waitOnObject;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.pref.IntegerPrefFileProperty;
import com.jalladex.androidutils.pref.LongPrefFileProperty;
import com.jalladex.controller.REController;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.analytics.AnalyticsDBHelper;
import com.jalladex.controller.service.analytics.AnalyticsEvent;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.logs.RELogsManager.LogCategory;
import com.jalladex.studentlifemobileapi.resource.AppEvent;
import com.jalladex.studentlifemobileapi.resource.DeviceIdentifier;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.Utils;
import com.jalladex.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.jalladex.utils.queue.RunnableQueue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Manages how {@link AnalyticsEvent} are recorded locally to a SQLITE DB and posted to the web service.
 * <br>
 * This class also keeps track of the device id and of the school id / school persona id selected by the user or not.
 * <br>
 * Each new events are recorded locally as they occur.<p>
 * To avoid being too slow, posting to the web service is deferred and done in a batch by a thread running
 * in background (which consequently minimizes battery and network usage).
 */
public class AnalyticsManager extends AbstractREServiceManager {

	private static final String DB_DIR_NAME = "analytics";
	private static final String DB_FILE_NAME = "analytics.db";
	
	private static final String PREF_FILE_NAME = "AnalyticsInfo";
	private static final String KEY_DEVICE_IDENTIFIER_ID = "DeviceIdentifierId";
	private static final String KEY_LAST_SENT_OS_VER = "lastSentOSVer";
	private static final String KEY_CURRENT_SCHOOL_ID = "currentSchoolId";
	private static final String KEY_CURRENT_SCHOOL_PERSONA_ID = "currentSchoolPersonaId";
	private static final String KEY_NEXT_QUOTA_PERIOD_START_EPOCH_MILLIS = "nextQuotaPeriodStartEpochMillis";
	private static final String KEY_CURRENT_QUOTA = "currentQuota";
	private static final String KEY_TERMINATION_STATUS = "terminationStatus";
	
	private static final int MAX_EVENTS_QUOTA = 16000;
	
	private static final long QUOTA_PERIOD_DURATION_MILLIS = 86400000L;
	private static final long WRITE_LOG_TO_WS_INTERVAL_MILLIS = 30000L;
	
	private static final long NETWORK_DOWN_RETRY_COOLDOWN = 10000L;
	private static final long OBTAIN_IDENTIFIER_FROM_WS_RETRY_COOLDOWN_MILLIS = 30000L;
	
	private final Object loopRunWaitObject = new Object(); // used to wait / interrupt the main loop in the analytics thread
	
	private AnalyticsDBHelper analyticsDB;

	private int deviceIdentifierId;
	@Nullable // can be null if the school of id -1 is selected
	private Integer currentSchoolId = null;
	private int currentSchoolPersonaId = 0;
	
	private IntegerPrefFileProperty currentQuota;
	private LongPrefFileProperty nextPeriodStartMillis;
	
	private static final int APP_EVENT_BATCH_SIZE_LIMIT = 500;
	@SuppressLint("ConstantLocale")
	private static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd-hh:mm:ss", Locale.getDefault());
	
	private final String dbDirPath;
	
	AnalyticsManager(@NonNull REService service) {
		super(service);
		this.dbDirPath = service.getFilesDir().getAbsolutePath() + File.separator + DB_DIR_NAME;
	}

	@Override
	void onCreate() {
		this.analyticsDB = new AnalyticsDBHelper(service, dbDirPath + File.separator + DB_FILE_NAME);
		this.nextPeriodStartMillis = new LongPrefFileProperty(service, PREF_FILE_NAME, KEY_NEXT_QUOTA_PERIOD_START_EPOCH_MILLIS, 0l);
		this.currentQuota = new IntegerPrefFileProperty(service, PREF_FILE_NAME, KEY_CURRENT_QUOTA, 0);
		
		new RunnableQueue("REService - Analytics").postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					// This blocks until a device identifier exists. No events are sent before
					// then, because every batch post needs deviceIdentifierId.
					obtainIdentifierId();
					
					// Never returns under normal operation. Only an uncaught Throwable ends the
					// loop, after which the analytics thread stops sending events.
					while (true) {
						loopRun();
					}
					
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
	}
	
	/** Check whether the manager has reach its quota of {@link AppEvent} events sent to the WS.
	 * <br><b>This must be called on the analytics queue</b>
	 * @return false if quota exceeded
	 */
	private boolean checkForQuota() {
		long now = System.currentTimeMillis();
		long previousPeriodStartMillis = nextPeriodStartMillis.getValue();
		// nextPeriodStartMillis starts at 0, so the first call always starts a period. A period
		// runs 24 hours from the first check after the previous one ended, not from a fixed time
		// of day.
		if (now >= previousPeriodStartMillis) {
			currentQuota.setValue(0);
			nextPeriodStartMillis.setValue(now + QUOTA_PERIOD_DURATION_MILLIS);
			logPrintln(LogCategory.ANALYTICS_ADVANCED, "Next quota period start was in the past (" + LOG_DATE_FORMAT.format(new Date(previousPeriodStartMillis)) + "). The current quota was reset to 0." +
					" Updated next quota period start to " + LOG_DATE_FORMAT.format(new Date(nextPeriodStartMillis.getValue())));
		} else {
			logPrintln(LogCategory.ANALYTICS_ADVANCED, "Next quota period is in the future: " + LOG_DATE_FORMAT.format(new Date(previousPeriodStartMillis)));
		}
		
		// The quota is only enforced on non-wifi connections. On wifi, events are sent regardless
		// of the count, and performEventsSend leaves the count unchanged.
		if (AndroidUtils.isWifiConnectionConnected(service)) {
			logPrintln(LogCategory.ANALYTICS_ADVANCED, "WIFI connected, ignoring quota: " + currentQuota.getValue() + "/" + MAX_EVENTS_QUOTA);
			return true;
		} else {
			// Uses <= so sending is still allowed at exactly the limit. A batch of up to 500
			// events can then push the count past 16000 before sending stops.
			boolean success = currentQuota.getValue() <= MAX_EVENTS_QUOTA;
			
			if (!success) {
				logPrintln(LogCategory.ANALYTICS_ADVANCED, "Events quota exceeded: " + currentQuota.getValue() + "/" + MAX_EVENTS_QUOTA + ", waiting for next quota period");
			} else {
				logPrintln(LogCategory.ANALYTICS_ADVANCED, "Current events quota: " + currentQuota.getValue() + "/" + MAX_EVENTS_QUOTA);
			}
			
			return success;
		}
	}
	
	/** Main loop of the manager, run in the analytics queue thread */
	private void loopRun() {
		logPrintln(LogCategory.ANALYTICS_ADVANCED, "Waiting " + WRITE_LOG_TO_WS_INTERVAL_MILLIS + "ms or main activity background");
		
		synchronized (loopRunWaitObject) {
			// The wait ends early when triggerEventsSend notifies this object, which happens after
			// an INACTIVE_TO_BACKGROUND event is recorded.
			waitOnObject(loopRunWaitObject, WRITE_LOG_TO_WS_INTERVAL_MILLIS); // Wait that length of time, or the main activity goes in background, before sending the events
		}
		
		waitNetworkAvailable();
		
		// Send the school / school persona info if it has been changed by the user
		boolean success = performUpdateSchoolPersona();
		// If the school persona update fails, no events are sent in this iteration and the next
		// attempt happens after the next wait.
		if (!success) {
			return;
		}
		
		// Send app events to the web service
		while (performEventsSend() > 0) {
		}
	}
	
	/** Fetch the current device id value from the preference file. If it does not exists, it is created on the WS. The current 
	 * school persona information from the preference file is also kept in memory.
	 * <br><br><b>This must be called on the analytics queue</b>.
	 */
	private void obtainIdentifierId() {
		logPrintln(LogCategory.ANALYTICS_ADVANCED, "Reading device identifier id from local file...");
		
		deviceIdentifierId = AndroidUtils.getSharedPreferenceInteger(service, PREF_FILE_NAME, KEY_DEVICE_IDENTIFIER_ID, 0);
		
		currentSchoolId = AndroidUtils.getSharedPreferenceInteger(service, PREF_FILE_NAME, KEY_CURRENT_SCHOOL_ID, -1);
		// -1 is the stored marker for "no school" and becomes null in memory.
		// performUpdateSchoolPersona compares the session school against this field.
		if (currentSchoolId == -1) {
			currentSchoolId = null;
		}
		currentSchoolPersonaId = AndroidUtils.getSharedPreferenceInteger(service, PREF_FILE_NAME, KEY_CURRENT_SCHOOL_PERSONA_ID, 0);
		
		String osVer = stringToMaxLengthString(Build.VERSION.RELEASE, 60);
		// 0 means no identifier has been stored yet, which is also the state left by
		// clearLocalDeviceIdentifier.
		if (deviceIdentifierId == 0) {
			obtainIdentifierIdCreate(osVer);
		} else {
			obtainIdentifierIdUpdate(osVer);
		}
	}
	
	/** Creates a device id on the WS, retrying until it succeeds. <br><br><b>This must be called on the analytics queue</b>. */
	private void obtainIdentifierIdCreate(String osVer) {
		logPrintln(LogCategory.ANALYTICS_ADVANCED, "Device identifier id not found");
		String manufacturerOSModel = stringToMaxLengthString(Build.MANUFACTURER + " " + Build.MODEL, 60);
		
		// Retries forever, waiting for the network before each attempt and sleeping for the
		// cooldown after each failure.
		while (deviceIdentifierId == 0) {
			waitNetworkAvailable();
			
			logPrintln(LogCategory.ANALYTICS_ADVANCED, "Attempting to create a device identifier on the WS...");
			PostRequestCallBack<DeviceIdentifier> callback = new PostRequestCallBack<DeviceIdentifier>() {
				@Override
				protected void requestResult(DeviceIdentifier deviceIdentifier) {
					if (deviceIdentifier != null) {
						deviceIdentifierId = deviceIdentifier.id;
					}
				}
			};
			service.wsAPIBridge.postDeviceIdentifier(osVer, manufacturerOSModel, callback);
			callback.waitForRequestCompletion();
			
			if (deviceIdentifierId == 0) {
				logPrintln(LogCategory.ANALYTICS_ADVANCED, "Device identifier could not be created");
				Utils.sleep(OBTAIN_IDENTIFIER_FROM_WS_RETRY_COOLDOWN_MILLIS);
			} else {
				// The OS version is saved together with the new id so that
				// obtainIdentifierIdUpdate does not resend the same version on the next start.
				AndroidUtils.writeIntegerSharedPreference(service, PREF_FILE_NAME, KEY_DEVICE_IDENTIFIER_ID, deviceIdentifierId);
				AndroidUtils.writeStringSharedPreference(service, PREF_FILE_NAME, KEY_LAST_SENT_OS_VER, osVer);
				logPrintln(LogCategory.ANALYTICS_ADVANCED, "Device identifier created successfully: " + deviceIdentifierId);
				break;
			}
		}
	}
	
	/** If the OS version is different from the version that was previously associated to the device id on the web service, update that part of the device id information. This will send the
	 * update attempt to the web service again and again until it succeeds. <br><br><b>This must be called on the analytics queue</b>. */
	private void obtainIdentifierIdUpdate(String osVer) {
		logPrintln(LogCategory.ANALYTICS_ADVANCED, "Device identifier id found: " + deviceIdentifierId);
		
		String savedOSVer = AndroidUtils.getSharedPreferenceString(service, PREF_FILE_NAME, KEY_LAST_SENT_OS_VER, "");
		// The saved value defaults to "", which differs from any non-empty release string, so an
		// update is sent in that case.
		if (osVer.equals(savedOSVer)) {
			return;
		}
		
		logPrintln(LogCategory.ANALYTICS_ADVANCED, "The current device identifier needs to be updated, because the OS_VER string changed" +
				" from \"" + savedOSVer + "\" to \"" + osVer + "\"");
		
		// A one-element array lets the anonymous callback set the flag, since a local boolean
		// captured by the callback would have to be final.
		final boolean[] requestSuccessfull = new boolean[]{false};
		do {
			logPrintln(LogCategory.ANALYTICS_ADVANCED, "Starting request to update OS_VER for device identifier " + deviceIdentifierId + "...");
			PutRequestCallBack<DeviceIdentifier> callback = new PutRequestCallBack<DeviceIdentifier>() {
				@Override
				public void requestResult(DeviceIdentifier result, int httpStatusCode, String errorDescription) {
					requestSuccessfull[0] = (httpStatusCode == 200);
				}
			};
			
			service.wsAPIBridge.putDeviceIdentifier(deviceIdentifierId, osVer, null, null, callback);
			callback.waitForRequestCompletion();
			
			if (requestSuccessfull[0]) {
				logPrintln(LogCategory.ANALYTICS_ADVANCED, "Request successful");
				AndroidUtils.writeStringSharedPreference(service, PREF_FILE_NAME, KEY_LAST_SENT_OS_VER, osVer);
			} else {
				logPrintln(LogCategory.ANALYTICS_ADVANCED, "Request failed");
				Utils.sleep(OBTAIN_IDENTIFIER_FROM_WS_RETRY_COOLDOWN_MILLIS); // sleep before trying again the put operation
			}
		} while (!requestSuccessfull[0]);
	}
	
	/** Fetch {@link AppEvent} from the local DB to send them to the WS in a batch. After the batch is sent, unless a network error occurred, the events that were in it
	 * are deleted from the local DB.<br>
	 * The current quota is also updated, but only if the wifi is not connected.
	 * <br><br><b>This must be called on the analytics queue.</b>
	 * @return number of events sent
	 */
	private int performEventsSend() {
		if (!checkForQuota()) {
			logPrintln(LogCategory.ANALYTICS_ADVANCED, "!!! Exceeded quota !!!");
			return 0;
		}
		
		logPrintln(LogCategory.ANALYTICS_ADVANCED, "Reading events from DB");
		
		// Fetches an app event log from the app event table and greedily wrap up as much as possible into one batch
		Cursor cursor = analyticsDB.getReadableDatabase().query("app_event",
				new String[]{"_id", "user_id", "current_context_id", "action_id", "next_context_id", "time", "has_extra_int", "extra_int"},
				null, null, null, null, "_id", Integer.toString(APP_EVENT_BATCH_SIZE_LIMIT) // order by _id (primary key)
				);
		
		int nbEvents = cursor.getCount();
		
		if (nbEvents == 0) {
			logPrintln(LogCategory.ANALYTICS_ADVANCED, "No events in the DB");
			cursor.close();
			return 0;
		} else {
			logPrintln(LogCategory.ANALYTICS_ADVANCED, nbEvents + " events read from DB, creating batch");
		}
		
		List<AppEvent> events = new ArrayList<>();
		Set<Integer> eventIds = new TreeSet<>();
		
		int userId = readUserEventsFromDBCursor(cursor, nbEvents, events, eventIds);
		
		cursor.close();

		logPrintln(LogCategory.ANALYTICS_ADVANCED, "Batch of " + eventIds.size() + " events created with user id " + userId);
		
		int nbEventsSent = sendAppEventsToWS(events, eventIds, userId);
		
		// Increase the quota by the number of events successfully sent only if the wifi is not connected (do not affect
		// the current quota when the wifi is connected, i.e. keep it the same)
		if (AndroidUtils.isWifiConnectionConnected(service)) {
			logPrintln(LogCategory.ANALYTICS_ADVANCED, "WIFI is connected, quota did not change: " + currentQuota.getValue() + "/" + MAX_EVENTS_QUOTA);
		} else {
			currentQuota.setValue(currentQuota.getValue() + nbEventsSent);
			logPrintln(LogCategory.ANALYTICS_ADVANCED, "WIFI is not connected, new quota: " + currentQuota.getValue() + "/" + MAX_EVENTS_QUOTA);
		}

		return nbEventsSent;
	}
	
	/** Verify whether the user has selected a new school persona. If it is the case, update the device identifier on the WS to set
	 * this school persona identifier. This attempt is performed on (will block) the current Thread.
	 * @return <code>true</code> if nothing needed to be updated or the update succeeded; <code>false</code> otherwise.
	 */
	private boolean performUpdateSchoolPersona() {
		Integer sessionSchoolId = service.sessionManager.getUsedSchoolId();
		// No session school is mapped to -1. When it is compared with the stored field, null and
		// -1 are not treated as equal.
		int newSchoolId = (sessionSchoolId == null ? -1 : sessionSchoolId);
		
		Integer selectedSchoolPersonaId = service.settingsManager.getSelectedSchoolPersonaId();
		// The persona is forced to 0 when no school is in use, so a persona is never sent without
		// a school.
		int newSelectedSchoolPersonaId = ((selectedSchoolPersonaId == null || sessionSchoolId == null) ? 0 : selectedSchoolPersonaId);
		
		if (
				currentSchoolPersonaId == newSelectedSchoolPersonaId
				&&
				isObjectsEqual(currentSchoolId, newSchoolId)
				) {
			// Nothing to do, the old school id and school persona id are the same than what the user selected
			return true;
		}
		
		logPrintln(LogCategory.ANALYTICS_ADVANCED, "Device identifier object needs to be updated with new school_persona_id: " + newSelectedSchoolPersonaId);
		
		final DeviceIdentifier[] newDeviceIdentifier = new DeviceIdentifier[]{null};
		
		PutRequestCallBack<DeviceIdentifier> putCallBack = new PutRequestCallBack<DeviceIdentifier>() {
			@Override
			protected void requestResult(@Nullable DeviceIdentifier deviceIdentifierResult) {
				newDeviceIdentifier[0] = deviceIdentifierResult;
			}
		};
		// The web service receives 0 for "no school". The local copy keeps -1, the value that
		// obtainIdentifierId maps back to null.
		service.wsAPIBridge.putDeviceIdentifier(deviceIdentifierId, null, (newSchoolId == -1 ? 0 : newSchoolId), newSelectedSchoolPersonaId, putCallBack);
		putCallBack.waitForRequestCompletion();
		
		if (newDeviceIdentifier[0] == null) {
			logPrintln(LogCategory.ANALYTICS_ADVANCED, "Failed to update school_persona_id");
			return false;
		}
		
		// -1 is stored here as an Integer instead of null. This makes isObjectsEqual match
		// newSchoolId on later loops, so the update is not repeated.
		currentSchoolId = newSchoolId;
		AndroidUtils.writeIntegerSharedPreference(service, PREF_FILE_NAME, KEY_CURRENT_SCHOOL_ID, currentSchoolId); // We save it locally to still have it in case of a crash / restart
		// The persona id is taken from the server's response, not from the requested value.
		currentSchoolPersonaId = newDeviceIdentifier[0].school_persona_id;
		AndroidUtils.writeIntegerSharedPreference(service, PREF_FILE_NAME, KEY_CURRENT_SCHOOL_PERSONA_ID, currentSchoolPersonaId); // We save it locally to still have it in case of a crash / restart

		logPrintln(LogCategory.ANALYTICS_ADVANCED, "Successfully updated school_id / school_persona_id to " + currentSchoolId + " / " + currentSchoolPersonaId);
		
		return true;
	}
	
	/** Read an {@link AppEvent} from a {@link Cursor}, advancing the cursor one row after another.<br>
	 * All recently read {@link AppEvent} must come from the same user id. If one row from the cursor comes with another user id, the process is interrupted. */
	private int readUserEventsFromDBCursor(Cursor cursor, int cursorNbRows, List<AppEvent> events, Set<Integer> eventIds) {
		// The value is -1 only before the first row is read. A stored user_id of -1 would not stop
		// the batch at a user change.
		int recentlyReadUserId = -1;
		
		if (cursorNbRows > 0) {
			cursor.moveToFirst();
			do {
				int eventId = cursor.getInt(0);
				int userId = cursor.getInt(1);
				
				// Rows come ordered by _id, so the batch is the longest leading run with the user
				// id of the first row. For example, user ids 5,5,7,5 give a batch of two events.
				// The remaining rows go out in later calls, each as its own batch.
				if (userId != recentlyReadUserId && recentlyReadUserId != -1) { // we stop at the first different user id
					break;
				}
				recentlyReadUserId = userId;
				
				int appContextId = cursor.getInt(2);
				int appActionId = cursor.getInt(3);
				int nextAppContextId = cursor.getInt(4);
				long time = cursor.getLong(5);
				boolean hasExtraInt = (cursor.getInt(6) == 1);
				int extraInt = cursor.getInt(7);
				
				eventIds.add(eventId); // store the event ids to be able to delete the event later in the DB
				// A null extra is passed when has_extra_int is 0, because extra_int is not written
				// for those rows.
				AppEvent appEvent = new AppEvent(appContextId, appActionId, nextAppContextId, time, (hasExtraInt ? extraInt : null));
				events.add(appEvent);
				
			} while (cursor.moveToNext());
		}
		
		// Returns -1 when there are no rows. performEventsSend never calls this with zero rows,
		// because it returns early on an empty cursor.
		return recentlyReadUserId;
	}
	
	/** Add a new {@link AnalyticsEvent} to the manager.<br>
	 * @param analyticsEvent - the {@link AnalyticsEvent} object to record as a new {@link AppEvent} in the local SQLITE db
	 * @see #recordNewAppEventRun(AnalyticsEvent) */
	public void recordNewAppEvent(final AnalyticsEvent analyticsEvent) {
		service.serviceQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				recordNewAppEventRun(analyticsEvent);
			}
		});
	}
	
	/** Handle the creation of a new {@link AnalyticsEvent}.<br>
	 * This method is run on the {@link #service} queue. */
	private void recordNewAppEventRun(AnalyticsEvent analyticsEvent) {
		// Events are stored with second precision, for example 1700000000123 ms becomes
		// 1700000000.
		long secondsSinceEpoch = System.currentTimeMillis() / 1000L;
		
		// With no next context, the event is recorded as staying on its current context.
		IAnalyticsAppScreen _nextContext = (analyticsEvent.nextContext == null ? analyticsEvent.currentContext : analyticsEvent.nextContext);
		
		ContentValues values = new ContentValues();
		values.put("user_id", service.getSessionManager().getUserId());
		
		values.put("current_context_id", analyticsEvent.currentContext.getId());
		values.put("action_id", analyticsEvent.action.getId());
		values.put("next_context_id", _nextContext.getId());
		values.put("time", secondsSinceEpoch);
		
		if (analyticsEvent.extraInt == null) {
			values.put("has_extra_int", 0);
		} else {
			values.put("has_extra_int", 1);
			values.put("extra_int", analyticsEvent.extraInt);
		}
		
		// This runs on the service queue, not the analytics thread, so the DB helper is used from
		// both threads.
		analyticsDB.getWritableDatabase().insert("app_event", null, values);
		logPrintln(LogCategory.ANALYTICS, "From: " + analyticsEvent.currentContext + " To: " + _nextContext + " Action: " + analyticsEvent.action + " ExtraInt: " + analyticsEvent.extraInt);
		
		if (AppAction.INACTIVE_TO_BACKGROUND.equals(analyticsEvent.action)) {
			triggerEventsSend(); // Force the analytics thread to do a update
		}
	}
	
	/** Send a batch of {@link AppEvent} to the WS and delete the {@link AppEvent} events sent in the DB.
	 * @param events - A {@link List} of {@link AppEvent}. The server will consider that all those {@link AppEvent} were performed by the user of id userId.
	 * @param eventIds - A {@link Set} of event ids, which are the id of all the {@link AppEvent} rows to delete in the DB if the WS answered
	 * @param userId - The id of the user that performed all those events. On a network error, all the events are kept in the DB for later.
	 * @return the number of events considered as sent, or 0 on a network error
	 */
	private int sendAppEventsToWS(List<AppEvent> events, Set<Integer> eventIds, int userId) {
		logPrintln(LogCategory.ANALYTICS_ADVANCED, "Sending events batch");
				
		final int[] httpErrorCode = new int[]{-1}; // stays -1 when no response was received (network error)
		
		PostRequestCallBack<PlainTextResource> callback = new PostRequestCallBack<PlainTextResource>() {
			@Override
			public void requestResult(PlainTextResource result, int httpStatusCode, String errorDescription) {
				httpErrorCode[0] = httpStatusCode;
			}
		};
		service.getWsAPIBridge().postAppEventBatch(deviceIdentifierId, userId, events, callback);
		callback.waitForRequestCompletion();
		
		int nbEventsSent = 0;
		// -1 is the initial value, so it means the callback never received a status code. These
		// events stay in the DB and are picked up again on a later loop.
		if (httpErrorCode[0] == -1) {
			logPrintln(LogCategory.ANALYTICS_ADVANCED, "Sending events failed due to network error");
			
		} else if (httpErrorCode[0] == 201) {
			logPrintln(LogCategory.ANALYTICS_ADVANCED, "Sending events succeeded, deleting those " + eventIds.size() + " events from the local DB");
			// Deletes by the ids read into this batch rather than by the first N rows. Rows
			// inserted while the request was in flight are therefore never removed by mistake.
			for (int eventId : eventIds) {
				analyticsDB.getWritableDatabase().delete("app_event", "_id = " + eventId, null);
			}
			nbEventsSent = events.size();
			
		} else {
			logPrintln(LogCategory.ANALYTICS_ADVANCED, "Sending events failed with unhandled server error (code " + httpErrorCode[0] + "). Those events are considered as sent because another attempt to send them would fail the same way.");
			for (int eventId : eventIds) {
				analyticsDB.getWritableDatabase().delete("app_event", "_id = " + eventId, null);
			}
			nbEventsSent = events.size();
		}
		
		return nbEventsSent;
	}
	
	/** Interrupt the events send process to force the analytics manager main loop to do another iteration right away. */
	private void triggerEventsSend() {
		synchronized (loopRunWaitObject) {
			loopRunWaitObject.notifyAll();
		}
	}
	
	/** Wait while the {@link REService} is not connected to a network, checking every 10 seconds (no notifications are sent when the service is reconnected). */
	private void waitNetworkAvailable() {
		while (! AndroidUtils.isNetworkAvailable(service)) {
			Utils.sleep(NETWORK_DOWN_RETRY_COOLDOWN);
		}
	}
	
	/** Erase the device identifier which is stored locally, making the manager generate a new one with the web service on the next
	 * update attempt. */
	public void clearLocalDeviceIdentifier() {
		// Only the stored preference is reset. The in-memory id is kept until obtainIdentifierId
		// runs again on the next onCreate.
		AndroidUtils.writeIntegerSharedPreference(service, PREF_FILE_NAME, KEY_DEVICE_IDENTIFIER_ID, 0);
	}
	
	/** @return the device identifier value of this client as managed by the WS */
	public int getDeviceIdentifierId() {
		return deviceIdentifierId;
	}
	
	/** Called when the application goes to background. */
	public void onActivityPause() {
		AndroidUtils.writeIntegerSharedPreference(service, PREF_FILE_NAME, KEY_TERMINATION_STATUS, 0);
	}

	/** Called when the application resumes from background. */
	void onActivityStart() {
		// The default of 2 means the flag was never written. Otherwise 1 means the last start was
		// not followed by a pause, and 0 means it was. The value read here is recorded as the
		// extra int before 1 is written again.
		int terminationEvent = AndroidUtils.getSharedPreferenceInteger(service, PREF_FILE_NAME, KEY_TERMINATION_STATUS, 2);
		AndroidUtils.writeIntegerSharedPreference(service, PREF_FILE_NAME, KEY_TERMINATION_STATUS, 1);
		
		MainActivity activity = service.getCurrentActivity();
		REController controller = (activity != null ? activity.getController() : null);
		// BACKGROUND is used when there is no activity or no controller.
		IAnalyticsAppScreen currContext = (controller == null ? AppContext.BACKGROUND : controller.getCurrentAnalyticsContext());
		
		recordNewAppEvent(new AnalyticsEvent(AppContext.BACKGROUND, AppAction.ACTIVE_FROM_BACKGROUND, currContext, terminationEvent));
	}
	
}
