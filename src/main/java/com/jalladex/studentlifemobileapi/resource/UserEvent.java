package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class UserEvent extends AbstractResource {

	public UserEvent(JSONObject obj) throws JSONException {
		super(obj);
	}

}
