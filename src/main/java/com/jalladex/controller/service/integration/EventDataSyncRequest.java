/*
 * Runs the event part of an academic account sync, keeping its own sync status in the shared
 * IntegrationManager. Unlike the course sync, performSync sends no request to check state; it
 * decides from the stored event sync status alone. If a sync was started earlier, it compares
 * server sync times. Otherwise, given credentials, it posts a new sync request through
 * startUpdateEventsSync, which blocks until its callback has stored the outcome. Each path ends by
 * clearing the in-progress flag and notifying integration listeners.
 */
package com.jalladex.controller.service.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBackAsyncWrapper;
import com.jalladex.utils.GeneralUtils;

class EventDataSyncRequest extends AbstractIntegrationSync {

	EventDataSyncRequest(@NonNull IntegrationManager academicAccountInfo) {
		super(academicAccountInfo);
	}
	
	private void startUpdateEventsSync(@NonNull Credentials authData, long _academicAccountLastSyncTimeMillis, int _initialAccountStatus) {
		// The stored password is sent whenever one exists, rather than when isCipherPassword says
		// so; otherwise the password from authData goes out.
		final boolean accountCipherPasswordSend = !GeneralUtils.isEmpty(academicAccountInfo.getPassword());
		PostRequestCallBackAsyncWrapper<PlainTextResource> requestCallback = new PostRequestCallBackAsyncWrapper<>(
				new PostRequestCallBack<PlainTextResource>() {
					@Override
					protected void requestResult(PlainTextResource resource, int statusCode, String errorExplanationInfo) {
						// A 403 with "account_data" drops the stored account and password and sets
						// account status 5. Any other 403 counts as a failure, with sync status 1.
						if (statusCode == 403) {
							if ("account_data".equals(errorExplanationInfo)) {
								academicAccountInfo.setAcademicAccount(null);
								academicAccountInfo.setPassword("");
								academicAccountInfo.setAccountStatus(5);	
							} else {
								academicAccountInfo.setAccountStatus(_initialAccountStatus);	
								setSyncStatus(1);
							}
						} else if (statusCode == 404) {
							academicAccountInfo.setAcademicAccount(null);
							academicAccountInfo.setPassword("");
							academicAccountInfo.setAccountStatus(2);
						} else if (statusCode == 200) {
							academicAccountInfo.setLastStartedSyncClientTime(System.currentTimeMillis());
							academicAccountInfo.setLastStartedSyncServerTime(_academicAccountLastSyncTimeMillis);
							academicAccountInfo.setAccountStatus(_initialAccountStatus);
							setSyncStatus(2);
						} else {
							academicAccountInfo.setAccountStatus(_initialAccountStatus);	
							setSyncStatus(1);
						}
						// Runs for every response branch, releasing the in-progress flag.
						academicAccountInfo.setSyncInProgress(false);
						academicAccountInfo.service.getNotifier().notifyIntegrationChanged();
					}
				});

		IntegrationData integrationData = academicAccountInfo.getIntegrationData();
		// Without integration data nothing is sent; the callback is completed at once with status
		// -1.
		if (integrationData == null) {
			requestCallback.requestCompleted(null, -1, null);
		} else {
			academicAccountInfo.service.getWsAPIBridge().postUserEventIntegrationSync(
					academicAccountInfo.getAccountId(), 
					accountCipherPasswordSend ? academicAccountInfo.getPassword() : authData.password, 
					integrationData.auth_method, accountCipherPasswordSend, requestCallback);
			// Waits here until the callback has run.
			requestCallback.runAndWaitAsyncResult();
		}
	}

	@Override
	protected int getSyncStatus() {
		return academicAccountInfo.getSyncStatusEvents();
	}

	@Override
	protected void setSyncStatus(int syncStatus) {
		academicAccountInfo.setSyncStatusEvents(syncStatus);
	}


	@Override
	public void performSync(@Nullable Credentials authData, long _academicAccountLastSyncTimeMillis, int _initialAccountStatus) {
		// Example: the stored server time is 500 and the value passed in is 900, so the server
		// synced since the request; 900 is recorded as the last success, status becomes 3 and a
		// full schedule sync starts. An equal value gives status 4.
		if (getSyncStatus() == 2) {
			boolean serverSyncTimeChanged = _academicAccountLastSyncTimeMillis != academicAccountInfo.getLastStartedSyncServerTime();
			if (serverSyncTimeChanged) {
				academicAccountInfo.setLastSuccessfullSyncTime(_academicAccountLastSyncTimeMillis);
				setSyncStatus(3);
				academicAccountInfo.service.getScheduleManager().startFullSync();
			} else {
				setSyncStatus(4);
			}
		} else if (authData != null) {
			startUpdateEventsSync(authData, _academicAccountLastSyncTimeMillis, _initialAccountStatus);
			return;
		}
		// Reached after a pending sync is settled, or when there are no credentials to start one.
		academicAccountInfo.setAccountStatus(_initialAccountStatus);
		academicAccountInfo.setSyncInProgress(false);
		academicAccountInfo.service.getNotifier().notifyIntegrationChanged();
	}
}
