package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class FormBlock extends AbstractResource {

	public FormBlock(JSONObject obj) throws JSONException {
		super(obj);
	}

}
