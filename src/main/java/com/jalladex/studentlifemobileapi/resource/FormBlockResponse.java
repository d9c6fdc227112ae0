package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class FormBlockResponse extends AbstractResource {

	public FormBlockResponse(JSONObject obj) throws JSONException {
		super(obj);
	}

}
