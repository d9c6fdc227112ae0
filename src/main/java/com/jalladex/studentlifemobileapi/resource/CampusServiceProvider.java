package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class CampusServiceProvider extends AbstractResource {

	public CampusServiceProvider(JSONObject obj) throws JSONException {
		super(obj);
	}

}
