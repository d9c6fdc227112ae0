package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class time of a course section: times in seconds of the day, dates in epoch seconds (-1 open).
 */
public class SchoolCourseTime extends AbstractResource.AbstractSubResource {

	public int id;
	public int local_id;
	@Nullable
	public Integer calendar_id;
	public int section_id;
	public int school_course_id;
	@Nullable
	public String external_course_id;
	public int added_user_id;
	@Nullable
	public String course_time_code;
	@Nullable
	public String section_name;
	public int section_type;
	public int day_of_week; // -1 when absent
	public int start_time;
	public int end_time;
	public long active_from; // -1 when absent
	public long active_until; // -1 when absent
	@Nullable
	public String instructor_name;
	@Nullable
	public String location;
	public double latitude;
	public double longitude;

	public SchoolCourseTime(JSONObject obj) throws JSONException {
		super(obj);
		// id must be read first, because local_id below defaults to it.
		id = optInt(obj, "id", 0);
		// the app keeps no copy under ids of its own: the local id is the server id unless one is given
		local_id = optInt(obj, "local_id", id);
		calendar_id = optInteger(obj, "calendar_id");
		section_id = optInt(obj, "section_id", 0);
		school_course_id = optInt(obj, "school_course_id", 0);
		external_course_id = optString(obj, "external_course_id");
		added_user_id = optInt(obj, "added_user_id", 0);
		course_time_code = optString(obj, "course_time_code");
		section_name = optString(obj, "section_name");
		section_type = optInt(obj, "section_type", 0);
		// -1 rather than 0 marks an absent day, so 0 stays usable as a day code.
		day_of_week = optInt(obj, "day_of_week", -1);
		// start_time and end_time are seconds of the day, e.g. 9:30 is 34200.
		start_time = optInt(obj, "start_time", 0);
		end_time = optInt(obj, "end_time", 0);
		// -1 marks an open bound, which isOnGoing treats as no limit on that side.
		active_from = optLong(obj, "active_from", -1L);
		active_until = optLong(obj, "active_until", -1L);
		instructor_name = optString(obj, "instructor_name");
		location = optString(obj, "location");
		// 0 when absent, so a missing position reads as 0,0.
		latitude = optDouble(obj, "latitude", 0);
		longitude = optDouble(obj, "longitude", 0);
	}

	/** Kinds of section; sectionTypeCode is the backend's section_type (0: not given). */
	public enum SectionType {
		LECTURE(1),
		LABORATORY(2),
		TUTORIAL(3);

		public final int sectionTypeCode;

		SectionType(int sectionTypeCode) {
			this.sectionTypeCode = sectionTypeCode;
		}
	}

	/** True when now falls in [active_from, active_until] (epoch seconds); -1 is an open bound. */
	public boolean isOnGoing() {
		long now = System.currentTimeMillis() / 1000L;
		// Both bounds are inclusive: active_until equal to now still counts as ongoing.
		return (active_from == -1 || active_from <= now) && (active_until == -1 || now <= active_until);
	}

	/** A class time entered by the user (times in seconds of the day, dates in epoch seconds). */
	public SchoolCourseTime(int id, int sectionId, int schoolCourseId, int addedUserId, long activeFrom, long activeUntil,
			int startTime, int endTime, int dayOfWeek, @Nullable String location, double latitude, double longitude) {
		// Unlike the JSON constructor, this leaves local_id at 0 rather than setting it to id.
		// calendar_id and the section fields stay unset.
		super();
		this.id = id;
		this.section_id = sectionId;
		this.school_course_id = schoolCourseId;
		this.added_user_id = addedUserId;
		this.active_from = activeFrom;
		this.active_until = activeUntil;
		this.start_time = startTime;
		this.end_time = endTime;
		this.day_of_week = dayOfWeek;
		this.location = location;
		this.latitude = latitude;
		this.longitude = longitude;
	}

}
