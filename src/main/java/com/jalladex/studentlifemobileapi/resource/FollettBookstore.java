package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class FollettBookstore extends AbstractResource {

	public FollettBookstore(JSONObject obj) throws JSONException {
		super(obj);
	}

}
