/*
 * Reads a campus wall thread on top of the shared rich-post fields: its rich-text message, plus a
 * comment count and post type that both pass 0 as their default.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A thread of the campus wall (feed).
 */
public class CampusWallThread extends AbstractRichWallPost implements WallPost {

	@Nullable
	public ReadyRichText message;
	public int comment_count;
	public int post_type;

	public CampusWallThread(JSONObject obj) throws JSONException {
		super(obj);
		message = optResource(ReadyRichText.class, obj, "message");
		// comment_count is taken from the JSON as given, not counted from any loaded comments.
		comment_count = optInt(obj, "comment_count", 0);
		post_type = optInt(obj, "post_type", 0);
	}

}
