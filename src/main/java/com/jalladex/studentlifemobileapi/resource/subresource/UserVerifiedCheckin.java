package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.CampusServiceProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A check-in with a service provider, and its rating.
 */
public class UserVerifiedCheckin extends AbstractResource.AbstractSubResource {

	public int verified_checkin_id;
	public long check_in_time_epoch;
	public long check_out_time_epoch; // -1 when absent
	public int user_rating_percent; // -1 when absent
	@Nullable
	public String user_feedback_text;

	public UserVerifiedCheckin(JSONObject obj) throws JSONException {
		super(obj);
		verified_checkin_id = optInt(obj, "verified_checkin_id", 0);
		check_in_time_epoch = optLong(obj, "check_in_time_epoch", 0);
		// -1, not 0, marks that there was no check-out, which is what isNowRatable tests.
		check_out_time_epoch = optLong(obj, "check_out_time_epoch", -1L);
		user_rating_percent = optInt(obj, "user_rating_percent", -1);
		user_feedback_text = optString(obj, "user_feedback_text");
	}

	/**
	 * Rating is open once the visit is over (checked out, or checked in at least
	 * minSecondsSinceCheckin ago) and no rating was given (user_rating_percent -1).
	 */
	public boolean isNowRatable(@Nullable CampusServiceProvider provider, long minSecondsSinceCheckin) {
		// Without a provider nothing is rated. Any rating other than -1, including 0, counts as
		// already rated.
		if (provider == null || user_rating_percent != -1) return false;
		long now = System.currentTimeMillis() / 1000L;
		// Example: checked in at 1000 with a minimum of 3600 seconds, rating opens at now 4600.
		return check_out_time_epoch != -1 || now - check_in_time_epoch >= minSecondsSinceCheckin;
	}

}
