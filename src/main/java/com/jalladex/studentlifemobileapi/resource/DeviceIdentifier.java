package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdentifier extends AbstractResource {

	public DeviceIdentifier(JSONObject obj) throws JSONException {
		super(obj);
	}

}
