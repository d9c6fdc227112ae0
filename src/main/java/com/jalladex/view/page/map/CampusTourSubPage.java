/*
 * Shows a single campus tour on the map. The tour is fetched again by id, and the camera is framed
 * on all of its stops. The stops are then sorted by tour rank, and a path through them is
 * requested, with each stop's coordinate paired with a position-based color. The sorted list is
 * handed back to the base class, and each marker gets a numbered icon in the same color as its
 * coordinate's entry in the path request.
 */
package com.jalladex.view.page.map;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.maps.MapViewWrapper;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.map.MapsUtils;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.CampusPOI;
import com.jalladex.studentlifemobileapi.resource.CampusTour;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CampusTourSubPage extends AbstractMapSubPage {

	/**
	 * Supplies the id used for the fetch and for the base class, and the name used as the page
	 * title; the displayed stops come from the fetched copy, not from this object.
	 */
	private final CampusTour initialCampusTour;
	
	public CampusTourSubPage(MainViewController mainView, @NonNull CampusTour initialCampusTour) {
		super(mainView, initialCampusTour.id);
		
		this.initialCampusTour = initialCampusTour;
	}

	/**
	 * Builds one coordinate and color pair per building, in list order, so index 0 gets the first
	 * color of a palette sized to the list. It calls the callback right after issuing the path
	 * request, without waiting for the polylines, so markers and lines may appear in either order.
	 */
	private void drawBuildingsPathAndReturnCampusPOIs(List<CampusPOI> campusTourBuildings, ResultCallback<List<CampusPOI>> callback) {
		List<Pair<LatLng, Integer>> coordinatesAndColors = new ArrayList<Pair<LatLng,Integer>>();
		
		int index = 0;
		for (CampusPOI POI : campusTourBuildings) {
			coordinatesAndColors.add(new Pair<LatLng, Integer>(
					new LatLng(POI.latitude, POI.longitude), 
					MapsUtils.getColorForBuilding(controller.getMainActivity(), index, campusTourBuildings.size())
				));
			index++;
		}
		
		controller.getMainActivity().getService().getMapManager().getPolyLinePathForMap(new ResultCallback<List<PolylineOptions>>() {
			@Override
			public void result(@Nullable final List<PolylineOptions> _result) {
				// A null or empty path result leaves the map without lines but does not affect the
				// markers.
				if (_result != null && !_result.isEmpty()) {
					// Polylines can only be added to the GoogleMap, so the work is queued on the
					// map wrapper instead of touching the map here.
					uiMapInfo.postMapOperationUIRunnable(new MapViewWrapper.MapOperationRunnable() {
						@Override
						public void run(@Nullable View mapView, @NonNull GoogleMap map) {
							for (PolylineOptions lineOption : _result) {
								map.addPolyline(lineOption);
							}
						}
					});
				}
			}
		}, coordinatesAndColors);
		
		callback.result(campusTourBuildings);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_TOUR_DETAILS;
	}
	
	@Override
	protected String getTitleString() {
		return initialCampusTour.name;
	}
	
	@Override
	protected void performGetPOIListRequest(@NonNull AppConfiguration appConfiguration, final ResultCallback<List<CampusPOI>> _callback) {
		controller.getWebserviceAPISubController().getCampusTour(initialCampusTour.id, new GetRequestCallBack<CampusTour>() {
			@Override
			protected void requestResult(CampusTour tour) {
				// A failed fetch is reported as a null list, so the base class gets no markers.
				if (tour == null) {
					_callback.result(null);
				} else {
					
					// Takes a separate copy before the in-place sort below, so the camera receives
					// the stops in fetched order.
					List displayedPOIs = new ArrayList<CampusPOI>(tour.school_locations);
					
					moveCameraToDisplayAllPOIs(displayedPOIs);
					sortBuildingsList(tour.school_locations);
					// Must run after sorting, because the color indices and path order follow the
					// list order.
					drawBuildingsPathAndReturnCampusPOIs(tour.school_locations, _callback);
				}
			}
		});
	}

	@Override
	protected void setMarkerIconForCampusPOI(MarkerOptions markerOptions, int index, int length) {
		// The icon label is one-based, so the first stop of a 5-stop tour shows 1 with color index
		// 0 of 5.
		Bitmap icon = ViewUtils.createMapIcon(controller.getMainActivity(), index + 1, MapsUtils.getColorForBuilding(controller.getMainActivity(), index, length));
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
	}

	@Override
	protected void sortBuildingsList(List<? extends ICampusPOI> buildings) {
		// Sorts in place by ascending tour rank, for example ranks 3, 1, 2 become 1, 2, 3. Null
		// entries and entries without tour data compare equal to each other and go after every
		// ranked entry.
		Collections.sort(buildings, new Comparator<ICampusPOI>() {
			@Override
			public int compare(ICampusPOI b1, ICampusPOI b2) {
				if (b1 == null || b1.getTourData() == null) {
					return (b2 == null || b2.getTourData() == null) ? 0 : 1;
				} else if (b2 == null || b2.getTourData() == null) {
					return -1;
				} else {
					return b1.getTourData().rank - b2.getTourData().rank;
				}
			}
		});
	}
}
