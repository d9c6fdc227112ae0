package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class RRTRowTextContent extends AbstractResource.AbstractSubResource {

	public RRTRowTextContent(JSONObject obj) throws JSONException {
		super(obj);
	}

}
