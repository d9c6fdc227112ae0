package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolGroup extends AbstractResource.AbstractSubResource {

	public SchoolGroup(JSONObject obj) throws JSONException {
		super(obj);
	}

}
