/*
 * Holds the user's academic-system account as read from JSON. Missing keys leave the id, status
 * and sync time at 0 and the strings null. toJSONObject writes each field back under its own key.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's account on the school's academic system (synced courses and events).
 */
public class AcademicAccount extends AbstractResource {

	public int id;
	public int auto_auth_status;
	public long last_successful_sync_time;
	@Nullable
	public String password_ciphertext;
	@Nullable
	public String username;

	public AcademicAccount(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		auto_auth_status = optInt(obj, "auto_auth_status", 0);
		last_successful_sync_time = optLong(obj, "last_successful_sync_time", 0);
		password_ciphertext = optString(obj, "password_ciphertext");
		username = optString(obj, "username");
	}

}
