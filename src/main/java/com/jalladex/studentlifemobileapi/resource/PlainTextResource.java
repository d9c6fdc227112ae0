package com.jalladex.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A response with no resource of interest (success only).
 */
public class PlainTextResource extends AbstractResource {



	/**
	 * Only the base resource fields are read; the body holds nothing else.
	 */
	public PlainTextResource(JSONObject obj) throws JSONException {
		super(obj);
	}

}
