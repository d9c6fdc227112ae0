/*
 * Holds the target URL and the form body for bookstore sign-in, both read from JSON as nullable
 * strings.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in form data for the bookstore web site.
 */
public class FollettBookstore extends AbstractResource {

	@Nullable
	public String url;
	@Nullable
	public String post_data;

	public FollettBookstore(JSONObject obj) throws JSONException {
		super(obj);
		url = optString(obj, "url");
		post_data = optString(obj, "post_data");
	}

}
