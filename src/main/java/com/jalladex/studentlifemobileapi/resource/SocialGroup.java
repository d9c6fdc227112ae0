/*
 * Reads a group and the current user's standing in it from JSON, with missing numbers as 0 and
 * missing flags as false. The nested SocialGroupType maps the numeric type field to a kind and
 * treats unknown codes as generic. isSocialGroupOfType tests a group against several kinds through
 * that mapping. Two static helpers add a case-insensitive name order and a wall check that accepts
 * null.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group (club, course, calendar) with the user's membership and posting rights.
 */
public class SocialGroup extends AbstractResource {

	public int id;
	@Nullable
	public String name;
	@Nullable
	public String image_url;
	public int type;
	public int related_obj_id;
	public boolean is_member;
	public boolean is_membership_visible;
	public int member_count;
	public int member_type;
	public int min_commenting_member_type;
	public int min_posting_member_type;
	public int num_unread_threads;
	public int group_message_max_length;
	public boolean receive_notification;
	public boolean is_wall_disabled;

	public SocialGroup(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
		image_url = optString(obj, "image_url");
		type = optInt(obj, "type", 0);
		related_obj_id = optInt(obj, "related_obj_id", 0);
		is_member = optBool(obj, "is_member", false);
		is_membership_visible = optBool(obj, "is_membership_visible", false);
		member_count = optInt(obj, "member_count", 0);
		member_type = optInt(obj, "member_type", 0);
		min_commenting_member_type = optInt(obj, "min_commenting_member_type", 0);
		min_posting_member_type = optInt(obj, "min_posting_member_type", 0);
		num_unread_threads = optInt(obj, "num_unread_threads", 0);
		group_message_max_length = optInt(obj, "group_message_max_length", 0);
		receive_notification = optBool(obj, "receive_notification", false);
		is_wall_disabled = optBool(obj, "is_wall_disabled", false);
	}

	/** Kinds of group; code is the backend's type value. */
	public enum SocialGroupType {
		TYPE_GENERIC(0),
		TYPE_STORE_CLUB(1),
		TYPE_CALENDAR(2),
		TYPE_COURSE_INTEGRATED(3);

		public final int code;

		SocialGroupType(int code) {
			this.code = code;
		}

		/** Null group gives null; unknown codes are generic groups. */
		@Nullable
		public static SocialGroupType getSocialGroupType(@Nullable SocialGroup group) {
			// Example: type 3 gives TYPE_COURSE_INTEGRATED and type 7 falls through to
			// TYPE_GENERIC. Only a null group gives null.
			if (group == null) return null;
			for (SocialGroupType type : values()) {
				if (type.code == group.type) return type;
			}
			return TYPE_GENERIC;
		}

		public static boolean isSocialGroupOfType(@Nullable SocialGroup group, @NonNull SocialGroupType... types) {
			// A null group gives false for any listed kind, and calling with no kinds also gives
			// false. Because unknown codes map to TYPE_GENERIC, asking for TYPE_GENERIC also
			// matches groups with unrecognised type values.
			SocialGroupType groupType = getSocialGroupType(group);
			for (SocialGroupType type : types) {
				if (type == groupType) return true;
			}
			return false;
		}
	}

	/** Name order, ignoring case. */
	public static final Comparator<SocialGroup> SOCIAL_GROUP_BY_NAME_COMPARATOR = new Comparator<SocialGroup>() {
		@Override
		public int compare(SocialGroup a, SocialGroup b) {
			// Null names sort as empty strings, so unnamed groups come first. The groups
			// themselves must not be null, or reading name fails.
			String na = a.name == null ? "" : a.name;
			String nb = b.name == null ? "" : b.name;
			return na.compareToIgnoreCase(nb);
		}
	};

	/** True when the group's wall (threads) is switched off; null counts as disabled. */
	public static boolean isWallDisabled(@Nullable SocialGroup group) {
		// A null group counts as having its wall disabled, so callers need no separate null check
		// before using the wall.
		return group == null || group.is_wall_disabled;
	}

}
