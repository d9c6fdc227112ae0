package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class Advisor extends AbstractResource {

	public Advisor(JSONObject obj) throws JSONException {
		super(obj);
	}

}
