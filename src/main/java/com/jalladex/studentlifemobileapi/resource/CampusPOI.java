package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class CampusPOI extends AbstractResource {

	public CampusPOI(JSONObject obj) throws JSONException {
		super(obj);
	}

}
