package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields shared by campus points (CampusPOI) and points inside them (CampusPOISubPOI);
 * no short name and no tour unless the point has its own.
 */
public abstract class AbstractCampusPOI extends AbstractResource implements ICampusPOI {

	public int id;
	@Nullable
	public String name;
	public double latitude;
	public double longitude;

	protected AbstractCampusPOI(JSONObject obj) throws JSONException {
		super(obj);
		// Absent id reads 0 and absent coordinates read 0,0, which cannot be told from a real
		// point at 0,0.
		id = optInt(obj, "id", 0);
		name = optString(obj, "name");
		latitude = optDouble(obj, "latitude", 0);
		longitude = optDouble(obj, "longitude", 0);
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getShortName() {
		// Subclasses with their own short name or tour override this and getTourData.
		return null;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	@Override
	public CampusTourData getTourData() {
		return null;
	}

}
