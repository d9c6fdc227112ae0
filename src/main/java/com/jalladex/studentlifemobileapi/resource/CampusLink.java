package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class CampusLink extends AbstractResource {

	public CampusLink(JSONObject obj) throws JSONException {
		super(obj);
	}

}
