package com.jalladex.controller.service.location;

import android.location.Location;

/**
 * Told each new position of the device while registered with the service's MapManager.
 */
public interface LocationListener {
	/**
	 * System updates arrive on the main looper; the last known position arrives on the thread that
	 * registered the listener.
	 */
	public void locationUpdated(Location location);
}
