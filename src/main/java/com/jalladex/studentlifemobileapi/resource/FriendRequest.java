package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequest extends AbstractResource {

	public FriendRequest(JSONObject obj) throws JSONException {
		super(obj);
	}

}
