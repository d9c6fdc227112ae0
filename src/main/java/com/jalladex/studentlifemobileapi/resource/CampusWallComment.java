/*
 * Reads a campus wall comment. The rich-wall-post superclass takes the shared fields, and then the
 * thread id and the rich-text comment body are read here.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment on a campus wall thread.
 */
public class CampusWallComment extends AbstractRichWallPost implements WallComment {

	public int campus_thread_id;
	@Nullable
	public ReadyRichText comment;

	public CampusWallComment(JSONObject obj) throws JSONException {
		super(obj);
		campus_thread_id = optInt(obj, "campus_thread_id", 0);
		comment = optResource(ReadyRichText.class, obj, "comment");
	}

	@Override
	public String getCommentRawText() {
		// When comment is null this returns null rather than dereferencing it; otherwise it
		// returns only the plain_text part of the rich text.
		return comment == null ? null : comment.plain_text;
	}

}
