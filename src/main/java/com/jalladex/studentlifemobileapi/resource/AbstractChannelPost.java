/*
 * Builds a channel post from a JSON object and exposes a few read-only helpers over the parsed
 * fields. Subclasses call the protected constructor, which runs the AbstractResource setup first
 * and then reads each key through that class's optional-read helpers, falling back to a per-field
 * default. Nested objects and arrays become resource types, and each accessor derives its answer
 * from these public fields.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.CommunityMemberInfo;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.studentlifemobileapi.resource.subresource.WallImage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields shared by channel posts and their replies.
 */
public abstract class AbstractChannelPost extends AbstractResource {

	public int id;
	public int channel_id;
	public int member_id;
	public int member_type;
	@Nullable
	public CommunityMemberInfo member_info;
	@Nullable
	public ReadyRichText message_json;
	@NonNull
	public List<WallImage> image_list;
	@NonNull
	public List<MetadataInformation> metadata;
	public long added_time;
	public int likes;
	public int user_like; // -1 when absent
	public int user_flag;
	public boolean is_hidden;
	@Nullable
	public JSONObject related_cc_admin_data;
	/**
	 * Being transient, this flag is skipped by Java serialization; it is set only in the
	 * constructor.
	 */
	public transient boolean hasInterpolatedRichText;

	protected AbstractChannelPost(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		channel_id = optInt(obj, "channel_id", 0);
		member_id = optInt(obj, "member_id", 0);
		member_type = optInt(obj, "member_type", 0);
		member_info = optResource(CommunityMemberInfo.class, obj, "member_info");
		message_json = optResource(ReadyRichText.class, obj, "message_json");
		image_list = optResourceList(WallImage.class, obj, "image_list");
		metadata = optResourceList(MetadataInformation.class, obj, "metadata");
		added_time = optLong(obj, "added_time", 0);
		likes = optInt(obj, "likes", 0);
		// The default of -1 is neither 0 nor 1, so a post without this key reports not liked.
		user_like = optInt(obj, "user_like", -1);
		user_flag = optInt(obj, "user_flag", 0);
		is_hidden = optBool(obj, "is_hidden", false);
		related_cc_admin_data = optJSONObject(obj, "related_cc_admin_data");
		// True only when a rich-text message was parsed, so a post whose message_json was absent
		// starts as false.
		hasInterpolatedRichText = message_json != null;
	}

	/**
	 * Returns added_time exactly as read, which is 0 when the key was missing.
	 */
	public long getAddedTimeEpochSeconds() {
		return added_time;
	}

	public int getLikesCount() {
		return likes;
	}

	@Nullable
	public String getAuthorDisplayName() {
		return member_info == null ? null : member_info.name;
	}

	/**
	 * Any non-null admin data object counts as a badge, whatever it contains.
	 */
	public boolean hasAuthorCCUserBadge() {
		return related_cc_admin_data != null;
	}

	public boolean hasCurrentUserLiked() {
		return user_like == 1;
	}

	/**
	 * Only the value 1 counts as flagged; 0, the default, or any other number gives false.
	 */
	public boolean hasCurrentUserFlagged() {
		return user_flag == 1;
	}

	public boolean isHiddenPost() {
		return is_hidden;
	}

}
