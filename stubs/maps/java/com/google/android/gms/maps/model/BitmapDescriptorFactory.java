/*
 * STAND-IN for the Google Maps SDK class of the same name (play-services-maps), used by the tests
 * only: the served SDK draws through Google Play services, which Robolectric cannot load, so the
 * map never becomes ready there. This class keeps in memory what the app puts on the map
 * (markers, polylines, camera) and calls the app back as the SDK does. It is put before the
 * served library on the test classpath; the app itself is built against the served library.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) { return new BitmapDescriptor(image, 0); }
	public static BitmapDescriptor fromResource(int resourceId) { return new BitmapDescriptor(null, resourceId); }
	public static BitmapDescriptor defaultMarker() { return new BitmapDescriptor(null, 0); }
	/**
	 * The hue is dropped, unlike in the SDK.
	 */
	public static BitmapDescriptor defaultMarker(float hue) { return new BitmapDescriptor(null, 0); }
}
