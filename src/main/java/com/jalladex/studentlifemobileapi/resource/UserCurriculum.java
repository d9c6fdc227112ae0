/*
 * Reads a user's curriculum from a JSON object. Program, faculty, degree and status fields are
 * read by key. The optional extra_info key is passed with the CurriculumExtraInfo class to
 * optResource, and that nested class then splits its object into department, major and minor lists
 * of SubCurriculum, each read with optResourceList.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.SubCurriculum;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A curriculum (program) of the user.
 */
public class UserCurriculum extends AbstractResource {

	public int calendar_id;
	@Nullable
	public String name;
	public int program_id;
	@Nullable
	public String program_name;
	@Nullable
	public String faculty_name;
	@Nullable
	public String degree_name;
	@Nullable
	public String academic_status;
	public int curriculum_type;
	public int year_of_study;
	/**
	 * Nullable, unlike the three lists inside it, which are marked non-null, so callers check this
	 * field before reading them.
	 */
	@Nullable
	public CurriculumExtraInfo extra_info;

	public UserCurriculum(JSONObject obj) throws JSONException {
		super(obj);
		calendar_id = optInt(obj, "calendar_id", 0);
		name = optString(obj, "name");
		program_id = optInt(obj, "program_id", 0);
		program_name = optString(obj, "program_name");
		faculty_name = optString(obj, "faculty_name");
		degree_name = optString(obj, "degree_name");
		academic_status = optString(obj, "academic_status");
		curriculum_type = optInt(obj, "curriculum_type", 0);
		year_of_study = optInt(obj, "year_of_study", 0);
		extra_info = optResource(CurriculumExtraInfo.class, obj, "extra_info");
	}

	/** Departments, majors and minors of a curriculum. */
	public static class CurriculumExtraInfo extends AbstractResource.AbstractSubResource {
		@NonNull
		public List<SubCurriculum> departments;
		@NonNull
		public List<SubCurriculum> majors;
		@NonNull
		public List<SubCurriculum> minors;

		/**
		 * Each list is read under its own key of the extra_info object, not of the outer
		 * curriculum object.
		 */
		public CurriculumExtraInfo(JSONObject obj) throws JSONException {
			super(obj);
			departments = optResourceList(SubCurriculum.class, obj, "departments");
			majors = optResourceList(SubCurriculum.class, obj, "majors");
			minors = optResourceList(SubCurriculum.class, obj, "minors");
		}
	}

}
