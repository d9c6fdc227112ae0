package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSecondaryEmail extends AbstractResource.AbstractSubResource {

	public UserSecondaryEmail(JSONObject obj) throws JSONException {
		super(obj);
	}

}
