package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class Form extends AbstractResource {

	public Form(JSONObject obj) throws JSONException {
		super(obj);
	}

}
