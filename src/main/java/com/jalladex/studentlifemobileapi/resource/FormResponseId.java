package com.jalladex.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The id of a form response being filled in.
 */
public class FormResponseId extends AbstractResource {

	public int id;

	/**
	 * Only the id is read; 0 when absent.
	 */
	public FormResponseId(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
	}

}
