/*
 * Reads a school persona from JSON: its id and name, a login requirement code, and three flags for
 * home page sections.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A persona of the school (student, parent, visitor ...) and its home page options.
 */
public class SchoolPersona extends AbstractResource {

	public int id;
	@Nullable
	public String name;
	public int login_requirement; // -1 when absent
	public boolean home_due_dates_enabled;
	public boolean home_my_courses_enabled;
	public boolean home_todays_schedule_enabled;

	public SchoolPersona(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
		// Using -1 leaves 0 free as a real requirement code. The three home flags that follow
		// default to false instead.
		login_requirement = optInt(obj, "login_requirement", -1);
		home_due_dates_enabled = optBool(obj, "home_due_dates_enabled", false);
		home_my_courses_enabled = optBool(obj, "home_my_courses_enabled", false);
		home_todays_schedule_enabled = optBool(obj, "home_todays_schedule_enabled", false);
	}

}
