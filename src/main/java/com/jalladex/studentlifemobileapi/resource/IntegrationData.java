package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationData extends AbstractResource {

	public IntegrationData(JSONObject obj) throws JSONException {
		super(obj);
	}

}
