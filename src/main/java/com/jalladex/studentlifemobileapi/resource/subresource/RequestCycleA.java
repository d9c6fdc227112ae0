package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An integration sign-in step done in a web view: where to go and what to read back.
 */
public class RequestCycleA extends AbstractResource.AbstractSubResource {

	@Nullable
	public String url;
	@Nullable
	public String match_field;
	@Nullable
	public String match_str;
	@Nullable
	public String temp_password;

	/**
	 * All four fields are optional in the JSON and stay nullable.
	 */
	public RequestCycleA(JSONObject obj) throws JSONException {
		super(obj);
		url = optString(obj, "url");
		match_field = optString(obj, "match_field");
		match_str = optString(obj, "match_str");
		temp_password = optString(obj, "temp_password");
	}

}
