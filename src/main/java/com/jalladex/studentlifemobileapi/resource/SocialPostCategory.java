/*
 * Reads one wall post category from a backend JSON object. The parent constructor sees the whole
 * object first, then each field is read by its own key, and numbers and flags are given 0 or false
 * as their fallback.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of campus wall posts.
 */
public class SocialPostCategory extends AbstractResource {

	public int id;
	@Nullable
	public String name;
	@Nullable
	public String icon_url;
	public boolean is_integrated;
	public boolean is_postable;
	public boolean receive_notification;

	public SocialPostCategory(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
		icon_url = optString(obj, "icon_url");
		is_integrated = optBool(obj, "is_integrated", false);
		is_postable = optBool(obj, "is_postable", false);
		receive_notification = optBool(obj, "receive_notification", false);
	}

}
