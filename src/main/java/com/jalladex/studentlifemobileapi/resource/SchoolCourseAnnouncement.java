/*
 * Reads a course announcement from JSON into public fields. Missing ids and a missing added_time
 * become 0, so an added_time of 0 means no time was given.
 */
package com.jalladex.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An announcement of a course.
 */
public class SchoolCourseAnnouncement extends AbstractResource {

	public int id;
	public int school_course_id;
	public String title;
	public String message;
	public long added_time;

	public SchoolCourseAnnouncement(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		school_course_id = optInt(obj, "school_course_id", 0);
		title = optString(obj, "title");
		message = optString(obj, "message");
		added_time = optLong(obj, "added_time", 0);
	}

}
