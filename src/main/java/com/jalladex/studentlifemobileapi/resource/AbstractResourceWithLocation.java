package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A resource with a location name, address and coordinates.
 */
public abstract class AbstractResourceWithLocation extends AbstractResource {

	@Nullable
	public String location;
	@Nullable
	public String address;
	public double latitude;
	public double longitude;

	protected AbstractResourceWithLocation(JSONObject obj) throws JSONException {
		super(obj);
		location = optString(obj, "location");
		address = optString(obj, "address");
		// Missing coordinates read as 0, which cannot be told apart from a real 0.
		latitude = optDouble(obj, "latitude", 0);
		longitude = optDouble(obj, "longitude", 0);
	}

	/** Location name, then address, joined by ", " (skipping empty or repeated parts); null when both are empty. */
	@Nullable
	public static String getLocationString(@Nullable AbstractResourceWithLocation resource) {
		if (resource == null) return null;
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] {resource.location, resource.address}) {
			// The repeat check compares with the text built so far, so it drops only an address
			// equal to the location: " Hall A " and "Hall A" give "Hall A", while "Hall A" and
			// "Room 4" give "Hall A, Room 4".
			if (part == null || part.trim().isEmpty() || sb.toString().equals(part.trim())) continue;
			if (sb.length() > 0) sb.append(", ");
			sb.append(part.trim());
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	/** A resource built in code (not read from JSON). */
	protected AbstractResourceWithLocation(@Nullable String location, @Nullable String address, double latitude, double longitude) {
		// There is no source JSON, so toJSONObject() writes just these fields.
		super();
		this.location = location;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

}
