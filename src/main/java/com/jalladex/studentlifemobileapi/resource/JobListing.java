package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class JobListing extends AbstractResource {

	public JobListing(JSONObject obj) throws JSONException {
		super(obj);
	}

}
