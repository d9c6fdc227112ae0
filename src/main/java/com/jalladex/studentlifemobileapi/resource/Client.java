package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class Client extends AbstractResource {

	public Client(JSONObject obj) throws JSONException {
		super(obj);
	}

}
