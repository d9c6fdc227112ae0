package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVerifiedCheckin extends AbstractResource.AbstractSubResource {

	public UserVerifiedCheckin(JSONObject obj) throws JSONException {
		super(obj);
	}

}
