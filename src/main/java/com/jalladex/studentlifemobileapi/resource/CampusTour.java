/*
 * Parses a guided tour's id, name, description, image and stops from JSON, passing 0 as the id's
 * default.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A guided tour: an ordered list of campus points.
 */
public class CampusTour extends AbstractResource {

	public int id;
	@Nullable
	public String name;
	@Nullable
	public String description;
	@Nullable
	public String img_url;
	@NonNull
	public List<CampusPOI> school_locations;

	public CampusTour(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
		description = optString(obj, "description");
		img_url = optString(obj, "img_url");
		// Each stop is built through the full CampusPOI constructor, and therefore through its
		// superclass, the same way a standalone map point is.
		school_locations = optResourceList(CampusPOI.class, obj, "school_locations");
	}

}
