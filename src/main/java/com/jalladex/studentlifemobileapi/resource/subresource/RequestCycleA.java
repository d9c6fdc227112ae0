package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCycleA extends AbstractResource.AbstractSubResource {

	public RequestCycleA(JSONObject obj) throws JSONException {
		super(obj);
	}

}
