package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class SocialGroupComment extends AbstractResource {

	public SocialGroupComment(JSONObject obj) throws JSONException {
		super(obj);
	}

}
