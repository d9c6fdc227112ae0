package com.jalladex.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of scanning a service provider's code (a check-in).
 */
public class CampusServiceProviderScan extends AbstractResource {



	public CampusServiceProviderScan(JSONObject obj) throws JSONException {
		super(obj);
	}

}
