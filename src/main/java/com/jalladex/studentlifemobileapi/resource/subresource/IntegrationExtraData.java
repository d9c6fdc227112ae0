package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationExtraData extends AbstractResource.AbstractSubResource {

	public IntegrationExtraData(JSONObject obj) throws JSONException {
		super(obj);
	}

}
