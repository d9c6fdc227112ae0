package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class AcademicAccount extends AbstractResource {

	public AcademicAccount(JSONObject obj) throws JSONException {
		super(obj);
	}

}
