/*
 * Holds one chat message, read from a JSON object or built field by field by the second
 * constructor. Both constructors set the same nine fields, and the JSON one uses 0 or false as the
 * fallback for numbers and flags.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat message between two users (time in epoch seconds).
 */
public class UserChatMessage extends AbstractResource {

	public int id;
	public int from_user_id;
	public int to_user_id;
	public boolean has_image;
	@Nullable
	public String message;
	@Nullable
	public String message_ref_id;
	@Nullable
	public String image_url;
	public long time;
	public boolean is_read;

	public UserChatMessage(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		from_user_id = optInt(obj, "from_user_id", 0);
		to_user_id = optInt(obj, "to_user_id", 0);
		has_image = optBool(obj, "has_image", false);
		message = optString(obj, "message");
		message_ref_id = optString(obj, "message_ref_id");
		image_url = optString(obj, "image_url");
		time = optLong(obj, "time", 0);
		is_read = optBool(obj, "is_read", false);
	}

	/** A message made in the app (sent, received over chat, or the typing placeholder). */
	public UserChatMessage(int id, @Nullable String messageRefId, int fromUserId, int toUserId, @Nullable String message, long time,
			boolean hasImage, @Nullable String imageUrl, boolean isRead) {
		// Uses the no-argument parent constructor, so no JSON object lies behind a message built
		// here. Every value, including the time, is stored exactly as given.
		super();
		this.id = id;
		this.message_ref_id = messageRefId;
		this.from_user_id = fromUserId;
		this.to_user_id = toUserId;
		this.message = message;
		this.time = time;
		this.has_image = hasImage;
		this.image_url = imageUrl;
		this.is_read = isRead;
	}

}
