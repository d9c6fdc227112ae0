package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in session; its id is also the middleware session key.
 */
public class Session extends AbstractResource {

	@Nullable
	public String id;

	public Session(JSONObject obj) throws JSONException {
		super(obj);
		// Null when absent, and then there is no session key to send.
		id = optString(obj, "id");
	}

}
