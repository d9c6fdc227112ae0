/*
 * Keeps this device's push-notification registration on the web service in step with the school in
 * use and the session connection state. Model and session listeners and logout all call
 * attemptRegisterIfNecessary, which runs on the service queue, fetches an FCM registration ID if
 * none is cached, then compares registrationState and registrationSchoolId with the current
 * connection state and school to decide whether to register. attemptRegisterOnWSBridge POSTs the
 * registration and falls back to a PUT on HTTP 409. setFCMRegistered stores the outcome on the
 * queue, clears the busy flag and replays one deferred attempt. pendingOtherRegistrationAttempt
 * folds any calls made during a run into a single rerun.
 */
package com.jalladex.controller.service;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.d.c;
import com.google.android.gms.d.g;
import com.google.firebase.a_2;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalladex.controller.service.session.listener.RESessionManagerAdapter;
import com.jalladex.logs.RELogsManager;
import com.jalladex.logs.RELogsManager.LogCategory;
import com.jalladex.model.listener.REModelAdapter;
import com.jalladex.studentlifemobileapi.resource.FCMRegistrationID;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.Utils;

import java.net.HttpURLConnection;

class PushNotificationsRegistrationManager extends AbstractREServiceManager {
	
	// used to prevent simultaneous registration attempts
	private boolean registeringOnFCMService = false;
	
	/**
	 * A boolean rather than a counter, so several calls made during one run collapse into one
	 * rerun, fired and cleared by setFCMRegistered.
	 */
	private boolean pendingOtherRegistrationAttempt = false;
	
	/**
	 * Cached once obtained and reused by later attempts; nothing in this class resets it, so a
	 * value is only fetched while it is still null.
	 */
	private String fcmRegistrationId = null;
	
	// School ID used for the last registration, not necessarily the currently used school ID
	private int registrationSchoolId = -1;
	
	/**
	 * Only setFCMRegistered writes this together with registrationSchoolId, so the pair always
	 * describes one outcome.
	 */
	@NonNull private FCMRegistrationStateOnWS registrationState = FCMRegistrationStateOnWS.NOT_REGISTERED;
	
	/**
	 * The kind is derived from the school ID sent with the request: null gives REGISTERED_SESSION,
	 * non-null gives REGISTERED_NON_SESSION.
	 */
	private enum FCMRegistrationStateOnWS {
		NOT_REGISTERED,
		REGISTERED_NON_SESSION,
		REGISTERED_SESSION;
	}
	

	PushNotificationsRegistrationManager(REService service) {
		super(service);
		
		a_2.a(service);
	}
	
