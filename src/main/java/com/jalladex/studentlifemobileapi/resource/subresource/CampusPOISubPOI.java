package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusPOISubPOI extends AbstractResource.AbstractSubResource {

	public CampusPOISubPOI(JSONObject obj) throws JSONException {
		super(obj);
	}

}
