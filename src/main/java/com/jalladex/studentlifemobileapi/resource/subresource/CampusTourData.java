package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusTourData extends AbstractResource.AbstractSubResource {

	public CampusTourData(JSONObject obj) throws JSONException {
		super(obj);
	}

}
