package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelMembershipData extends AbstractResource.AbstractSubResource {

	public ChannelMembershipData(JSONObject obj) throws JSONException {
		super(obj);
	}

}
