/*
 * Reads one global search hit from JSON, with obj_type as a free string that tells the kinds
 * apart. Because category uses -1 for a missing value, category 0 stays a real value.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A global search result; obj_type names its kind.
 */
public class Search extends AbstractResource {

	public int id;
	@Nullable
	public String name;
	@Nullable
	public String description;
	@Nullable
	public String img_url;
	@Nullable
	public String obj_type;
	public int category; // -1 when absent

	public Search(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
		description = optString(obj, "description");
		img_url = optString(obj, "img_url");
		obj_type = optString(obj, "obj_type");
		category = optInt(obj, "category", -1);
	}

}
