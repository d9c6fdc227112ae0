package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class MetadataInformationDataListEntry extends AbstractResource.AbstractSubResource {

	public MetadataInformationDataListEntry(JSONObject obj) throws JSONException {
		super(obj);
	}

}
