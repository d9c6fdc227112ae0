package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class SocialGroupThread extends AbstractResource {

	public SocialGroupThread(JSONObject obj) throws JSONException {
		super(obj);
	}

}
