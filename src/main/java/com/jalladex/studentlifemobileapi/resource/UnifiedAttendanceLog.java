package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class UnifiedAttendanceLog extends AbstractResource {

	public UnifiedAttendanceLog(JSONObject obj) throws JSONException {
		super(obj);
	}

}
