package com.jalladex.controller.service.map;

import android.location.Location;

import androidx.annotation.Nullable;

import com.jalladex.controller.service.location.LocationListener;

/**
 * A location listener that keeps the last position it was told.
 */
public class LocationFinderResultGetter implements LocationListener {

	/**
	 * Volatile, because it is written from location callbacks and may be read from another thread.
	 */
	@Nullable
	private volatile Location location = null;

	@Override
	public void locationUpdated(Location location) {
		this.location = location;
	}

	@Nullable
	public Location getLocation() {
		// Null until the first position arrives.
		return location;
	}
}
