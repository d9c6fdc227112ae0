/*
 * Reads the media and tip texts of one tour stop from JSON.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCampaign;
import com.jalladex.utils.tuple.Pair;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Media and tips of a tour stop.
 */
public class CampusTourData extends AbstractResource.AbstractSubResource {

	public int rank;
	@Nullable
	public String description;
	/**
	 * The counts are read from their own keys, not derived from the lists below, so they can
	 * differ from the list sizes.
	 */
	public int img_count;
	public int vid_count;
	@Nullable
	public transient List<Pair<String, String>> img_data;
	@NonNull
	public List<String> vid_data;
	@NonNull
	public List<String> txt_data;

	public CampusTourData(JSONObject obj) throws JSONException {
		super(obj);
		rank = optInt(obj, "rank", 0);
		description = optString(obj, "description");
		img_count = optInt(obj, "img_count", 0);
		vid_count = optInt(obj, "vid_count", 0);
		// Image entries are read as string pairs by a helper of SchoolCampaign, and the field may
		// be null.
		img_data = SchoolCampaign.readStringPairs(obj, "img_data");
		vid_data = optStringList(obj, "vid_data");
		txt_data = optStringList(obj, "txt_data");
	}

}
