package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class ChannelComment extends AbstractResource {

	public ChannelComment(JSONObject obj) throws JSONException {
		super(obj);
	}

}
