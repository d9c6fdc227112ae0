package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class RRTV2 extends AbstractResource.AbstractSubResource {

	public RRTV2(JSONObject obj) throws JSONException {
		super(obj);
	}

}
