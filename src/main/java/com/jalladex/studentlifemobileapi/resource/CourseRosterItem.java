package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class CourseRosterItem extends AbstractResource {

	public CourseRosterItem(JSONObject obj) throws JSONException {
		super(obj);
	}

}
