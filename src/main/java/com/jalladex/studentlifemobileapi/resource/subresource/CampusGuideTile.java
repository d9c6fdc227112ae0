/*
 * Reads one campus guide tile from JSON. It also offers an order by featured rank and a shortcut
 * to a single campus link kept in extra_info.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.CampusLink;

import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tile of the campus guide; rank -1 hides it from the grid, featured_rank -1 from the banner.
 */
public class CampusGuideTile extends AbstractResource.AbstractSubResource {

	public int id;
	@Nullable
	public String name;
	@Nullable
	public String description;
	@Nullable
	public String color;
	@Nullable
	public String img_url;
	public int rank; // -1 when absent
	public int featured_rank; // -1 when absent
	@Nullable
	public JSONObject extra_info;

	public CampusGuideTile(JSONObject obj) throws JSONException {
		super(obj);
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
		description = optString(obj, "description");
		color = optString(obj, "color");
		img_url = optString(obj, "img_url");
		rank = optInt(obj, "rank", -1);
		featured_rank = optInt(obj, "featured_rank", -1);
		// Kept as raw JSON and only parsed on demand by getSingleCampusLinkFromExtraInfo.
		extra_info = optJSONObject(obj, "extra_info");
	}

	/** Lower featured_rank first. */
	public static final Comparator<CampusGuideTile> BY_FEATURED_RANK_COMPARATOR = new Comparator<CampusGuideTile>() {
		@Override
		public int compare(CampusGuideTile a, CampusGuideTile b) {
			// Integer.compare cannot overflow as a subtraction could. A tile with featured_rank -1
			// sorts before any ranked one, so ranks -1, 2, 0 order as -1, 0, 2.
			return Integer.compare(a.featured_rank, b.featured_rank);
		}
	};

	/** The campus link when extra_info.campus_links holds exactly one, else null. */
	@Nullable
	public CampusLink getSingleCampusLinkFromExtraInfo() {
		if (extra_info == null) return null;
		JSONArray links = extra_info.optJSONArray("campus_links");
		// Checking optJSONObject(0) first means getJSONObject below is only reached when index 0
		// holds an object. An array of two links, or of one string, gives null.
		if (links == null || links.length() != 1 || links.optJSONObject(0) == null) return null;
		try {
			return new CampusLink(links.getJSONObject(0));
		} catch (JSONException e) {
			return null;
		}
	}

}
