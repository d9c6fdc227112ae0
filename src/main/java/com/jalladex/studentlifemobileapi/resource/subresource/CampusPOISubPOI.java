package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point inside a campus point (room on a floor plan, bus stop, bus).
 */
public class CampusPOISubPOI extends AbstractCampusPOI {

	@Nullable
	public ExtraInfo extra_info;
	public int floor_num;
	@Nullable
	public String plan_img_url;
	public double plan_x_offset; // -1 when absent
	public double plan_y_offset; // -1 when absent
	public int poi_type;

	public CampusPOISubPOI(JSONObject obj) throws JSONException {
		super(obj);
		extra_info = optResource(ExtraInfo.class, obj, "extra_info");
		floor_num = optInt(obj, "floor_num", 0);
		plan_img_url = optString(obj, "plan_img_url");
		// -1 when absent, which isJustContainer relies on.
		plan_x_offset = optDouble(obj, "plan_x_offset", -1);
		plan_y_offset = optDouble(obj, "plan_y_offset", -1);
		poi_type = optInt(obj, "poi_type", 0);
	}

	/**
	 * An entry with no position on its floor plan (plan offsets absent, -1) only names the floor
	 * that holds the other points; it gets no marker.
	 */
	public boolean isJustContainer() {
		// Any negative offset counts as absent; 0 is a valid position at the plan edge.
		return plan_x_offset < 0 || plan_y_offset < 0;
	}

	/** Live data of moving points (bus position speed, weekly schedule). */
	public static class ExtraInfo extends AbstractResource.AbstractSubResource {
		public double speed;
		/** [day of week][entry][start, end] in seconds of the day; null when absent. */
		@Nullable
		public transient int[][][] schedule;

		public ExtraInfo(JSONObject obj) throws JSONException {
			super(obj);
			speed = optDouble(obj, "speed", 0);
			JSONArray days = obj.optJSONArray("schedule");
			if (days != null) {
				// One row per day as sent; the code does not force seven.
				schedule = new int[days.length()][][];
				for (int d = 0; d < days.length(); d++) {
					JSONArray entries = days.optJSONArray(d);
					// A null or non-array day becomes an empty day rather than an error.
					int n = entries == null ? 0 : entries.length();
					schedule[d] = new int[n][];
					for (int e = 0; e < n; e++) {
						JSONArray times = entries.optJSONArray(e);
						int m = times == null ? 0 : times.length();
						schedule[d][e] = new int[m];
						// For example, [[[28800, 36000]]] gives schedule[0][0] = {28800, 36000},
						// 8:00 to 10:00. A non-number reads 0, and entry length follows the data.
						for (int t = 0; t < m; t++) schedule[d][e][t] = times.optInt(t);
					}
				}
			}
		}
	}

}
