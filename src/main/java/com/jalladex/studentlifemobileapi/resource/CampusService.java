package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A campus service (security, health, help desk ...).
 */
public class CampusService extends AbstractResource {

	public int id;
	@Nullable
	public String name;
	@Nullable
	public String description;
	@Nullable
	public String email;
	@Nullable
	public String phone;
	@Nullable
	public String website;
	@Nullable
	public String address;
	@Nullable
	public String location;
	@Nullable
	public String room_info;
	@Nullable
	public String logo_url;
	public double latitude;
	public double longitude;
	public boolean has_event_attendance_log;
	public boolean has_service_provider_attendance_log;
	public int store_id;

	public CampusService(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
		description = optString(obj, "description");
		email = optString(obj, "email");
		phone = optString(obj, "phone");
		website = optString(obj, "website");
		address = optString(obj, "address");
		location = optString(obj, "location");
		room_info = optString(obj, "room_info");
		logo_url = optString(obj, "logo_url");
		latitude = optDouble(obj, "latitude", 0);
		longitude = optDouble(obj, "longitude", 0);
		has_event_attendance_log = optBool(obj, "has_event_attendance_log", false);
		has_service_provider_attendance_log = optBool(obj, "has_service_provider_attendance_log", false);
		store_id = optInt(obj, "store_id", 0);
	}

}
