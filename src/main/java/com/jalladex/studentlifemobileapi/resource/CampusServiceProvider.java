/*
 * Parses a service provider and its list of verified check-ins from JSON. Two linear scans then
 * run over that list: one picks the latest check-in, the other the earliest check-in still
 * awaiting a rating. Both return null when no entry qualifies.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person or desk of a campus service that users check in with.
 */
public class CampusServiceProvider extends AbstractResource {

	public int id;
	@Nullable
	public String provider_name;
	@Nullable
	public String img_url;
	@Nullable
	public String campus_service_name;
	@Nullable
	public String campus_service_logo_url;
	@Nullable
	public String custom_basic_feedback_label;
	@NonNull
	public List<UserVerifiedCheckin> user_verified_checkins;

	public CampusServiceProvider(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		provider_name = optString(obj, "provider_name");
		img_url = optString(obj, "img_url");
		campus_service_name = optString(obj, "campus_service_name");
		campus_service_logo_url = optString(obj, "campus_service_logo_url");
		custom_basic_feedback_label = optString(obj, "custom_basic_feedback_label");
		user_verified_checkins = optResourceList(UserVerifiedCheckin.class, obj, "user_verified_checkins");
	}

	/** The check-in with the latest check-in time, or null. */
	@Nullable
	public UserVerifiedCheckin getMostRecentCheckin() {
		UserVerifiedCheckin result = null;
		for (UserVerifiedCheckin checkin : user_verified_checkins) {
			// The strict greater-than keeps the first of equal times; for example, times 100, 300,
			// 300 return the first entry with 300. An empty list leaves result null.
			if (result == null || checkin.check_in_time_epoch > result.check_in_time_epoch) result = checkin;
		}
		return result;
	}

	/** The earliest check-in not rated yet (user_rating_percent -1), or null. */
	@Nullable
	public UserVerifiedCheckin getOldestUnratedUserVerifiedCheckin() {
		UserVerifiedCheckin result = null;
		for (UserVerifiedCheckin checkin : user_verified_checkins) {
			// Any entry whose rating is not -1 is skipped before the comparison, so a list of only
			// rated check-ins yields null.
			if (checkin.user_rating_percent != -1) continue;
			// The strict less-than keeps the earlier-listed of tied times; for example, unrated
			// times 500, 200, 200 give the first 200.
			if (result == null || checkin.check_in_time_epoch < result.check_in_time_epoch) result = checkin;
		}
		return result;
	}

}
