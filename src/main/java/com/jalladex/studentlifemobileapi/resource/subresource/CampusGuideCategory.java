/*
 * Reads one campus guide section from its JSON: its id, its name and the tiles that belong to it.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A section of the campus guide.
 */
public class CampusGuideCategory extends AbstractResource.AbstractSubResource {

	public int id;
	@Nullable
	public String name;
	@NonNull
	public List<CampusGuideTile> tiles;

	public CampusGuideCategory(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
		// Each entry of the tiles array is read as a CampusGuideTile; the field is marked
		// non-null.
		tiles = optResourceList(CampusGuideTile.class, obj, "tiles");
	}

}
