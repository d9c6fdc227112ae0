/*
 * Reads a grade from JSON, where both link ids default to 0 when absent. The grade itself is kept
 * as text, so it is passed on without any numeric parsing.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A grade of a course or graded event.
 */
public class Grade extends AbstractResource {

	public int course_id;
	public int user_event_id;
	@Nullable
	public String grade;

	public Grade(JSONObject obj) throws JSONException {
		super(obj);
		course_id = optInt(obj, "course_id", 0);
		user_event_id = optInt(obj, "user_event_id", 0);
		grade = optString(obj, "grade");
	}

}
