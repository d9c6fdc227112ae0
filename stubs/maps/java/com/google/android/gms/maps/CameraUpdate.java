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

/** A camera move: to a position, or to a point (keeping or setting the zoom), or onto bounds. */
public final class CameraUpdate {
	private final CameraPosition position;
	private final LatLng target;
	private final Float zoom;
	private final LatLngBounds bounds;

	CameraUpdate(CameraPosition position, LatLng target, Float zoom, LatLngBounds bounds) {
		this.position = position;
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}

	CameraPosition apply(CameraPosition current) {
		if (position != null) return position;
		// Bounds only recenter here and keep the zoom; the SDK also zooms to fit them.
		if (bounds != null) return new CameraPosition(bounds.getCenter(), current.zoom, current.tilt, current.bearing);
		return new CameraPosition(target, zoom == null ? current.zoom : zoom, current.tilt, current.bearing);
	}
}
