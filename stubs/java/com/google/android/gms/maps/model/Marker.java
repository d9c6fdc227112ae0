/*
 * Stand-in for the Google Maps SDK's Marker: holds what the app sets on it.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	private LatLng position;
	private String title;
	private String snippet;
	private BitmapDescriptor icon;
	private float anchorU;
	private float anchorV;
	private boolean visible;
	private float zIndex;
	private Object tag;
	private boolean infoWindowShown;
	private final String id;
	private static int nextId;

	public Marker(MarkerOptions options) {
		synchronized (Marker.class) {
			id = "m" + (nextId++);
		}
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
		anchorU = options.anchorU;
		anchorV = options.anchorV;
		visible = options.visible;
		zIndex = options.zIndex;
	}

	public String getId() {
		return id;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setIcon(BitmapDescriptor value) {
		icon = value;
	}

	public void setAnchor(float u, float v) {
		anchorU = u;
		anchorV = v;
	}

	public void setVisible(boolean value) {
		visible = value;
	}

	public void setZIndex(float value) {
		zIndex = value;
	}

	public void setTag(Object value) {
		tag = value;
	}

	public Object getTag() {
		return tag;
	}
}
