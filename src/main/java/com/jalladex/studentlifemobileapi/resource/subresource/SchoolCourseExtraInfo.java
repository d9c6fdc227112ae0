/*
 * Parses a course's extra details from JSON: an optional school term id plus a calendar id,
 * grading mode text and final grade.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.utils.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolCourseExtraInfo extends AbstractResource.AbstractSubResource {

	public final int  school_term_id; //-1 when absent
	public final int  calendar_id;
	public final String grading_mode_str;
	public final String final_grade;


	public SchoolCourseExtraInfo(JSONObject obj) throws JSONException {
		school_term_id = GeneralUtils.getIntOrDefault(obj, "school_term_id", -1);
		// These three keys are required: org.json's getInt and getString throw JSONException when
		// a key is absent.
		calendar_id = obj.getInt("calendar_id");
		grading_mode_str = obj.getString("grading_mode_str");
		final_grade = obj.getString("final_grade");
		
	}
	
}
