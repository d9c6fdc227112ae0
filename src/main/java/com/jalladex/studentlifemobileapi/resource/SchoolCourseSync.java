/*
 * Reads the outcome of a course sync from JSON as a single status number, which is 0 when the key
 * is absent.
 */
package com.jalladex.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a course sync request.
 */
public class SchoolCourseSync extends AbstractResource {

	public int course_sync_status;

	public SchoolCourseSync(JSONObject obj) throws JSONException {
		super(obj);
		course_sync_status = optInt(obj, "course_sync_status", 0);
	}

}