	/**
	 * Runs the decision on the service queue so the flags and fields are read and written in
	 * posted order; setFCMRegistered also applies its updates on the same queue.
	 */
	private void attemptRegisterIfNecessary() {
		RELogsManager.logPrintln(LogCategory.FCM, "Calling attemptRegisterIfNecessary()");
		
		service.serviceQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				// A run is in progress, so only record that another is wanted; setFCMRegistered
				// checks the flag when that run ends.
				if (registeringOnFCMService) {
					RELogsManager.logPrintln(LogCategory.FCM, "Already registering, aborting this call and setting pendingOtherRegistrationAttempt to true");
					pendingOtherRegistrationAttempt = true;
					return;
				}
				
				// With no school in use this returns before the busy flag is set, so a later
				// schoolChanged or connection callback can try again.
				final Integer usedSchoolId = service.getSessionManager().getUsedSchoolId();
				if (usedSchoolId == null) {
					return; // FCM Registration is impossible now, will have to attempt at a later time
				}
				
				RELogsManager.logPrintln(LogCategory.FCM, "Starting to register...");
				
				// Set before any asynchronous work; each later exit clears it, either directly or
				// through setFCMRegistered, otherwise every further call would only set the
				// pending flag.
				registeringOnFCMService = true;
				
				if (fcmRegistrationId == null) {
					RELogsManager.logPrintln(LogCategory.FCM, "No FCM registration ID, retrieving from Google...");
					// The ID is requested asynchronously and registration continues from the
					// callback, using the school ID read before the request.
					FirebaseInstanceId.a().c().a(new c<com.google.firebase.iid.a_2>() {
						@Override
						public void onComplete(@NonNull g<com.google.firebase.iid.a_2> task) {
							try {
								if (task.b()) {
									fcmRegistrationId = task.d().a();
									
									RELogsManager.logPrintln(LogCategory.FCM, "FCM registration ID obtained from Google: " + fcmRegistrationId);
									
									// A newly fetched ID is sent directly, without the state
									// comparison done in the cached-ID branch.
									attemptRegisterOnWSBridge(usedSchoolId);
								} else {
									// Failures are thrown so the single catch below logs them and
									// releases the busy flag; a missing exception is replaced by a
									// RuntimeException so the same path runs.
									Exception e = task.e();
									if (e != null) {
										throw e;
									} else {
										throw new RuntimeException("FCM task failed with null exception");
									}
								}
							} catch (Throwable t) {
								t.printStackTrace();
								
								RELogsManager.logPrintln(LogCategory.FCM, "Error happened while retrieving registration ID: " + t.getMessage());
								
								// Cleared here instead of through setFCMRegistered, so the state
								// fields keep their previous values and
								// pendingOtherRegistrationAttempt is left set.
								registeringOnFCMService = false;
							}
						}
					});
				} else {
					RELogsManager.logPrintln(LogCategory.FCM, "FCM registration ID already obtained from Google: " + fcmRegistrationId);
					
					// Example: connection state 2 with REGISTERED_SESSION, registrationSchoolId 5
					// and usedSchoolId 5 returns without a request; with usedSchoolId 7 it falls
					// through and registers again. A registration of the other kind always falls
					// through.
					if (registrationState != FCMRegistrationStateOnWS.NOT_REGISTERED) {
						RELogsManager.logPrintln(LogCategory.FCM, "Already registered on the WS");
						
						// getConnectionState is compared against 2 here and 0 below; any other
						// value aborts.
						if (service.getSessionManager().getConnectionState() == 2) { // session
							if (registrationState == FCMRegistrationStateOnWS.REGISTERED_SESSION) {
								if (registrationSchoolId == usedSchoolId.intValue()) {
									RELogsManager.logPrintln(LogCategory.FCM, "SESSION with REGISTERED_SESSION with unchanged school ID " + usedSchoolId + ", nothing to do");
									
									registeringOnFCMService = false;
									return; // Nothing to do, already registered
								} else {
									RELogsManager.logPrintln(LogCategory.FCM, "SESSION with REGISTERED_SESSION with changed school ID from " + registrationSchoolId + " to " + usedSchoolId + ", need to update the registration");
								}
							} else if (registrationState == FCMRegistrationStateOnWS.REGISTERED_NON_SESSION) {
								RELogsManager.logPrintln(LogCategory.FCM, "SESSION with REGISTERED_NON_SESSION, need to update the registration");
							} else {
								RELogsManager.logPrintln(LogCategory.FCM, "Not registered after all, should not happen!");
								
								registeringOnFCMService = false;
								
								return;
							}
						} else if (service.getSessionManager().getConnectionState() == 0) { // non-session
							if (registrationState == FCMRegistrationStateOnWS.REGISTERED_SESSION) {
								RELogsManager.logPrintln(LogCategory.FCM, "NON_SESSION with REGISTERED_SESSION, need to update the registration");
							} else if (registrationState == FCMRegistrationStateOnWS.REGISTERED_NON_SESSION) {
								if (registrationSchoolId == usedSchoolId.intValue()) {
									RELogsManager.logPrintln(LogCategory.FCM, "NON_SESSION with REGISTERED_NON_SESSION with unchanged school ID " + usedSchoolId + ", nothing to do");
									
									registeringOnFCMService = false;
									return; // Nothing to do, already registered
								} else {
									RELogsManager.logPrintln(LogCategory.FCM, "NON_SESSION with REGISTERED_NON_SESSION with changed school ID from " + registrationSchoolId + " to " + usedSchoolId + ", need to update the registration");
								}
							} else {
								RELogsManager.logPrintln(LogCategory.FCM, "Not registered after all, should not happen!");
								
								registeringOnFCMService = false;
								return;
							}
						} else {
							// The state fields are left unchanged, so a later
							// connectionStateChanged call can retry.
							RELogsManager.logPrintln(LogCategory.FCM, "Aborting update procedure because the connection state is changing");
							
							registeringOnFCMService = false;
							return;
						}
					} else {
						RELogsManager.logPrintln(LogCategory.FCM, "Not registered on the WS yet");
					}
					
					// Reached for NOT_REGISTERED and for every mismatch case above.
					attemptRegisterOnWSBridge(usedSchoolId);
				}
			}
		});
	}

	/**
	 * _schoolId is what gets recorded as registrationSchoolId on every outcome, while the request
	 * itself sends getSchoolIdToUseForNSRequest read at call time.
	 */
	private void attemptRegisterOnWSBridge(final int _schoolId) {
		RELogsManager.logPrintln(LogCategory.FCM, "Calling attemptRegisterOnWSBridge() with school ID " + _schoolId);
		
		// Still goes through setFCMRegistered so the busy flag is released and any pending attempt
		// is fired.
		if (_schoolId == -1) {
			RELogsManager.logPrintln(LogCategory.FCM, "Attempt aborted: school ID is -1");
			
			setFCMRegistered(FCMRegistrationStateOnWS.NOT_REGISTERED, _schoolId);
			return;
		}
		
		// Both device strings are cut to at most 60 characters by Utils.stringToMaxLengthString
		// before being sent.
		final String osVersion = Utils.stringToMaxLengthString(Build.VERSION.RELEASE, 60);
		final String deviceName = Utils.stringToMaxLengthString(Build.MANUFACTURER + " " + Build.MODEL, 60);
		
		// Captured once so that on success the state is chosen from the value actually sent, even
		// if the session changes before the response.
		final Integer schoolIdToUseForNSRequestPOST = service.getSessionManager().getSchoolIdToUseForNSRequest();
		service.wsAPIBridge.postPushNotificationsRegistration(
				schoolIdToUseForNSRequestPOST,
				fcmRegistrationId,
				osVersion,
				deviceName,
				new PostRequestCallBack<FCMRegistrationID>() {
					@Override
					protected void requestResult(@Nullable FCMRegistrationID _requestObj, int _responseCode, String _errorMessage) {
						// A 409 with no object means the ID is already known to the web service,
						// so the existing entry is edited with a PUT.
						if (_requestObj == null && _responseCode == HttpURLConnection.HTTP_CONFLICT) { // if already present, we request an edit instead
							// Read again for the PUT, and this value, not the POST one, decides
							// the recorded state.
							final Integer schoolIdToUseForNSRequestPUT = service.getSessionManager().getSchoolIdToUseForNSRequest();
							service.wsAPIBridge.putFCMRegistrationID(
									schoolIdToUseForNSRequestPUT,
									fcmRegistrationId,
									true,
									new PutRequestCallBack<FCMRegistrationID>() {
										@Override
										protected void requestResult(@Nullable FCMRegistrationID _requestObj, int _responseCode, String _errorMessage) {
											// Any null result counts as failure, whatever the
											// response code.
											if (_requestObj == null) {
												RELogsManager.logPrintln(LogCategory.FCM, "FCM registration PUT failed!", true);
												
												setFCMRegistered(FCMRegistrationStateOnWS.NOT_REGISTERED, _schoolId);
											} else {
												RELogsManager.logPrintln(LogCategory.FCM, "FCM registration PUT succeeded");
												
												setFCMRegistered(schoolIdToUseForNSRequestPUT == null
														? FCMRegistrationStateOnWS.REGISTERED_SESSION
														: FCMRegistrationStateOnWS.REGISTERED_NON_SESSION, _schoolId);
											}
										}
									});
						} else {
							if (_requestObj == null) {
								RELogsManager.logPrintln(LogCategory.FCM, "FCM registration POST failed !", true);
								
								setFCMRegistered(FCMRegistrationStateOnWS.NOT_REGISTERED, _schoolId);
							} else {
								RELogsManager.logPrintln(LogCategory.FCM, "FCM registration POST succeeded");
								
								setFCMRegistered(schoolIdToUseForNSRequestPOST == null
										? FCMRegistrationStateOnWS.REGISTERED_SESSION
										: FCMRegistrationStateOnWS.REGISTERED_NON_SESSION, _schoolId);
							}
						}
					}
				});
	}
	
	/**
	 * Posting to the service queue orders these updates with the decision runnable. A rerun posts
	 * a new runnable, so it runs after this one has finished.
	 */
	private void setFCMRegistered(final FCMRegistrationStateOnWS registrationState, final int registrationSchoolId) {
		service.serviceQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				PushNotificationsRegistrationManager.this.registrationState = registrationState;
				PushNotificationsRegistrationManager.this.registrationSchoolId = registrationSchoolId;
				
				RELogsManager.logPrintln(LogCategory.FCM, "Changed state to: " + PushNotificationsRegistrationManager.this.registrationState.name() + " with school ID " + registrationSchoolId);
				
				registeringOnFCMService = false;
				
				if (pendingOtherRegistrationAttempt) {
					RELogsManager.logPrintln(LogCategory.FCM, "Had pending other registration attempt pending, firing one now");
					
					pendingOtherRegistrationAttempt = false;
					attemptRegisterIfNecessary();
				}
			}
		});
	}
	
	/**
	 * Returns null until an ID has been fetched; this is a plain field read, not routed through
	 * the service queue.
	 */
	public String getFCMRegistrationId() {
		return fcmRegistrationId;
	}

	@Override
	void onPostModelCreate() {
		service.getModel().addREModelListener(new REModelAdapter() {
			@Override
			public void schoolChanged() {
				attemptRegisterIfNecessary();
			}
		});
		
		service.getSessionManager().addSessionManagerListener(new RESessionManagerAdapter() {
			@Override
			public void connectionStateChanged() {
				// The state marked as changing (1) is skipped; the next change to 0 or 2 triggers
				// the attempt.
				if (service.getSessionManager().getConnectionState() == 1) { // changing
					return;
				}
				
				attemptRegisterIfNecessary();
			}
		});
		
		attemptRegisterIfNecessary();
	}
	
	@Override
	void onUserLogout() {
		// The base logout handling runs first so the following attempt compares against the
		// connection state it leaves.
		super.onUserLogout();
		
		attemptRegisterIfNecessary();
	}
}
