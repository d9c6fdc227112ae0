package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class Deal extends AbstractResource {

	public Deal(JSONObject obj) throws JSONException {
		super(obj);
	}

}
