/*
 * Adds the count of direct replies, read from JSON with 0 as its default, to the shared channel
 * post fields.
 */
package com.jalladex.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A top-level post of a channel.
 */
public class ChannelPost extends AbstractChannelPost implements WallPost {

	public int num_direct_child_posts;

	public ChannelPost(JSONObject obj) throws JSONException {
		super(obj);
		num_direct_child_posts = optInt(obj, "num_direct_child_posts", 0);
	}

}
