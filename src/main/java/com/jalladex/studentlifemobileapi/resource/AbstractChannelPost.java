package com.jalladex.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractChannelPost extends AbstractResource {

	protected AbstractChannelPost(JSONObject obj) throws JSONException {
		super(obj);
	}

}
