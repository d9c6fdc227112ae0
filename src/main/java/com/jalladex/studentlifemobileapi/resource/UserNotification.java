/*
 * Reads one notification from a JSON object. It holds the display text with a string map of values
 * for it, a list of WallImage entries, the ids of related objects, and the update and read times.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notification of the notification centre.
 */
public class UserNotification extends AbstractResource {

	public int id;
	public int notification_type;
	@Nullable
	public String display_text;
	@Nullable
	public Map<String, String> display_text_data;
	@NonNull
	public List<WallImage> image_list;
	public long content_updated_time_epoch;
	public int extra_obj_id;
	/**
	 * A boxed Integer, so it may be null, unlike extra_obj_id, which is a plain int with fallback
	 * 0.
	 */
	@Nullable
	public Integer related_obj_id;
	/**
	 * Given -1 as its fallback, unlike content_updated_time_epoch, which gets 0.
	 */
	public long read_at_epoch; // -1 when absent

	public UserNotification(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		notification_type = optInt(obj, "notification_type", 0);
		display_text = optString(obj, "display_text");
		display_text_data = optStringMap(obj, "display_text_data");
		image_list = optResourceList(WallImage.class, obj, "image_list");
		content_updated_time_epoch = optLong(obj, "content_updated_time_epoch", 0);
		extra_obj_id = optInt(obj, "extra_obj_id", 0);
		related_obj_id = optInteger(obj, "related_obj_id");
		read_at_epoch = optLong(obj, "read_at_epoch", -1L);
	}

}
