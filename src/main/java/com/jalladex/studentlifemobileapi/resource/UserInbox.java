package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class UserInbox extends AbstractResource {

	public UserInbox(JSONObject obj) throws JSONException {
		super(obj);
	}

}
