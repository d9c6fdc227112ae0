/*
 * STAND-IN for the Google Maps SDK class of the same name (play-services-maps), used by the tests
 * only: the served SDK draws through Google Play services, which Robolectric cannot load, so the
 * map never becomes ready there. This class keeps in memory what the app puts on the map
 * (markers, polylines, camera) and calls the app back as the SDK does. It is put before the
 * served library on the test classpath; the app itself is built against the served library.
 */
package com.google.android.gms.maps.model;

/** A marker on the map, made from its options; changes the app makes are kept. */
public final class Marker {
	private static int nextId;

	private final String id = "m" + (nextId++);
	private LatLng position;
	private BitmapDescriptor icon;
	private String title;
	private String snippet;
	private float anchorU;
	private float anchorV;
	private float zIndex;
	private boolean visible;
	private boolean infoWindowShown;
	private Object tag;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
		icon = options.getIcon();
		title = options.getTitle();
		snippet = options.getSnippet();
		anchorU = options.getAnchorU();
		anchorV = options.getAnchorV();
		zIndex = options.getZIndex();
		visible = options.isVisible();
	}

	public String getId() { return id; }
	public LatLng getPosition() { return position; }
	public void setPosition(LatLng position) { this.position = position; }
	public BitmapDescriptor getIcon() { return icon; }
	public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getSnippet() { return snippet; }
	public void setSnippet(String snippet) { this.snippet = snippet; }
	public void setAnchor(float u, float v) { anchorU = u; anchorV = v; }
	public float getZIndex() { return zIndex; }
	public void setZIndex(float zIndex) { this.zIndex = zIndex; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public Object getTag() { return tag; }
	public void setTag(Object tag) { this.tag = tag; }
	public void showInfoWindow() { infoWindowShown = true; }
	public void hideInfoWindow() { infoWindowShown = false; }
	public boolean isInfoWindowShown() { return infoWindowShown; }
	/**
	 * Removal only hides the marker, which stays in GoogleMap.getMarkers(); the SDK takes it off
	 * the map.
	 */
	public void remove() { visible = false; }
}
