/*
 * Reads a push registration from JSON. The id passes 0 as its default, but school_id is held as a
 * nullable Integer, so null stays distinct from school 0.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push registration of the device.
 */
public class FCMRegistrationID extends AbstractResource {

	public int id;
	@Nullable
	public String registration_id;
	@Nullable
	public Integer school_id;
	public boolean enabled;

	public FCMRegistrationID(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		registration_id = optString(obj, "registration_id");
		school_id = optInteger(obj, "school_id");
		enabled = optBool(obj, "enabled", false);
	}

}
