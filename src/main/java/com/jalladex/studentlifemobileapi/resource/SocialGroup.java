package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class SocialGroup extends AbstractResource {

	public SocialGroup(JSONObject obj) throws JSONException {
		super(obj);
	}

}
