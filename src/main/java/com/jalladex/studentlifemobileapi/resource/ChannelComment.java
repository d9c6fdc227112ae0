package com.jalladex.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply to a channel post.
 */
public class ChannelComment extends AbstractChannelPost implements WallComment {

	public int parent_post_id;

	public ChannelComment(JSONObject obj) throws JSONException {
		super(obj);
		parent_post_id = optInt(obj, "parent_post_id", 0);
	}

	@Override
	public boolean isTopLevelPost() {
		return false;
	}

}
