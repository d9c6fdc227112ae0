package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Author and time shared by the campus wall and group wall threads, comments and replies.
 */
public abstract class AbstractWallUserPost extends AbstractResource {

	public int id;
	public int user_id;
	@Nullable
	public String display_name;
	@Nullable
	public String avatar_thumb;
	public long added_time;

	protected AbstractWallUserPost(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		user_id = optInt(obj, "user_id", 0);
		display_name = optString(obj, "display_name");
		avatar_thumb = optString(obj, "avatar_thumb");
		added_time = optLong(obj, "added_time", 0);
	}

	/** A local placeholder for a post being sent (added now). */
	protected AbstractWallUserPost(int userId, @Nullable String displayName) {
		// There is no source JSON, and id stays 0.
		super();
		this.user_id = userId;
		this.display_name = displayName;
		// Epoch seconds like the JSON value, truncated: 5,999 ms becomes 5 s.
		this.added_time = System.currentTimeMillis() / 1000L;
	}

	public int getId() {
		return id;
	}

	public String getDisplayName() {
		return display_name;
	}

	public long getAddedTimeEpochSeconds() {
		return added_time;
	}

}
