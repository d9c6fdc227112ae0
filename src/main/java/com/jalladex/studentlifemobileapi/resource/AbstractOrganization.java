/*
 * Holds the organization fields shared by stores and campus services. One constructor reads them
 * from JSON and the other leaves them at their defaults. The JSON constructor lets the superclass
 * read the location and coordinates first. A missing or null key gives a null string, id 0 and no
 * attendance log.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name, logo, contact details and place shared by stores and campus services.
 */
public abstract class AbstractOrganization extends AbstractResourceWithLocation {

	public int id;
	@Nullable
	public String name;
	@Nullable
	public String description;
	@Nullable
	public String logo_url;
	@Nullable
	public String email;
	@Nullable
	public String phone;
	@Nullable
	public String website;
	@Nullable
	public String room_info;
	public boolean has_event_attendance_log;

	protected AbstractOrganization(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
		description = optString(obj, "description");
		logo_url = optString(obj, "logo_url");
		email = optString(obj, "email");
		phone = optString(obj, "phone");
		website = optString(obj, "website");
		room_info = optString(obj, "room_info");
		// Accepts true/false, numbers (non-zero is true) and the strings "true" or "1".
		has_event_attendance_log = optBool(obj, "has_event_attendance_log", false);
	}

	/** One built in code (not read from JSON). */
	protected AbstractOrganization(@Nullable String location, @Nullable String address, double latitude, double longitude) {
		// With no source JSON, these fields stay null, 0 or false, and toJSONObject omits the null
		// ones.
		super(location, address, latitude, longitude);
	}

}
