package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class SocialPostCategory extends AbstractResource {

	public SocialPostCategory(JSONObject obj) throws JSONException {
		super(obj);
	}

}
