/*
 * Reads one roster entry's first name, last name and faculty flag from JSON. The flag passes false
 * as its default, so an entry counts as faculty only when the JSON says so.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person on a course's roster.
 */
public class CourseRosterItem extends AbstractResource {

	@Nullable
	public String first_name;
	@Nullable
	public String last_name;
	public boolean is_faculty;

	public CourseRosterItem(JSONObject obj) throws JSONException {
		super(obj);
		first_name = optString(obj, "first_name");
		last_name = optString(obj, "last_name");
		is_faculty = optBool(obj, "is_faculty", false);
	}

}
