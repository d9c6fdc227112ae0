package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class SchoolCourse extends AbstractResource {

	public SchoolCourse(JSONObject obj) throws JSONException {
		super(obj);
	}

}
