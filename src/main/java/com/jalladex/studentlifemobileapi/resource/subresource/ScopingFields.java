package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class ScopingFields extends AbstractResource.AbstractSubResource {

	public ScopingFields(JSONObject obj) throws JSONException {
		super(obj);
	}

}
