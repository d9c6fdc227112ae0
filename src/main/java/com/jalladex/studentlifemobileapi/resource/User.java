/*
 * Reads a user profile from a JSON object into public fields, one key per field, and adds a few
 * checks on those fields. Plain numbers and flags are given 0 or false as their fallback. The
 * friendship and blocking flags are read as Boolean objects, so they can stay null. Addresses,
 * secondary emails and read-only field names are read through the parent's list helpers, and the
 * community admin data is kept as a raw JSON object for the checks below.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.UserPersonalAddress;
import com.jalladex.studentlifemobileapi.resource.subresource.UserSecondaryEmail;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user profile; the current user also carries settings and chat credentials.
 */
public class User extends AbstractResource implements CommunityMemberInterface {

	public int id;
	@Nullable
	public String username;
	@Nullable
	public String firstname;
	@Nullable
	public String lastname;
	@Nullable
	public String email;
	@Nullable
	public String academic_year;
	public int access_level;
	@NonNull
	public List<UserPersonalAddress> addresses;
	@Nullable
	public String avatar_url;
	@Nullable
	public String avatar_thumb_url;
	@Nullable
	public String cover_photo_url;
	@Nullable
	public String looking_for;
	@Nullable
	public String member_position;
	public int member_type;
	public int school_id;
	public int school_persona_id;
	public int status;
	@Nullable
	public String temp_password;
	@Nullable
	public String jid;
	@Nullable
	public String jid_pass;
	public boolean is_dev;
	/**
	 * This and the next three flags are nullable Boolean, unlike the plain boolean flags, so
	 * callers must test for null before unboxing or they get a NullPointerException.
	 */
	@Nullable
	public Boolean is_blocked;
	@Nullable
	public Boolean is_friend;
	@Nullable
	public Boolean pending_friend_request_received;
	@Nullable
	public Boolean pending_friend_request_sent;
	public boolean primary_email_verified;
	@NonNull
	public List<String> read_only_fields;
	@NonNull
	public List<UserSecondaryEmail> secondary_emails;
	/**
	 * Kept as raw JSON. hasCCAdminId and hasCCUserBadge both test it, but with different
	 * strictness.
	 */
	@Nullable
	public JSONObject related_cc_admin_data;
	public boolean announcement_notify;
	public boolean campus_wall_notify;
	public boolean chat_notify;
	public boolean global_notify;
	public boolean group_wall_notify;
	public boolean receive_app_social_emails;

	public User(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		username = optString(obj, "username");
		firstname = optString(obj, "firstname");
		lastname = optString(obj, "lastname");
		email = optString(obj, "email");
		academic_year = optString(obj, "academic_year");
		access_level = optInt(obj, "access_level", 0);
		addresses = optResourceList(UserPersonalAddress.class, obj, "addresses");
		avatar_url = optString(obj, "avatar_url");
		avatar_thumb_url = optString(obj, "avatar_thumb_url");
		cover_photo_url = optString(obj, "cover_photo_url");
		looking_for = optString(obj, "looking_for");
		member_position = optString(obj, "member_position");
		member_type = optInt(obj, "member_type", 0);
		school_id = optInt(obj, "school_id", 0);
		school_persona_id = optInt(obj, "school_persona_id", 0);
		status = optInt(obj, "status", 0);
		temp_password = optString(obj, "temp_password");
		jid = optString(obj, "jid");
		jid_pass = optString(obj, "jid_pass");
		is_dev = optBool(obj, "is_dev", false);
		is_blocked = optBooleanObj(obj, "is_blocked");
		is_friend = optBooleanObj(obj, "is_friend");
		pending_friend_request_received = optBooleanObj(obj, "pending_friend_request_received");
		pending_friend_request_sent = optBooleanObj(obj, "pending_friend_request_sent");
		primary_email_verified = optBool(obj, "primary_email_verified", false);
		read_only_fields = optStringList(obj, "read_only_fields");
		secondary_emails = optResourceList(UserSecondaryEmail.class, obj, "secondary_emails");
		related_cc_admin_data = optJSONObject(obj, "related_cc_admin_data");
		announcement_notify = optBool(obj, "announcement_notify", false);
		campus_wall_notify = optBool(obj, "campus_wall_notify", false);
		chat_notify = optBool(obj, "chat_notify", false);
		global_notify = optBool(obj, "global_notify", false);
		group_wall_notify = optBool(obj, "group_wall_notify", false);
		receive_app_social_emails = optBool(obj, "receive_app_social_emails", false);
	}

	@Override
	public int getId() {
		return id;
	}

	/** Users with an admin account on the community side carry its data. */
	public boolean hasCCAdminId() {
		// Needs the object, an "id" key and a non-null value. So {"id": null} has the key but
		// fails, which means a user can show the badge below without having an admin id.
		return related_cc_admin_data != null && related_cc_admin_data.has("id") && !related_cc_admin_data.isNull("id");
	}

	/** The community badge shows for users linked to a community admin. */
	public boolean hasCCUserBadge() {
		// Only asks that the object exists, so even an empty {} gives true.
		return related_cc_admin_data != null;
	}

	/** Special members are those shown with a position (member_type above the plain member). */
	public boolean isSpecialMember() {
		// Any member_type above zero counts. Zero, which is the fallback passed when the value is
		// read, does not count, and neither does a negative value.
		return member_type > 0;
	}

	/** Non-empty address lines joined by ", " (null when there is nothing to show). */
	@Nullable
	public static String getAddressToString(@Nullable UserPersonalAddress address) {
		if (address == null) return null;
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] {address.address_line_1, address.address_line_2, address.city, address.province, address.postal_code, address.country}) {
			if (part == null || part.trim().isEmpty()) continue;
			// The separator goes before every part but the first, so no leading or trailing comma
			// is left.
			if (sb.length() > 0) sb.append(", ");
			sb.append(part.trim());
		}
		// When every part is null or blank, the result is null rather than an empty string.
		return sb.length() == 0 ? null : sb.toString();
	}

}
