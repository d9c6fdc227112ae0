package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class MetadataInformation extends AbstractResource.AbstractSubResource {

	public MetadataInformation(JSONObject obj) throws JSONException {
		super(obj);
	}

}
