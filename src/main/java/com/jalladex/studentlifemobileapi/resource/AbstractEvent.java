/*
 * Reads the event fields common to campus and user events from a JSON object, after the superclass
 * has read the location and coordinates. Each public field is named after its JSON key, so
 * toJSONObject writes it back under the same key. A missing or JSON-null key gives a null string,
 * 0 for the id and times, false for the all-day flag, and -1 for the check-out, rating and
 * feedback numbers. The getters return these fields for EventInterface.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields shared by campus events and user events (times in epoch seconds).
 */
public abstract class AbstractEvent extends AbstractResourceWithLocation implements EventInterface {

	public int id;
	@Nullable
	public String title;
	@Nullable
	public String description;
	public long start;
	public long end;
	public boolean is_all_day;
	@Nullable
	public String image_url;
	public long check_out_time_epoch; // -1 when absent
	public int rating_scale_maximum; // -1 when absent
	public int user_rating_percent; // -1 when absent
	@Nullable
	public String user_feedback_text;
	@Nullable
	public String custom_basic_feedback_label;

	/**
	 * super(obj) runs first so the kept source JSON and the location fields are set before these
	 * reads. A value that cannot be read as the field's type also gives the default instead of
	 * throwing.
	 */
	protected AbstractEvent(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		title = optString(obj, "title");
		description = optString(obj, "description");
		start = optLong(obj, "start", 0);
		end = optLong(obj, "end", 0);
		is_all_day = optBool(obj, "is_all_day", false);
		image_url = optString(obj, "image_url");
		check_out_time_epoch = optLong(obj, "check_out_time_epoch", -1L);
		rating_scale_maximum = optInt(obj, "rating_scale_maximum", -1);
		user_rating_percent = optInt(obj, "user_rating_percent", -1);
		user_feedback_text = optString(obj, "user_feedback_text");
		custom_basic_feedback_label = optString(obj, "custom_basic_feedback_label");
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public long getStart() {
		return start;
	}

	@Override
	public boolean isAllDay() {
		return is_all_day;
	}

}
