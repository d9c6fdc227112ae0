package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class SchoolCampaign extends AbstractResource {

	public SchoolCampaign(JSONObject obj) throws JSONException {
		super(obj);
	}

}
