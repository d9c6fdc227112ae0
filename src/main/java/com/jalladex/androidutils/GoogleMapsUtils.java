package com.jalladex.androidutils;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Camera moves for the map pages.
 */
public final class GoogleMapsUtils {

	/** Zoom of a campus seen as a whole. */
	private static final float CAMPUS_ZOOM = 15f;

	/**
	 * No instances; the class only holds static helpers.
	 */
	private GoogleMapsUtils() {
	}

	/** Looks straight down on the point at campus zoom. */
	@NonNull
	public static CameraUpdate createCameraPosition(double latitude, double longitude) {
		return createCameraPosition(latitude, longitude, CAMPUS_ZOOM, 0f, 0f);
	}

	@NonNull
	public static CameraUpdate createCameraPosition(double latitude, double longitude, float zoom, float tilt, float bearing) {
		// Values are passed on as given: tilt 0 looks straight down and bearing 0 faces north.
		return CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), zoom, tilt, bearing));
	}
}
