package com.jalladex.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractResourceWithLocation extends AbstractResource {

	protected AbstractResourceWithLocation(JSONObject obj) throws JSONException {
		super(obj);
	}

}
