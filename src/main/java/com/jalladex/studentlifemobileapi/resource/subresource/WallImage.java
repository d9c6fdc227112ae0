package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class WallImage extends AbstractResource.AbstractSubResource {

	public WallImage(JSONObject obj) throws JSONException {
		super(obj);
	}

}
