package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A deal offered by a store; start and expiration are epoch seconds, -1 when open.
 */
public class Deal extends AbstractResource {

	public int id;
	public int store_id;
	@Nullable
	public String title;
	@Nullable
	public String description;
	/**
	 * The two image URLs are kept separately; nothing here falls back from one to the other.
	 */
	@Nullable
	public String image_url;
	@Nullable
	public String image_thumb_url;
	public long start; // -1 when absent
	public long expiration; // -1 when absent

	public Deal(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		store_id = optInt(obj, "store_id", 0);
		title = optString(obj, "title");
		description = optString(obj, "description");
		image_url = optString(obj, "image_url");
		image_thumb_url = optString(obj, "image_thumb_url");
		// Both default to -1, not 0, so a missing bound can be told apart from epoch 0.
		start = optLong(obj, "start", -1L);
		expiration = optLong(obj, "expiration", -1L);
	}

}
