package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class CampusWallThread extends AbstractResource {

	public CampusWallThread(JSONObject obj) throws JSONException {
		super(obj);
	}

}
