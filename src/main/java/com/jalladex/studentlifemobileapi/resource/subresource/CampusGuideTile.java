package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusGuideTile extends AbstractResource.AbstractSubResource {

	public CampusGuideTile(JSONObject obj) throws JSONException {
		super(obj);
	}

}
