package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class CampusServiceProviderScan extends AbstractResource {

	public CampusServiceProviderScan(JSONObject obj) throws JSONException {
		super(obj);
	}

}
