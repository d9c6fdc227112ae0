/*
 * STAND-IN for the Google Maps SDK class of the same name (play-services-maps), used by the tests
 * only: the served SDK draws through Google Play services, which Robolectric cannot load, so the
 * map never becomes ready there. This class keeps in memory what the app puts on the map
 * (markers, polylines, camera) and calls the app back as the SDK does. It is put before the
 * served library on the test classpath; the app itself is built against the served library.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/** A map fragment whose map is ready as soon as it is asked for (on the main thread, posted). */
public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public SupportMapFragment() {
	}

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	/**
	 * The SDK requires the main thread here; this stub does not check it.
	 */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
