/*
 * Holds one check-in scan read from JSON. The check-in time passes 0 as its default and the
 * check-out time passes -1, so -1 marks a scan with no check-out value.
 */
package com.jalladex.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of scanning a service provider's code (a check-in).
 */
public class CampusServiceProviderScan extends AbstractResource {

	public int campus_service_provider_id;
	public String provider_name;
	public long check_in_time_epoch;
	public long check_out_time_epoch; // -1 when absent

	public CampusServiceProviderScan(JSONObject obj) throws JSONException {
		super(obj);
		campus_service_provider_id = optInt(obj, "campus_service_provider_id", 0);
		provider_name = optString(obj, "provider_name");
		check_in_time_epoch = optLong(obj, "check_in_time_epoch", 0);
		check_out_time_epoch = optLong(obj, "check_out_time_epoch", -1L);
	}

}
