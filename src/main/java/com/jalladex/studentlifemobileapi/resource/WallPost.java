package com.jalladex.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WallPost extends AbstractResource {

	protected WallPost(JSONObject obj) throws JSONException {
		super(obj);
	}

}
