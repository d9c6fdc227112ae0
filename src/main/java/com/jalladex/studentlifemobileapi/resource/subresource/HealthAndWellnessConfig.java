package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthAndWellnessConfig extends AbstractResource.AbstractSubResource {

	public HealthAndWellnessConfig(JSONObject obj) throws JSONException {
		super(obj);
	}

}
