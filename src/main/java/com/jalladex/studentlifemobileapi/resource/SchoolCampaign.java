/*
 * Reads a school campaign from JSON along with three media lists. Image and link entries arrive as
 * arrays of two-element arrays and are turned into Pair lists by the two static readers. Video
 * entries are a plain string list. The three counts are read as separate fields and are never
 * compared with the list lengths.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.utils.tuple.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A school campaign with images, videos and links.
 */
public class SchoolCampaign extends AbstractResource {

	public int id;
	@Nullable
	public String name;
	@Nullable
	public String description;
	@Nullable
	public String campaign_image_url;
	public int img_count;
	public int vid_count;
	public int link_count;
	/**
	 * Marked transient along with link_data, so both are left out if the object goes through Java
	 * serialization, even though the readers themselves always return a list.
	 */
	@Nullable
	public transient List<Pair<String, String>> img_data;
	@NonNull
	public List<String> vid_data;
	@Nullable
	public transient List<Pair<String, Integer>> link_data;

	public SchoolCampaign(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
		description = optString(obj, "description");
		campaign_image_url = optString(obj, "campaign_image_url");
		img_count = optInt(obj, "img_count", 0);
		vid_count = optInt(obj, "vid_count", 0);
		link_count = optInt(obj, "link_count", 0);
		img_data = readStringPairs(obj, "img_data");
		vid_data = optStringList(obj, "vid_data");
		link_data = readLinkPairs(obj, "link_data");
	}

	/** [text, text] entries of a JSON array of 2-element arrays. */
	@NonNull
	public static List<Pair<String, String>> readStringPairs(@NonNull JSONObject obj, @NonNull String key) {
		List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
		JSONArray array = obj.optJSONArray(key);
		// optJSONArray gives null for a missing or non-array key, and the loop test then yields an
		// empty list rather than null.
		for (int i = 0; array != null && i < array.length(); i++) {
			// Elements that are not arrays are skipped. An explicit JSON null or a missing slot
			// becomes a null string. For example, [["a.png","Cover"],["b.png"],5] gives
			// ("a.png","Cover") and ("b.png",null), and drops the 5.
			JSONArray pair = array.optJSONArray(i);
			if (pair != null) result.add(new Pair<String, String>(pair.isNull(0) ? null : pair.optString(0), pair.isNull(1) ? null : pair.optString(1)));
		}
		return result;
	}

	/** [text, number] entries of a JSON array of 2-element arrays. */
	@NonNull
	private static List<Pair<String, Integer>> readLinkPairs(@NonNull JSONObject obj, @NonNull String key) {
		List<Pair<String, Integer>> result = new ArrayList<Pair<String, Integer>>();
		JSONArray array = obj.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONArray pair = array.optJSONArray(i);
			// The second slot is read with optInt, so a non-numeric value becomes 0 rather than
			// null, and only a JSON null or a missing slot gives a null Integer. For example,
			// [["Site",4],["Other","x"]] gives ("Site",4) and ("Other",0).
			if (pair != null) result.add(new Pair<String, Integer>(pair.isNull(0) ? null : pair.optString(0), pair.isNull(1) ? null : Integer.valueOf(pair.optInt(1))));
		}
		return result;
	}

}
