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
public class SocialGroupSubComment extends AbstractResource implements WallComment {

	public int id;
	public int comment_id;
	public int user_id;
	@Nullable
	public String display_name;
	@Nullable
	public String avatar_thumb;
	public long added_time;
	@Nullable
	public ReadyRichText comment;

	public SocialGroupSubComment(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		comment_id = optInt(obj, "comment_id", 0);
		user_id = optInt(obj, "user_id", 0);
		display_name = optString(obj, "display_name");
		avatar_thumb = optString(obj, "avatar_thumb");
		added_time = optLong(obj, "added_time", 0);
		comment = optResource(ReadyRichText.class, obj, "comment");
	}

	@Override
	public boolean isTopLevelPost() {
		return false;
	}

	/** A local placeholder for a comment being sent (plain text, added now). */
	public SocialGroupSubComment(int userId, int parentId, @Nullable String displayName, @NonNull String text) {
		super();
		this.user_id = userId;
		this.comment_id = parentId;
		this.display_name = displayName;
		this.comment = new ReadyRichText(text, (RRTV2) null);
		this.added_time = System.currentTimeMillis() / 1000L;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getDisplayName() {
		return display_name;
	}

	/** The comment text as HTML (escaped plain text). */
	@Override
	public String getCommentHtmlText() {
		return plainTextToHtml(getCommentRawText());
	}

	@Override
	public String getCommentRawText() {
		return comment == null ? null : comment.plain_text;
	}

	@Override
	public long getAddedTimeEpochSeconds() {
		return added_time;
	}

	@Override
	public int getSubCommentsCount() {
		return 0;
	}

}
