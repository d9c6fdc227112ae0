package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class UserCurriculum extends AbstractResource {

	public UserCurriculum(JSONObject obj) throws JSONException {
		super(obj);
	}

}
