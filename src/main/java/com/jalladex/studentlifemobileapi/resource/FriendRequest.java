/*
 * Holds a friend request read from JSON. Its id defaults to 0 when absent, and the other user is
 * built as a User by optResource and stays nullable.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend request from or to another user.
 */
public class FriendRequest extends AbstractResource {

	public int id;
	@Nullable
	public User other_user;

	public FriendRequest(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		other_user = optResource(User.class, obj, "other_user");
	}

}
