package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class AppEvent extends AbstractResource {

	public AppEvent(JSONObject obj) throws JSONException {
		super(obj);
	}

}
