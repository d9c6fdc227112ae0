package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class ExternalSession extends AbstractResource {

	public ExternalSession(JSONObject obj) throws JSONException {
		super(obj);
	}

}
