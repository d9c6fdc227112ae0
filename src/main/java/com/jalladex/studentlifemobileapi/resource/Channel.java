package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class Channel extends AbstractResource {

	public Channel(JSONObject obj) throws JSONException {
		super(obj);
	}

}
