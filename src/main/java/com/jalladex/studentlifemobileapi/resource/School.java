package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class School extends AbstractResource {

	public School(JSONObject obj) throws JSONException {
		super(obj);
	}

}
