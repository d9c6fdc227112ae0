package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPersonalAddress extends AbstractResource.AbstractSubResource {

	public UserPersonalAddress(JSONObject obj) throws JSONException {
		super(obj);
	}

}
