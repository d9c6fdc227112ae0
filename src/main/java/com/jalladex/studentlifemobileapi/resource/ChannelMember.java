package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class ChannelMember extends AbstractResource {

	public ChannelMember(JSONObject obj) throws JSONException {
		super(obj);
	}

}
