package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class CampusPOICategory extends AbstractResource {

	public CampusPOICategory(JSONObject obj) throws JSONException {
		super(obj);
	}

}
