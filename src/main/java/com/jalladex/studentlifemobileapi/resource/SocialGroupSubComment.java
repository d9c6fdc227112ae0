package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class SocialGroupSubComment extends AbstractResource {

	public SocialGroupSubComment(JSONObject obj) throws JSONException {
		super(obj);
	}

}
