/*
 * Reads a school term from JSON. gpa and cgpa are kept as text, so no numeric parsing or rounding
 * happens here.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A school term with the user's GPA.
 */
public class SchoolTerm extends AbstractResource {

	public int id;
	@Nullable
	public String name;
	@Nullable
	public String gpa;
	@Nullable
	public String cgpa;

	public SchoolTerm(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
		gpa = optString(obj, "gpa");
		cgpa = optString(obj, "cgpa");
	}

}
