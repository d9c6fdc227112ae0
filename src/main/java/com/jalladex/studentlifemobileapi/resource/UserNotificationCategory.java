package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notification category the user can switch on or off.
 */
public class UserNotificationCategory extends AbstractResource {

	public int id;
	@Nullable
	public String name;

	public UserNotificationCategory(JSONObject obj) throws JSONException {
		super(obj);
		// id falls back to 0; name may be null.
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
	}

}
