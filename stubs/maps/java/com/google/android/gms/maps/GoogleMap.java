/*
 * STAND-IN for the Google Maps SDK class of the same name (play-services-maps), used by the tests
 * only: the served SDK draws through Google Play services, which Robolectric cannot load, so the
 * map never becomes ready there. This class keeps in memory what the app puts on the map
 * (markers, polylines, camera) and calls the app back as the SDK does. It is put before the
 * served library on the test classpath; the app itself is built against the served library.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** The map: what was added to it, where the camera is, and the listeners the app set. */
public final class GoogleMap {

	public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
	public interface OnMapClickListener { void onMapClick(LatLng point); }
	public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
	public interface OnCameraIdleListener { void onCameraIdle(); }
	public interface OnMyLocationButtonClickListener { boolean onMyLocationButtonClick(); }
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnCameraIdleListener cameraIdleListener;
	private boolean myLocationEnabled;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
		// Idle fires within this call; the SDK fires it later, once the move ends.
		if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
	}

	public void animateCamera(CameraUpdate update) {
		// There is no animation; the camera jumps at once.
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setPadding(int left, int top, int right, int bottom) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
	public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { infoWindowClickListener = listener; }
	public void setOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListener = listener; }
	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) { }
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) { }

	// ---- what a test reads and does on the map ----

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<>(markers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<>(polylines);
	}

	/** A tap on the marker, as the map reports it (the default shows its info window). */
	public void tapMarker(Marker marker) {
		if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
			// The SDK also centers the camera on the marker; this stub does not.
			marker.showInfoWindow();
		}
	}

	/** A tap on the map outside any marker. */
	public void tapMap(LatLng point) {
		if (mapClickListener != null) mapClickListener.onMapClick(point);
	}

	/** A tap on the marker's info window. */
	public void tapInfoWindow(Marker marker) {
		if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
	}
}
