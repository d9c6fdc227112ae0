package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class SchoolCourseExamTime extends AbstractResource {

	public SchoolCourseExamTime(JSONObject obj) throws JSONException {
		super(obj);
	}

}
