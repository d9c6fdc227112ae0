package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class FormBlockContent extends AbstractResource.AbstractSubResource {

	public FormBlockContent(JSONObject obj) throws JSONException {
		super(obj);
	}

}
