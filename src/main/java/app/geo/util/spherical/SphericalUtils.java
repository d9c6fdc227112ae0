package app.geo.util.spherical;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distances on the earth's surface.
 */
public final class SphericalUtils {

	/** Mean earth radius in metres. */
	private static final double EARTH_RADIUS = 6371009;

	private SphericalUtils() {
	}

	/** Great-circle distance between two points, in metres (haversine formula). */
	public static double computeDistance(@NonNull LatLng from, @NonNull LatLng to) {
		final double lat1 = Math.toRadians(from.latitude);
		final double lat2 = Math.toRadians(to.latitude);
		final double dLat = lat2 - lat1;
		// The longitude difference is not wrapped. sin squared makes 350 degrees equal to -10, so
		// no wrapping is needed.
		final double dLng = Math.toRadians(to.longitude - from.longitude);
		final double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// min(1, ...) keeps rounding from pushing the asin argument above 1, which would give NaN
		// for nearly opposite points.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
