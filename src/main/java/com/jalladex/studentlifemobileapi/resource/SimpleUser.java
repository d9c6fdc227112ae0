package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class SimpleUser extends AbstractResource {

	public SimpleUser(JSONObject obj) throws JSONException {
		super(obj);
	}

}
