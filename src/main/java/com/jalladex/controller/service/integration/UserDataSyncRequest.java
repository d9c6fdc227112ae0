/*
 * Pushes the stored academic account to the server with a PUT and, on success, adopts the returned
 * user as the session's current user. The outcome goes into the user sync status kept by the
 * shared IntegrationManager. The call blocks until the callback has stored the result, cleared the
 * in-progress flag and notified integration listeners.
 */
package com.jalladex.controller.service.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBackAsyncWrapper;

class UserDataSyncRequest extends AbstractIntegrationSync {

	UserDataSyncRequest(@NonNull IntegrationManager academicAccountInfo) {
		super(academicAccountInfo);
	}

	@Override
	protected int getSyncStatus() {
		return academicAccountInfo.getSyncStatusUser();
	}

	@Override
	protected void setSyncStatus(int syncStatus) {
		academicAccountInfo.setSyncStatusUser(syncStatus);
	}

	@Override
	public void performSync(@Nullable Credentials authData, long _academicAccountLastSyncTimeMillis, int _initialAccountStatus) {
		AcademicAccount academicAccountToSend = academicAccountInfo.getAcademicAccount();
		// With no account or no credentials, the method returns before any state is touched or
		// listeners are told.
		if (academicAccountToSend == null || authData == null)
			return;

		PutRequestCallBackAsyncWrapper<User> requestCallback = new PutRequestCallBackAsyncWrapper<>(
				new PutRequestCallBack<User>() {
					@Override
					protected void requestResult(@Nullable User serverUser) {
						// A null user is taken as failure: the starting account status comes back
						// and user sync status becomes 1.
						if (serverUser == null) {
							academicAccountInfo.setAccountStatus(_initialAccountStatus);
							setSyncStatus(1);
						} else {
							// On success, the server's user replaces the session user, account
							// status becomes 4 and sync status 3.
							academicAccountInfo.service.getSessionManager().setCurrentUser(serverUser);
							academicAccountInfo.setAccountStatus(4);
							setSyncStatus(3);
						}
						academicAccountInfo.setSyncInProgress(false);
						academicAccountInfo.service.getNotifier().notifyIntegrationChanged();
					}
				});

		IntegrationData integrationData = academicAccountInfo.getIntegrationData();
		if (integrationData == null) {
			requestCallback.requestCompleted(null, -1, null);
		} else {
			// The password always comes from authData here; the flag from isCipherPassword is sent
			// alongside it.
			academicAccountInfo.service.getWsAPIBridge().putUserAcademicAccountSync(
					academicAccountToSend.id, authData.password, integrationData.auth_method, 
					academicAccountInfo.isCipherPassword(), requestCallback);
			requestCallback.runAndWaitAsyncResult();
		}
	}
}
