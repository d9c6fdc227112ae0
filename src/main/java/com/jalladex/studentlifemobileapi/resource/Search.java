package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class Search extends AbstractResource {

	public Search(JSONObject obj) throws JSONException {
		super(obj);
	}

}
