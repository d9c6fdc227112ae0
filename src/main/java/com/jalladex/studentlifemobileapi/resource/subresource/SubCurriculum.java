/*
 * Reads a major or minor from JSON as its name plus a plain list of concentration names, which are
 * read as strings rather than as sub-resources.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A major or minor of a curriculum.
 */
public class SubCurriculum extends AbstractResource.AbstractSubResource {

	@Nullable
	public String name;
	@NonNull
	public List<String> concentrations;

	public SubCurriculum(JSONObject obj) throws JSONException {
		super(obj);
		name = optString(obj, "name");
		concentrations = optStringList(obj, "concentrations");
	}

}
