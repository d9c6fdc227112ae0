/*
 * Holds a course read from JSON with its extra-info and class-time sub-resources, or one built
 * directly from an id and three texts. isOnGoing scans the class times, so a course with no times
 * is never ongoing. Both constructors keep the two lists non-null, so that scan needs no null
 * check.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseExtraInfo;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A course of the school with its sections and class times.
 */
public class SchoolCourse extends AbstractResource {

	public int id;
	@Nullable
	public String course_code;
	@Nullable
	public String course_name;
	@Nullable
	public String course_description;
	@Nullable
	public String external_course_id;
	@NonNull
	public List<SchoolCourseExtraInfo> extra_info;
	@NonNull
	public List<SchoolCourseTime> time_info;

	public SchoolCourse(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		course_code = optString(obj, "course_code");
		course_name = optString(obj, "course_name");
		course_description = optString(obj, "course_description");
		external_course_id = optString(obj, "external_course_id");
		extra_info = optResourceList(SchoolCourseExtraInfo.class, obj, "extra_info");
		time_info = optResourceList(SchoolCourseTime.class, obj, "time_info");
	}

	/** A course built from another resource's fields (exam time lists). */
	public SchoolCourse(int id, @Nullable String courseName, @Nullable String courseCode, @Nullable String courseDescription) {
		super();
		this.id = id;
		this.course_name = courseName;
		this.course_code = courseCode;
		this.course_description = courseDescription;
		// Empty lists keep the non-null contract of the JSON-built instances, so isOnGoing on a
		// course built this way returns false.
		this.extra_info = new ArrayList<SchoolCourseExtraInfo>();
		this.time_info = new ArrayList<SchoolCourseTime>();
	}

	/** True when one of its course times is ongoing now. */
	public boolean isOnGoing() {
		// Stops at the first ongoing time. What counts as ongoing is decided entirely by
		// SchoolCourseTime.isOnGoing.
		for (SchoolCourseTime time : time_info) {
			if (time.isOnGoing()) return true;
		}
		return false;
	}

}
