package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class UserChatMessage extends AbstractResource {

	public UserChatMessage(JSONObject obj) throws JSONException {
		super(obj);
	}

}
