/*
 * Holds a user as shown in lists, built either from JSON or from four plain values, and gives its
 * id to CommunityMemberInterface. The related admin data is kept as a raw JSONObject, and
 * hasCCUserBadge depends only on whether that object is present.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as shown in lists (likers, members).
 */
public class SimpleUser extends AbstractResource implements CommunityMemberInterface {

	public int id;
	@Nullable
	public String username;
	@Nullable
	public String avatar_thumb_url;
	@Nullable
	public JSONObject related_cc_admin_data;

	public SimpleUser(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		username = optString(obj, "username");
		avatar_thumb_url = optString(obj, "avatar_thumb_url");
		related_cc_admin_data = optJSONObject(obj, "related_cc_admin_data");
	}

	@Override
	public int getId() {
		return id;
	}

	public SimpleUser(int id, @Nullable String username, @Nullable String avatarThumbUrl, @Nullable JSONObject relatedCCAdminData) {
		super();
		this.id = id;
		this.username = username;
		this.avatar_thumb_url = avatarThumbUrl;
		this.related_cc_admin_data = relatedCCAdminData;
	}

	public boolean hasCCUserBadge() {
		// Any object counts, even an empty one, because its contents are never read here.
		return related_cc_admin_data != null;
	}

}
