package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class Grade extends AbstractResource {

	public Grade(JSONObject obj) throws JSONException {
		super(obj);
	}

}
