/*
 * Builds a campus map point from a JSON object. The superclass constructor reads the shared fields
 * first. This constructor then fills the point's own text, numeric and nested fields. The two
 * overrides return the short name and tour data through the AbstractCampusPOI methods.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.AbstractCampusPOI;
import com.jalladex.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.jalladex.studentlifemobileapi.resource.subresource.CampusTourData;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point of interest of the campus map (building, bus route, dining place).
 */
public class CampusPOI extends AbstractCampusPOI {

	@Nullable
	public String short_name;
	@Nullable
	public String description;
	@Nullable
	public String address;
	public int category_id;
	public int location_type;
	public int num_sub_pois;
	@NonNull
	public List<CampusPOISubPOI> sub_pois;
	@Nullable
	public CampusTourData tour_data;

	public CampusPOI(JSONObject obj) throws JSONException {
		// Java requires super(obj) to run first, so the inherited fields are set before any of the
		// reads below.
		super(obj);
		short_name = optString(obj, "short_name");
		description = optString(obj, "description");
		address = optString(obj, "address");
		category_id = optInt(obj, "category_id", 0);
		location_type = optInt(obj, "location_type", 0);
		// num_sub_pois is read as its own JSON value and is not computed from sub_pois, so the two
		// can differ.
		num_sub_pois = optInt(obj, "num_sub_pois", 0);
		sub_pois = optResourceList(CampusPOISubPOI.class, obj, "sub_pois");
		tour_data = optResource(CampusTourData.class, obj, "tour_data");
	}

	@Override
	public String getShortName() {
		return short_name;
	}

	@Override
	public CampusTourData getTourData() {
		return tour_data;
	}

}
