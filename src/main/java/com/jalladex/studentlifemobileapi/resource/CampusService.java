/*
 * Adds two service fields to the organisation resource, read from JSON after the superclass
 * constructor has run; the attendance flag passes false as its default and store_id passes 0.
 */
package com.jalladex.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A campus service (security, health, help desk ...).
 */
public class CampusService extends AbstractOrganization {

	public boolean has_service_provider_attendance_log;
	public int store_id;

	public CampusService(JSONObject obj) throws JSONException {
		super(obj);
		has_service_provider_attendance_log = optBool(obj, "has_service_provider_attendance_log", false);
		store_id = optInt(obj, "store_id", 0);
	}

}
