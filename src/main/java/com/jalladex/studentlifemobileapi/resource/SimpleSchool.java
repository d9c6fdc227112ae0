/*
 * Reads the short form of a school used in listings. Unlike School, branding_color stays the raw
 * string here and is never converted to a color number.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A school as listed in a client's school groups.
 */
public class SimpleSchool extends AbstractResource {

	public int id;
	@Nullable
	public String name;
	@Nullable
	public String logo_url;
	@Nullable
	public String branding_color;

	public SimpleSchool(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
		logo_url = optString(obj, "logo_url");
		branding_color = optString(obj, "branding_color");
	}

}
