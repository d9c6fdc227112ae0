package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class AppConfiguration extends AbstractResource {

	public AppConfiguration(JSONObject obj) throws JSONException {
		super(obj);
	}

}
