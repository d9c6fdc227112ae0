/*
 * STAND-IN for the Google Maps SDK class of the same name (play-services-maps), used by the tests
 * only: the served SDK draws through Google Play services, which Robolectric cannot load, so the
 * map never becomes ready there. This class keeps in memory what the app puts on the map
 * (markers, polylines, camera) and calls the app back as the SDK does. It is put before the
 * served library on the test classpath; the app itself is built against the served library.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) { return new CameraUpdate(position, null, null, null); }
	public static CameraUpdate newLatLng(LatLng target) { return new CameraUpdate(null, target, null, null); }
	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) { return new CameraUpdate(null, target, zoom, null); }
	/**
	 * Padding and size are ignored here; the SDK fits the bounds within them.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) { return new CameraUpdate(null, null, null, bounds); }
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) { return new CameraUpdate(null, null, null, bounds); }
}
