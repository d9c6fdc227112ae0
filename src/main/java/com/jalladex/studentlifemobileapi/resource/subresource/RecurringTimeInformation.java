package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class RecurringTimeInformation extends AbstractResource.AbstractSubResource {

	public RecurringTimeInformation(JSONObject obj) throws JSONException {
		super(obj);
	}

}
