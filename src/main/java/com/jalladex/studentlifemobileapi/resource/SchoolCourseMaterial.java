package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class SchoolCourseMaterial extends AbstractResource {

	public SchoolCourseMaterial(JSONObject obj) throws JSONException {
		super(obj);
	}

}
