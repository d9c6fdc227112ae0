/*
 * A sub-resource that reads no fields of its own; only the superclass constructor handles the
 * JSON.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicFields extends AbstractResource.AbstractSubResource {

	public DynamicFields(JSONObject obj) throws JSONException {
		super(obj);
	}

}
