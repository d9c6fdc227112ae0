/*
 * Stand-in for the Google Maps SDK's Polyline: a path added to the map.
 */
package com.google.android.gms.maps.model;

public final class Polyline {
	private final PolylineOptions options;

	public Polyline(PolylineOptions options) {
		this.options = options;
	}
}
