package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A thread of a group wall.
 */
public class SocialGroupThread extends AbstractResource implements WallPost {

	public int id;
	public int group_id;
	public int user_id;
	@Nullable
	public String display_name;
	@Nullable
	public String avatar_thumb;
	public long added_time;
	@Nullable
	public ReadyRichText message;
	public int comment_count;
	public boolean has_image;
	@NonNull
	public List<WallImage> image_list;
	public boolean is_hidden;
	public int likes;
	public int user_like; // -1 when absent
	@NonNull
	public List<MetadataInformation> metadata;
	@Nullable
	public JSONObject related_cc_admin_data;

	public SocialGroupThread(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		group_id = optInt(obj, "group_id", 0);
		user_id = optInt(obj, "user_id", 0);
		display_name = optString(obj, "display_name");
		avatar_thumb = optString(obj, "avatar_thumb");
		added_time = optLong(obj, "added_time", 0);
		message = optResource(ReadyRichText.class, obj, "message");
		comment_count = optInt(obj, "comment_count", 0);
		has_image = optBool(obj, "has_image", false);
		image_list = optResourceList(WallImage.class, obj, "image_list");
		is_hidden = optBool(obj, "is_hidden", false);
		likes = optInt(obj, "likes", 0);
		user_like = optInt(obj, "user_like", -1);
		metadata = optResourceList(MetadataInformation.class, obj, "metadata");
		related_cc_admin_data = optJSONObject(obj, "related_cc_admin_data");
	}

	/** The author is linked to a community admin account. */
	public boolean hasAuthorCCUserBadge() {
		return related_cc_admin_data != null;
	}

	@Override
	public boolean isTopLevelPost() {
		return true;
	}

}
