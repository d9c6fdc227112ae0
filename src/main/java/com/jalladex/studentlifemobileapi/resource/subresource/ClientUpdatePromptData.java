package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientUpdatePromptData extends AbstractResource.AbstractSubResource {

	public ClientUpdatePromptData(JSONObject obj) throws JSONException {
		super(obj);
	}

}
