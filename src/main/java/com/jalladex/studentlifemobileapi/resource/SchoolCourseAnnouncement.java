package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class SchoolCourseAnnouncement extends AbstractResource {

	public SchoolCourseAnnouncement(JSONObject obj) throws JSONException {
		super(obj);
	}

}
