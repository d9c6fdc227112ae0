package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class UserNotification extends AbstractResource {

	public UserNotification(JSONObject obj) throws JSONException {
		super(obj);
	}

}
