/*
 * Settles the push registration state after the token POST. A created resource sets the success
 * state. A 409 answer sends a PUT of the token and school with enabled true, and the PUT's own
 * result picks the final state. Any other outcome sets not registered. Each state goes through the
 * manager's static changeState together with the school id.
 */
package com.jalladex.controller.service;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.FCMRegistrationID;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;

import static com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.json;
import static com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.resource;

/**
 * Ends a registration attempt of the FCM token: registered with or without a session (a user id
 * of -1 means none), or not registered. A token the web service already knows (409) is updated
 * with a PUT instead.
 */
class FcmRegistrationCallback extends PostRequestCallBack<FCMRegistrationID> {

	private final FcmRegistrationManager manager;
	private final int schoolId;
	@Nullable private final Integer userId;

	FcmRegistrationCallback(FcmRegistrationManager manager, int schoolId, @Nullable Integer userId) {
		this.manager = manager;
		this.schoolId = schoolId;
		this.userId = userId;
	}

	@Override
	protected void requestResult(@Nullable FCMRegistrationID resource, int httpStatus, @Nullable String responseBody) {
		// A null userId counts as no session, just like -1; for example, userId 42 gives
		// REGISTERED_SESSION.
		final FcmRegistrationManager.RegistrationState registered = (userId != null && userId != -1)
				? FcmRegistrationManager.RegistrationState.REGISTERED_SESSION
				: FcmRegistrationManager.RegistrationState.REGISTERED_NON_SESSION;
		if (resource != null) {
			FcmRegistrationManager.changeState(manager, registered, schoolId);
		} else if (httpStatus == 409) {
			// The registrationId is read from the manager when the 409 arrives, not when this
			// callback was built.
			manager.service.apiClient.put("fcm_registration_ids", json("registration_id", manager.registrationId, "school_id", schoolId, "enabled", true),
					resource(FCMRegistrationID.class), new PutRequestCallBack<FCMRegistrationID>() {
						@Override
						protected void requestResult(@Nullable FCMRegistrationID updated, int status, @Nullable String body) {
							// A PUT that returns no resource, whatever its status, ends as
							// NOT_REGISTERED.
							FcmRegistrationManager.changeState(manager, updated != null ? registered : FcmRegistrationManager.RegistrationState.NOT_REGISTERED, schoolId);
						}
					});
		} else {
			// Reached for a network failure or any status other than 409 that came back without a
			// resource.
			FcmRegistrationManager.changeState(manager, FcmRegistrationManager.RegistrationState.NOT_REGISTERED, schoolId);
		}
	}
}
