package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationConfigData extends AbstractResource.AbstractSubResource {

	public IntegrationConfigData(JSONObject obj) throws JSONException {
		super(obj);
	}

}
