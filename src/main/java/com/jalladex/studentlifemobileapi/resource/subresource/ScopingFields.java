/*
 * Reads three flags of a configuration form field from JSON; each defaults to false, so a missing
 * key reads as a hidden, unpopulated, non-boolean field.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A field of an integration configuration form.
 */
public class ScopingFields extends AbstractResource.AbstractSubResource {

	public boolean is_boolean;
	public boolean populated;
	public boolean visible;

	public ScopingFields(JSONObject obj) throws JSONException {
		super(obj);
		is_boolean = optBool(obj, "is_boolean", false);
		populated = optBool(obj, "populated", false);
		visible = optBool(obj, "visible", false);
	}

}
