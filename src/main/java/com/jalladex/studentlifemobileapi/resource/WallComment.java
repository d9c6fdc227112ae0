package com.jalladex.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WallComment extends AbstractResource {

	protected WallComment(JSONObject obj) throws JSONException {
		super(obj);
	}

}
