package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A favorite of the user's home page; id is null for suggested favorites.
 */
public class UserFavorite extends AbstractResource {

	@Nullable
	public Integer id;
	public int obj_type;
	public int obj_id;
	@Nullable
	public JSONObject obj;

	public UserFavorite(JSONObject obj) throws JSONException {
		super(obj);
		id = optInteger(obj, "id");
		obj_type = optInt(obj, "obj_type", 0);
		obj_id = optInt(obj, "obj_id", 0);
		// this. is needed: the parameter is also named obj, so a bare obj would assign to the
		// parameter.
		this.obj = optJSONObject(obj, "obj");
	}

	/** obj_type of campus links of the campus guide (1) and of the profile page (2). */
	public static final int OBJ_TYPE_GUIDE_CAMPUS_LINK = 1;
	public static final int OBJ_TYPE_PROFILE_CAMPUS_LINK = 2;

	/** The favorited campus link (obj) when this favorite is one, else null. */
	@Nullable
	public CampusLink getObjAsCampusLink() {
		// Only the two campus link types are parsed; other types give null even when obj is set.
		if (obj == null || (obj_type != OBJ_TYPE_GUIDE_CAMPUS_LINK && obj_type != OBJ_TYPE_PROFILE_CAMPUS_LINK)) return null;
		try {
			return new CampusLink(obj);
		} catch (JSONException e) {
			// A malformed link gives null instead of propagating the exception.
			return null;
		}
	}

}
