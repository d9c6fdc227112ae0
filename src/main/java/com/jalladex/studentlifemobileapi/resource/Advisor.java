/*
 * Holds an advisor's id and contact details read from JSON. A missing or null key gives id 0 or a
 * null string.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An academic advisor of the user's curriculum.
 */
public class Advisor extends AbstractResource {

	public int id;
	@Nullable
	public String name;
	@Nullable
	public String email;
	@Nullable
	public String phone;

	public Advisor(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
		email = optString(obj, "email");
		phone = optString(obj, "phone");
	}

}
