package com.jalladex.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An announcement of a course.
 */
public class SchoolCourseAnnouncement extends AbstractResource {

	public int id;
	public int school_course_id;

	public SchoolCourseAnnouncement(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		school_course_id = optInt(obj, "school_course_id", 0);
	}

}
