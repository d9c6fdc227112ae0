package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class SimpleSchool extends AbstractResource {

	public SimpleSchool(JSONObject obj) throws JSONException {
		super(obj);
	}

}
