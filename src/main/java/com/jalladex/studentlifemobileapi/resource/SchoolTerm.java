package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class SchoolTerm extends AbstractResource {

	public SchoolTerm(JSONObject obj) throws JSONException {
		super(obj);
	}

}
