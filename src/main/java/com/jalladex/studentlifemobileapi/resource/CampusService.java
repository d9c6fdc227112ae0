package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class CampusService extends AbstractResource {

	public CampusService(JSONObject obj) throws JSONException {
		super(obj);
	}

}
