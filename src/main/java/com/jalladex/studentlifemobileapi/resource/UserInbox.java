/*
 * Reads one inbox conversation from a JSON object. This includes the other user, built as a nested
 * User from the other_user key, and an unread count that falls back to 0.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A conversation of the user's inbox.
 */
public class UserInbox extends AbstractResource {

	public int id;
	public int other_user_id;
	@Nullable
	public User other_user;
	@Nullable
	public String last_message;
	public boolean last_message_is_image;
	/**
	 * Uses -1 rather than 0 as its fallback, so it can be told apart from a zero timestamp.
	 */
	public long last_message_time; // -1 when absent
	public int num_unread;

	public UserInbox(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		other_user_id = optInt(obj, "other_user_id", 0);
		other_user = optResource(User.class, obj, "other_user");
		last_message = optString(obj, "last_message");
		last_message_is_image = optBool(obj, "last_message_is_image", false);
		last_message_time = optLong(obj, "last_message_time", -1L);
		num_unread = optInt(obj, "num_unread", 0);
	}

}
