package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class SchoolCourseSync extends AbstractResource {

	public SchoolCourseSync(JSONObject obj) throws JSONException {
		super(obj);
	}

}
