package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class Event extends AbstractResource {

	public Event(JSONObject obj) throws JSONException {
		super(obj);
	}

}
