package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class ChannelPost extends AbstractResource {

	public ChannelPost(JSONObject obj) throws JSONException {
		super(obj);
	}

}
