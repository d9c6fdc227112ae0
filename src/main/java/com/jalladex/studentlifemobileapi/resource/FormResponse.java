package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class FormResponse extends AbstractResource {

	public FormResponse(JSONObject obj) throws JSONException {
		super(obj);
	}

}
