package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class CampusTour extends AbstractResource {

	public CampusTour(JSONObject obj) throws JSONException {
		super(obj);
	}

}
