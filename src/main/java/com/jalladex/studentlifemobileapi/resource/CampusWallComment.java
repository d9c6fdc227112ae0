package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class CampusWallComment extends AbstractResource {

	public CampusWallComment(JSONObject obj) throws JSONException {
		super(obj);
	}

}
