package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolCourseTime extends AbstractResource.AbstractSubResource {

	public SchoolCourseTime(JSONObject obj) throws JSONException {
		super(obj);
	}

}
