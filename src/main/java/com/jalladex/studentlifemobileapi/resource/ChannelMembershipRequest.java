package com.jalladex.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

public class ChannelMembershipRequest extends AbstractResource {

	public ChannelMembershipRequest(JSONObject obj) throws JSONException {
		super(obj);
	}

}
