/*
 * Reads a reply to a group comment from JSON, or builds a local placeholder while a reply is being
 * sent. comment_id links it to its parent comment. Unlike SocialGroupComment, it extends
 * AbstractWallUserPost and keeps no reply count.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.RRTV2;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply to a group comment.
 */
public class SocialGroupSubComment extends AbstractWallUserPost implements WallComment {

	public int comment_id;
	@Nullable
	public ReadyRichText comment;

	public SocialGroupSubComment(JSONObject obj) throws JSONException {
		super(obj);
		comment_id = optInt(obj, "comment_id", 0);
		comment = optResource(ReadyRichText.class, obj, "comment");
	}

	/** A local placeholder for a comment being sent (plain text, added now). */
	public SocialGroupSubComment(int userId, int parentId, @Nullable String displayName, @NonNull String text) {
		super(userId, displayName);
		this.comment_id = parentId;
		// The parent id is stored in comment_id, and the body holds plain text only, with no RRTV2
		// formatting.
		this.comment = new ReadyRichText(text, (RRTV2) null);
	}

	@Override
	public String getCommentRawText() {
		// Gives null when no comment body was present.
		return comment == null ? null : comment.plain_text;
	}

}
