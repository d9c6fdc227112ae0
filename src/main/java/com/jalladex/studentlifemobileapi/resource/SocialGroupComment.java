/*
 * Reads a comment on a group thread from JSON, or builds a local copy of a comment still being
 * sent. It answers the WallComment methods from its own fields. The body is a ReadyRichText, and
 * the raw text handed out is that body's plain_text.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.RRTV2;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment on a group thread.
 */
public class SocialGroupComment extends AbstractRichWallPost implements WallComment {

	public int group_thread_id;
	@Nullable
	public ReadyRichText comment;
	public int sub_comment_count;

	public SocialGroupComment(JSONObject obj) throws JSONException {
		super(obj);
		group_thread_id = optInt(obj, "group_thread_id", 0);
		comment = optResource(ReadyRichText.class, obj, "comment");
		sub_comment_count = optInt(obj, "sub_comment_count", 0);
	}

	/** A local placeholder for a comment being sent (plain text, added now). */
	public SocialGroupComment(int userId, int parentId, @Nullable String displayName, @NonNull String text) {
		super(userId, displayName);
		this.group_thread_id = parentId;
		// The placeholder carries only the typed text with no RRTV2 formatting, and the cast fixes
		// which constructor receives that null.
		this.comment = new ReadyRichText(text, (RRTV2) null);
	}

	@Override
	public String getCommentRawText() {
		// Null when the comment body was missing from the JSON.
		return comment == null ? null : comment.plain_text;
	}

	@Override
	public int getSubCommentsCount() {
		// A locally built placeholder reports 0, the field's default, since its constructor never
		// sets this count.
		return sub_comment_count;
	}

}
