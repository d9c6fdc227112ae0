package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class CampusServiceCategory extends AbstractResource {

	public CampusServiceCategory(JSONObject obj) throws JSONException {
		super(obj);
	}

}
