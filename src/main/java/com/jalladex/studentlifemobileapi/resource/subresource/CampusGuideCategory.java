package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusGuideCategory extends AbstractResource.AbstractSubResource {

	public CampusGuideCategory(JSONObject obj) throws JSONException {
		super(obj);
	}

}
