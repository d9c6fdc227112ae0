/*
 * Reads a service category's id and name from JSON, passing 0 as the id's default, after the base
 * resource constructor has taken the same object.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of campus services.
 */
public class CampusServiceCategory extends AbstractResource {

	public int id;
	@Nullable
	public String name;

	public CampusServiceCategory(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
	}

}
