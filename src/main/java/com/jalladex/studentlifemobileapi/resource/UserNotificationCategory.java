package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class UserNotificationCategory extends AbstractResource {

	public UserNotificationCategory(JSONObject obj) throws JSONException {
		super(obj);
	}

}
