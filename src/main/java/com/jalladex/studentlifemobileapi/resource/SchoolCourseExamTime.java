/*
 * Reads one exam sitting from JSON, carrying the course code, course name, section and instructor
 * along with the times. The start defaults to 0 but the end to -1, so only the end has a marker
 * for being absent.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An exam time of a course (epoch seconds; end -1 when not given).
 */
public class SchoolCourseExamTime extends AbstractResource {

	public int id;
	public int school_course_id;
	@Nullable
	public String course_code;
	@Nullable
	public String course_name;
	@Nullable
	public String section_name;
	@Nullable
	public String instructor_name;
	@Nullable
	public String name_start;
	@Nullable
	public String name_end;
	@Nullable
	public String location;
	/**
	 * Missing coordinates become 0.0, which is also a real point, so an absent location cannot be
	 * told from a genuine zero.
	 */
	public double latitude;
	public double longitude;
	public long start_time;
	public long end_time; // -1 when absent

	public SchoolCourseExamTime(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		school_course_id = optInt(obj, "school_course_id", 0);
		course_code = optString(obj, "course_code");
		course_name = optString(obj, "course_name");
		section_name = optString(obj, "section_name");
		instructor_name = optString(obj, "instructor_name");
		name_start = optString(obj, "name_start");
		name_end = optString(obj, "name_end");
		location = optString(obj, "location");
		latitude = optDouble(obj, "latitude", 0);
		longitude = optDouble(obj, "longitude", 0);
		start_time = optLong(obj, "start_time", 0);
		// Code computing a duration must check for -1 before subtracting start_time.
		end_time = optLong(obj, "end_time", -1L);
	}

}
