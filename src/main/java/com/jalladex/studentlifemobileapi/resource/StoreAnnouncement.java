package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class StoreAnnouncement extends AbstractResource {

	public StoreAnnouncement(JSONObject obj) throws JSONException {
		super(obj);
	}

}
