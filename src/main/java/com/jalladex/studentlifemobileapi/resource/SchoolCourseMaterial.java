/*
 * Reads one course material entry from JSON and keeps only its course code, which is annotated
 * nullable.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Material listed for a course.
 */
public class SchoolCourseMaterial extends AbstractResource {

	@Nullable
	public String course_code;

	public SchoolCourseMaterial(JSONObject obj) throws JSONException {
		super(obj);
		course_code = optString(obj, "course_code");
	}

}
