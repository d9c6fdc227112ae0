package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class Session extends AbstractResource {

	public Session(JSONObject obj) throws JSONException {
		super(obj);
	}

}
