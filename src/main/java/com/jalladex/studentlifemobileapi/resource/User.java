package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class User extends AbstractResource {

	public User(JSONObject obj) throws JSONException {
		super(obj);
	}

}
