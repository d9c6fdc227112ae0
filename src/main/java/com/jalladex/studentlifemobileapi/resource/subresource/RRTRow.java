package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class RRTRow extends AbstractResource.AbstractSubResource {

	public RRTRow(JSONObject obj) throws JSONException {
		super(obj);
	}

}
