/*
 * Reads a school group from JSON: its id (0 when absent), a sandbox flag that defaults to false,
 * and the list of SimpleSchool entries parsed with the base class list helper.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.SimpleSchool;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group of schools of a client (production or sandbox).
 */
public class SchoolGroup extends AbstractResource.AbstractSubResource {

	public int id;
	public boolean is_sandbox;
	@NonNull
	public List<SimpleSchool> schools;

	public SchoolGroup(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		is_sandbox = optBool(obj, "is_sandbox", false);
		schools = optResourceList(SimpleSchool.class, obj, "schools");
	}

}
