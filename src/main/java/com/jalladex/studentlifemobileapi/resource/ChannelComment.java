/*
 * Adapts a channel reply to WallComment. The id and display name come from AbstractChannelPost
 * members, and the raw text is the plain text of the inherited message_json, or null when that is
 * null.
 */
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
	public int getId() {
		return id;
	}

	@Override
	public String getDisplayName() {
		return getAuthorDisplayName();
	}

	@Override
	public String getCommentRawText() {
		return message_json == null ? null : message_json.plain_text;
	}

}
