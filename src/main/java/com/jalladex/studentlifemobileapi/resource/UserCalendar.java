package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class UserCalendar extends AbstractResource {

	public UserCalendar(JSONObject obj) throws JSONException {
		super(obj);
	}

}
