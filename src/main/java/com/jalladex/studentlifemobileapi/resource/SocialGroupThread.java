/*
 * Reads a thread on a group wall from JSON: the owning group's id, its rich-text message and its
 * comment count, with the id and count defaulting to 0. The rest of the post is read by
 * AbstractRichWallPost.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A thread of a group wall.
 */
public class SocialGroupThread extends AbstractRichWallPost implements WallPost {

	public int group_id;
	@Nullable
	public ReadyRichText message;
	public int comment_count;

	public SocialGroupThread(JSONObject obj) throws JSONException {
		super(obj);
		group_id = optInt(obj, "group_id", 0);
		message = optResource(ReadyRichText.class, obj, "message");
		comment_count = optInt(obj, "comment_count", 0);
	}

}
