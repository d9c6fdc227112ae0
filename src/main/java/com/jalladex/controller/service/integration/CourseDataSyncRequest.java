/*
 * Runs the course part of an academic account sync against the web service, reading and writing
 * state held by the shared IntegrationManager. performSync first fetches the server's course sync
 * state. On a 200 with course_sync_status 0, it either settles a sync that was already started, by
 * comparing server sync times, or, given credentials, posts a new sync request through
 * startUpdateCoursesSync. Each request blocks on runAndWaitAsyncResult until its callback runs.
 * Each outcome ends, directly or through the nested POST callback, by clearing the in-progress
 * flag and notifying integration listeners.
 */
package com.jalladex.controller.service.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseSync;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBackAsyncWrapper;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBackAsyncWrapper;

class CourseDataSyncRequest extends AbstractIntegrationSync {

	CourseDataSyncRequest(@NonNull IntegrationManager academicAccountInfo) {
		super(academicAccountInfo);
	}
	
	private void startUpdateCoursesSync(@NonNull Credentials authData, long _academicAccountLastSyncTimeMillis, int _initialAccountStatus) {
		// Decides both which password is sent, the stored one or the one just entered in authData,
		// and the flag that tells the server which kind it got.
		final boolean accountCipherPasswordSend = academicAccountInfo.isCipherPassword();
		PostRequestCallBackAsyncWrapper<PlainTextResource> requestCallback = new PostRequestCallBackAsyncWrapper<>(
				new PostRequestCallBack<PlainTextResource>() {
					@Override
					protected void requestResult(PlainTextResource resource, int statusCode, String errorExplanationInfo) {
						// A 403 whose explanation is "account_data" drops the stored account and
						// password and sets account status 5. Any other 403 is handled like a
						// generic failure: the starting account status is restored and course sync
						// status becomes 1.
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
						// Runs after every branch above, so the in-progress flag is released even
						// when the request fails.
						academicAccountInfo.setSyncInProgress(false);
						academicAccountInfo.service.getNotifier().notifyIntegrationChanged();
					}
				});

		IntegrationData integrationData = academicAccountInfo.getIntegrationData();
		// Without integration data nothing is sent; the wrapper is completed at once with status
		// -1 and no resource.
		if (integrationData == null) {
			requestCallback.requestCompleted(null, -1, null);
		} else {
			academicAccountInfo.service.getWsAPIBridge().postSchoolCourseSync(
					academicAccountInfo.getAccountId(), 
					accountCipherPasswordSend ? academicAccountInfo.getPassword() : authData.password, 
					integrationData.auth_method, accountCipherPasswordSend, requestCallback);
			// Blocks the calling thread until the callback above has run.
			requestCallback.runAndWaitAsyncResult();
		}
	}

	@Override
	protected int getSyncStatus() {
		return academicAccountInfo.getSyncStatusCourses();
	}

	@Override
	protected void setSyncStatus(int syncStatus) {
		academicAccountInfo.setSyncStatusCourses(syncStatus);
	}

	@Override
	public void performSync(@Nullable Credentials authData, final long _academicAccountLastSyncTimeMillis, final int _initialAccountStatus) {
		GetRequestCallBackAsyncWrapper<SchoolCourseSync> requestCallback = new GetRequestCallBackAsyncWrapper<SchoolCourseSync>(
				new GetRequestCallBack<SchoolCourseSync>() {
					@Override
					protected void requestResult(SchoolCourseSync syncResult, int statusCode, String errorExplanationInfo) {
						if (statusCode == 403) {
							academicAccountInfo.setAcademicAccount(null);
							academicAccountInfo.setPassword("");
							academicAccountInfo.setAccountStatus(5);
						} else if (statusCode == 404) {
							academicAccountInfo.setAcademicAccount(null);
							academicAccountInfo.setPassword("");
							academicAccountInfo.setAccountStatus(2);
						} else {
							// Any other status, or a course_sync_status other than 0, skips
							// straight to restoring the starting account status.
							if (statusCode == 200 && syncResult.course_sync_status == 0) {
								if (getSyncStatus() == 2) {
									// Example: if 1000 was stored when the POST was accepted and
									// the server now reports 2000, the server has synced since, so
									// 2000 becomes the last successful sync time, status becomes 3
									// and a full schedule sync starts; a report of 1000 again
									// gives status 4.
									boolean serverSyncTimeChanged = _academicAccountLastSyncTimeMillis != academicAccountInfo.getLastStartedSyncServerTime();
									if (serverSyncTimeChanged) {
										academicAccountInfo.setLastSuccessfullSyncTime(_academicAccountLastSyncTimeMillis);
										setSyncStatus(3);
										academicAccountInfo.service.getScheduleManager().startFullSync();
									} else {
										setSyncStatus(4);
									}
								} else if (authData != null) {
									startUpdateCoursesSync(authData, _academicAccountLastSyncTimeMillis, _initialAccountStatus);
									return;
								}
							}
							academicAccountInfo.setAccountStatus(_initialAccountStatus);
						}
						academicAccountInfo.setSyncInProgress(false);
						academicAccountInfo.service.getNotifier().notifyIntegrationChanged();
					}
				});

		// The GET is issued first and the thread waits for its callback before returning.
		academicAccountInfo.service.getWsAPIBridge().getSchoolCourseSync(academicAccountInfo.getAccountId(), requestCallback);
		requestCallback.runAndWaitAsyncResult();
	}
}
