/*
 * STAND-IN for the Google Maps SDK class of the same name (play-services-maps), used by the tests
 * only: the served SDK draws through Google Play services, which Robolectric cannot load, so the
 * map never becomes ready there. This class keeps in memory what the app puts on the map
 * (markers, polylines, camera) and calls the app back as the SDK does. It is put before the
 * served library on the test classpath; the app itself is built against the served library.
 */
package com.google.android.gms.maps;

/** The map's controls; the values are kept, nothing is drawn. */
public final class UiSettings {
	private boolean mapToolbarEnabled = true;
	private boolean myLocationButtonEnabled = true;

	public void setMapToolbarEnabled(boolean enabled) { mapToolbarEnabled = enabled; }
	public boolean isMapToolbarEnabled() { return mapToolbarEnabled; }
	public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }
	public boolean isMyLocationButtonEnabled() { return myLocationButtonEnabled; }
	/**
	 * These two are ignored; the SDK keeps and applies them.
	 */
	public void setZoomControlsEnabled(boolean enabled) { }
	public void setAllGesturesEnabled(boolean enabled) { }
}
