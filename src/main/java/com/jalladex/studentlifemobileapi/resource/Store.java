package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class Store extends AbstractResource {

	public Store(JSONObject obj) throws JSONException {
		super(obj);
	}

}
