package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class UnifiedEvent extends AbstractResource {

	public UnifiedEvent(JSONObject obj) throws JSONException {
		super(obj);
	}

}
