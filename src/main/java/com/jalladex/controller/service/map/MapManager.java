package com.jalladex.controller.service.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jalladex.controller.service.location.LocationListener;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.tuple.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Location updates for the map pages, from the system location service, and the paths drawn
 * between the buildings of a campus tour.
 */
public class MapManager {

	/** Minimum time between two updates, in milliseconds. */
	private static final long MIN_UPDATE_INTERVAL = 5000;
	/** Width of a tour path on the map, in pixels. */
	private static final float TOUR_PATH_WIDTH = 8f;

	@NonNull
	private final Context context;
	/**
	 * Maps each app listener to the system listener that wraps it, so removeUpdates can find what
	 * to unregister.
	 */
	@NonNull
	private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

	public MapManager(@NonNull Context context) {
		this.context = context;
	}

	/**
	 * Starts telling the listener the device's position. The accuracy is a Criteria accuracy
	 * (1 fine, 2 coarse). The caller has the location permission already; the last known position
	 * is told at once when there is one.
	 */
	@SuppressLint("MissingPermission")
	public void addLocationListener(int accuracy, @NonNull final LocationListener listener) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null)
			return;
		Criteria criteria = new Criteria();
		criteria.setAccuracy(accuracy);
		// true limits the choice to enabled providers; when none matches the result is null and
		// nothing is registered.
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider == null)
			return;

		android.location.LocationListener systemListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(@NonNull Location location) {
				listener.locationUpdated(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}

			@Override
			public void onProviderEnabled(@NonNull String provider) {}

			@Override
			public void onProviderDisabled(@NonNull String provider) {}
		};
		// Drops any earlier registration of the same listener first, so it never receives updates
		// twice.
		removeUpdates(listener);
		// The map is guarded by its own lock, and the system calls are made outside it.
		synchronized (registered) {
			registered.put(listener, systemListener);
		}
		// A distance of 0 means only the 5000 ms interval limits how often updates come.
		locationManager.requestLocationUpdates(provider, MIN_UPDATE_INTERVAL, 0, systemListener, Looper.getMainLooper());
		// The last known position may be stale, but giving it at once spares the caller a wait for
		// the first fix.
		Location last = locationManager.getLastKnownLocation(provider);
		if (last != null)
			listener.locationUpdated(last);
	}

	public void removeUpdates(@Nullable LocationListener listener) {
		android.location.LocationListener systemListener;
		synchronized (registered) {
			// Removing under the lock makes a second call for the same listener do nothing.
			systemListener = registered.remove(listener);
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (systemListener != null && locationManager != null)
			locationManager.removeUpdates(systemListener);
	}

	public void removeAllUpdates() {
		List<LocationListener> listeners;
		synchronized (registered) {
			// Copied, so that removeUpdates can change the map during the loop.
			listeners = new ArrayList<>(registered.keySet());
		}
		for (LocationListener listener : listeners)
			removeUpdates(listener);
	}

	/**
	 * The path of a tour: one line from each stop to the next, in the colour of the stop it starts
	 * from. Fewer than two stops give no path.
	 */
	public void getPolyLinePathForMap(@NonNull ResultCallback<List<PolylineOptions>> callback, @NonNull List<Pair<LatLng, Integer>> stops) {
		List<PolylineOptions> lines = new ArrayList<>();
		// n stops give n - 1 lines, e.g. 4 stops give 3; empty and single-stop lists give none.
		for (int i = 0; i + 1 < stops.size(); i++) {
			lines.add(new PolylineOptions()
					.add(stops.get(i).getFirst(), stops.get(i + 1).getFirst())
					.color(stops.get(i).getSecond())
					.width(TOUR_PATH_WIDTH));
		}
		// The callback runs before this method returns, on the caller's thread.
		callback.result(lines);
	}
}
