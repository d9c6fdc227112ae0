package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class UserFinance extends AbstractResource {

	public UserFinance(JSONObject obj) throws JSONException {
		super(obj);
	}

}
