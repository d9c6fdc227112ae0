package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class FormResponseId extends AbstractResource {

	public FormResponseId(JSONObject obj) throws JSONException {
		super(obj);
	}

}
