package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session token for an embedded external web app.
 */
public class ExternalSession extends AbstractResource {

	@Nullable
	public String id;

	public ExternalSession(JSONObject obj) throws JSONException {
		super(obj);
		// This id is a string, unlike the int ids of the other resources.
		id = optString(obj, "id");
	}

}
