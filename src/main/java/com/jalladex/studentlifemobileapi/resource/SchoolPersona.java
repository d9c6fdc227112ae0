package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class SchoolPersona extends AbstractResource {

	public SchoolPersona(JSONObject obj) throws JSONException {
		super(obj);
	}

}
