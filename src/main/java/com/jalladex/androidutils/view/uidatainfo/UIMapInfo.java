package com.jalladex.androidutils.view.uidatainfo;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.c;
import com.google.android.gms.maps.e;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.R;
import com.jalladex.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a map fragment and queues map operations until the map is ready, then runs them in the
 * order they were posted.
 */
public class UIMapInfo {

    private @NonNull final SupportMapFragment mapFragment;
    private @Nullable c googleMap = null;
    private @Nullable View mapFragmentRootView;
    private @NonNull final FragmentActivity activity;

    /**
     * Filled only while googleMap is null; drained and cleared once onMapReady succeeds.
     */
    private final List<MapOperationRunnable> pendingMapOperationsQueue = new ArrayList<MapOperationRunnable>();

    public interface MapOperationRunnable {
        void run(@Nullable View mapFragmentRootView, @NonNull c googleMap);
    }

    public UIMapInfo(@NonNull FragmentActivity activity, int mapFragmentId) {
        this.activity = activity;

        mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(mapFragmentId);

        mapFragment.a(new e() {
            @Override
            public void onMapReady(@Nullable c map) {
                // A null map leaves googleMap unset, so later posts keep queueing.
                if (map == null)
                    return;

                mapFragmentRootView = mapFragment.getView();
                googleMap = map;
                // Set up before mapReady and the queued operations run, so they all see the
                // configured map.
                googleMap.d().b(false);

                googleMap.a(createCustomInfoWindowAdapter());

                mapReady(map);

                // run the operations posted before the map was ready
                for (MapOperationRunnable runnable : pendingMapOperationsQueue) {
                    runnable.run(mapFragmentRootView, map);
                }
                pendingMapOperationsQueue.clear();
            }
        });
    }

    //hook for child classes, called once the map is ready
    protected void mapReady(@NonNull c googleMap) {}

    private void killWorkaroundGMBug() {
        if (googleMap != null) {
            try {
                googleMap.a(false);
            } catch (Throwable t) {
                t.printStackTrace();
                //ignore to make sure we don't crash because of this
            }
        }
    }

    /**
     * The default adapter returns null for both window and contents when a marker has no title or
     * no description, which falls back to the map's standard info window.
     */
    protected c.a createCustomInfoWindowAdapter() {
        return new c.a() {

            private View markerInfoView = null;

            private TextView titleTextView = null;
            private TextView descriptionTextView = null;

            @Override
            public View getInfoWindow(com.google.android.gms.maps.model.c marker) {
                return null;
            }

            @Override
            @SuppressLint("InflateParams") //no view root here, this is fine
            public View getInfoContents(com.google.android.gms.maps.model.c marker) {
                if (marker == null)
                    return null;

                String title = marker.c();
                String descrioption = marker.d();

                if (GeneralUtils.isEmpty(title) || GeneralUtils.isEmpty(descrioption))
                    return null;

                // The inflated view and its text views are built once and reused for every marker.
                if (markerInfoView == null) {
                    synchronized (this) {
                        markerInfoView = activity.getLayoutInflater().inflate(R.layout.component_map_marker_infowindow, null);

                        titleTextView = (TextView) markerInfoView.findViewById(R.id.component_map_marker_infowindow_title);
                        descriptionTextView = (TextView) markerInfoView.findViewById(R.id.component_map_marker_infowindow_description);
                    }
                }

                // The description is known to be non-empty here, so the GONE branch below cannot
                // run from this path.
                titleTextView.setText(title);
                if (GeneralUtils.isEmpty(descrioption)) {
                    descriptionTextView.setVisibility(View.GONE);
                } else {
                    descriptionTextView.setVisibility(View.VISIBLE);
                    descriptionTextView.setText(descrioption);
                }

                return markerInfoView;
            }
        };
    }

    /**
     * Drops queued operations first so none of them reach a map that is being torn down.
     */
    public void kill() {
        pendingMapOperationsQueue.clear();
        killWorkaroundGMBug();
        AndroidUtils.killFragment(activity, mapFragment);
    }

    /**
     * Before the map is ready, the operation is queued and runs later from onMapReady. After that,
     * it is posted to the UI thread with the map captured at call time.
     */
    public void postMapOperationUIRunnable(@NonNull final MapOperationRunnable _mapOperationRunnable) {
        final c currentGoogleMap = googleMap;
        if (currentGoogleMap == null) {
            pendingMapOperationsQueue.add(_mapOperationRunnable);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _mapOperationRunnable.run(mapFragmentRootView, currentGoogleMap);
                }
            });
        }
    }
}
