/*
 * Wraps a map fragment of the activity and hides whether its GoogleMap has loaded yet. The
 * constructor asks for the map asynchronously. Until it arrives, posted operations wait in a
 * queue. When onMapReady runs, it configures the map, calls the mapReady hook, then replays the
 * queue in posting order. Later posts go through the UI thread at once. kill empties the queue,
 * turns off the my-location layer and removes the fragment.
 */
package com.jalladex.androidutils.view.maps;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.R;
import com.jalladex.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

public class MapViewWrapper {

    private @NonNull final SupportMapFragment mapFragment;
    /**
     * Null until onMapReady gets a map. postMapOperationUIRunnable checks it to choose between
     * queuing an operation and running it.
     */
    private @Nullable GoogleMap googleMap = null;
    private @Nullable View mapFragmentRootView;
    private @NonNull final FragmentActivity activity;

    /**
     * Operations posted before the map is ready, in posting order. Cleared after the replay and on
     * kill.
     */
    private final List<MapOperationRunnable> pendingMapOperationsQueue = new ArrayList<MapOperationRunnable>();

    public interface MapOperationRunnable {
        void run(@Nullable View mapFragmentRootView, @NonNull GoogleMap googleMap);
    }

    public MapViewWrapper(@NonNull FragmentActivity activity, int mapFragmentId) {
        this.activity = activity;

        // Requires the id to name a SupportMapFragment already added to this activity; otherwise
        // the cast or the getMapAsync call below fails.
        mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(mapFragmentId);

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@Nullable GoogleMap map) {
                // A null map leaves googleMap unset, so queued operations stay in the queue and
                // later posts keep queuing.
                if (map == null)
                    return;

                // The root view and map are stored before the hook and the replay, so both already
                // see them set.
                mapFragmentRootView = mapFragment.getView();
                googleMap = map;
                googleMap.getUiSettings().setMapToolbarEnabled(false);

                googleMap.setInfoWindowAdapter(createCustomInfoWindowAdapter());

                // The hook runs before the queued operations, so a subclass's setup happens first.
                mapReady(map);

                // run the operations posted before the map was ready
                for (MapOperationRunnable runnable : pendingMapOperationsQueue) {
                    runnable.run(mapFragmentRootView, map);
                }
                // Cleared only after the loop. An operation that posts another during the replay
                // finds googleMap set, so that post takes the runOnUiThread path instead of the
                // queue.
                pendingMapOperationsQueue.clear();
            }
        });
    }

    //hook for child classes, called once the map is ready
    protected void mapReady(@NonNull GoogleMap googleMap) {}

    /**
     * Turns off the my-location layer and swallows any failure, so kill does not crash during
     * teardown.
     */
    private void killWorkaroundGMBug() {
        if (googleMap != null) {
            try {
                googleMap.setMyLocationEnabled(false);
            } catch (Throwable t) {
                t.printStackTrace();
                //ignore to make sure we don't crash because of this
            }
        }
    }

    /**
     * Protected, so subclasses can supply their own adapter. The default one fills the info window
     * only for markers with both a title and a snippet.
     */
    protected GoogleMap.InfoWindowAdapter createCustomInfoWindowAdapter() {
        return new GoogleMap.InfoWindowAdapter() {

            private View markerInfoView = null;

            private TextView titleTextView = null;
            private TextView descriptionTextView = null;

            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame, so only its contents come from
                // getInfoContents.
                return null;
            }

            @Override
            @SuppressLint("InflateParams") //no view root here, this is fine
            public View getInfoContents(Marker marker) {
                if (marker == null)
                    return null;

                String title = marker.getTitle();
                String descrioption = marker.getSnippet();

                // Returning null for a marker without a title or a snippet falls back to the
                // default info contents.
                if (GeneralUtils.isEmpty(title) || GeneralUtils.isEmpty(descrioption))
                    return null;

                // One view is inflated on first use and reused for every marker; only its text
                // views are refreshed on each call.
                if (markerInfoView == null) {
                    synchronized (this) {
                        markerInfoView = activity.getLayoutInflater().inflate(R.layout.component_map_marker_infowindow, null);

                        titleTextView = (TextView) markerInfoView.findViewById(R.id.component_map_marker_infowindow_title);
                        descriptionTextView = (TextView) markerInfoView.findViewById(R.id.component_map_marker_infowindow_description);
                    }
                }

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

    public void kill() {
        pendingMapOperationsQueue.clear();
        killWorkaroundGMBug();
        ViewUtils.removeFragment(activity, mapFragment);
    }

    public void postMapOperationUIRunnable(@NonNull final MapOperationRunnable _mapOperationRunnable) {
        // Reads the field once, so the null check and the deferred run use the same map.
        final GoogleMap currentGoogleMap = googleMap;
        if (currentGoogleMap == null) {
            // Before the map is ready, the operation waits for onMapReady to replay it.
            pendingMapOperationsQueue.add(_mapOperationRunnable);
        } else {
            // runOnUiThread runs the operation at once when already on the UI thread and posts it
            // otherwise.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _mapOperationRunnable.run(mapFragmentRootView, currentGoogleMap);
                }
            });
        }
    }
}
