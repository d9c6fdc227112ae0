/*
 * A location picker: it loads the school's campus points of interest, filters them by the text in
 * the name field, and moves the map to a chosen result. refreshUI closes the page when there is no
 * user, school or app configuration; otherwise it centres the map on the school and fills
 * campusPOIsList, the list the search filters. Validation takes the camera centre as the chosen
 * coordinates, joins name and room, closes the page and passes them to the subclass's
 * positionSelected. The killed flag, set in kill, stops late callbacks from touching views or the
 * list.
 */
package com.jalladex.view.page.map;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.GoogleMapsUtils;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.maps.MapViewWrapper;
import com.jalladex.androidutils.view.search.SearchController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.map.LocationFinderResultGetter;
import com.jalladex.controller.service.map.MapsUtils;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.CampusPOI;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SelectMapLocationSubPage extends SubPage {

	/**
	 * Search bound to the same EditText as nameTextView; its filter reads campusPOIsList.
	 */
	private SearchController<ICampusPOI> searchInfo;

	private ListView resultsListView;
	/**
	 * Set only in kill; each asynchronous callback in refreshUI checks it before touching views or
	 * the list.
	 */
	private boolean killed = false;

	private MapViewWrapper uiMapInfo;
	private LocationFinderResultGetter locationListener;
	/**
	 * Final and filled in place (clear then addAll), so the search closure always reads the
	 * current contents.
	 */
	private final List<CampusPOI> campusPOIsList = new ArrayList<>();

	private EditText nameTextView;
	private TextView roomTextView;

	public SelectMapLocationSubPage(MainViewController _mainView) {
		super(_mainView);
	}

	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SELECT_LOCATION;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.select_location;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_map_location;
	}

	@Override
	public void initComponents(View _rootView) {

		// Created before the map wrapper because mapReady registers it, and kill later removes it
		// from the map manager.
		locationListener = new LocationFinderResultGetter();

		this.nameTextView = (EditText) _rootView.findViewById(R.id.subpage_select_map_location_building_name_textview);
		this.roomTextView = (TextView) _rootView.findViewById(R.id.subpage_select_map_location_building_room_textview);

		// To handle after map is initialized, fetches the visible map fragment.
		uiMapInfo = new MapViewWrapper(controller.getMainActivity(), R.id.subpage_select_map_location_map_fragment) {

			@Override
			protected void mapReady(@NonNull GoogleMap map) {

				addLocationListener(locationListener, map);
			}
		};
		resultsListView = (ListView) _rootView.findViewById(R.id.subpage_select_map_location_results_list);

		searchInfo = new SearchController<ICampusPOI>(controller.getMainActivity(), _rootView, 1, R.id.subpage_select_map_location_building_name_textview, -1, -1) {

			@Override
			protected void performSearch(String _searchText, ResultCallback<List<ICampusPOI>> _callback) {

				// Case-insensitive substring match, so "lib" finds "Main Library". Empty text
				// matches every entry, since contains("") is true. Results keep campusPOIsList's
				// order; sorting happens in setSearchResultRun.
				List<ICampusPOI> results = new ArrayList<>();

				for (CampusPOI element : campusPOIsList) {

					if (GeneralUtils.toLowerCase(element.name).contains(GeneralUtils.toLowerCase(_searchText))) {

						results.add(element);
					}
				}
				_callback.result(results);
			}

			@Override
			protected void onSearchResults(List<ICampusPOI> _searchResults) {

				// With no match the list is hidden rather than shown empty.
				if (_searchResults == null || _searchResults.isEmpty()) {

					resultsListView.setVisibility(View.INVISIBLE);

				} else {

				    resultsListView.setVisibility(View.VISIBLE);
	                    setSearchResultRun(_searchResults);
				}

			}
		};
		// Runs last because its callbacks use uiMapInfo, which must already exist.
		refreshUI();
	}

	/**
	 * Sorts the given list in place by name, so the click position indexes the same order the
	 * adapter shows.
	 */
	private void setSearchResultRun(List<ICampusPOI> list) {

		Collections.sort(list, new Comparator<ICampusPOI>() {

			@Override
			public int compare(ICampusPOI _o1, ICampusPOI _o2) {

				return GeneralUtils.compareStrings(_o1.getName(), _o2.getName());
			}

		});

		ItemListAdapter<ICampusPOI> adapter = MapsUtils.createCampusPOIArrayAdapter(controller, list, list, false, null);

		resultsListView.setAdapter(adapter);

		resultsListView.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, final int _position, long _id, final ClickCallback _callback) {

				// Posted through the map wrapper so the camera move runs with a GoogleMap
				// instance.
				uiMapInfo.postMapOperationUIRunnable(new MapViewWrapper.MapOperationRunnable() {

					@Override
					public void run(@Nullable View _mapContainer, @NonNull GoogleMap _map) {

						resultsListView.setVisibility(View.INVISIBLE);
						ViewUtils.hideKeyboard(controller.getMainActivity(), view);

						ICampusPOI campusPOI = list.get(_position);

						// Fills the field with the chosen name without starting a new search,
						// which would reopen the results list.
						searchInfo.setSearchTextWithoutTriggeringSearch(campusPOI.getName());

						_map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(campusPOI.getLatitude(), campusPOI.getLongitude())));

						// Completes the click with the chosen POI's id as its extra.
						_callback.completeWithExtra(campusPOI.getId());
					}
				});
			}
		});
	}

	@Override
	public void kill() {

		killed = true;

		// Stops location updates for the listener that mapReady registered, then releases the map
		// wrapper.
		controller.getMainActivity().getService().getMapManager().removeUpdates(locationListener);

		uiMapInfo.kill();

	}

	/**
	 * Receives the combined name and the map's camera-centre coordinates chosen in
	 * actionValidateButton.
	 */
	protected abstract void positionSelected(String selectedLocationName, double selectedLocationLatitude, double selectedLocationLongitude);

	@Override
	protected void actionValidateButton(ClickCallback _callback) {

		uiMapInfo.postMapOperationUIRunnable(new MapViewWrapper.MapOperationRunnable() {

			@Override
			public void run(@Nullable View _mapContainer, @NonNull GoogleMap _map) {

				String name = nameTextView.getText().toString();
				String room = roomTextView.getText().toString();
				// The camera target is used, not the picked POI's position, so any panning after a
				// selection is kept.
				double lat = _map.getCameraPosition().target.latitude;
				double lon = _map.getCameraPosition().target.longitude;

				// Field texts and coordinates are read into locals before the page is closed.
				closeSubPage();

				// "Science Hall" with room "204" gives "Science Hall (204)". An empty room gives
				// just "Science Hall".
				String fullnameSelected = name + ("".equals(room) ? "" : " (" + room + ")");

				positionSelected(fullnameSelected, lat, lon);

				_callback.complete();
			}
		});
	}

	@Override
	public void refreshUI() {

		// Each missing prerequisite closes the page and returns before any map move or fetch.
		if (controller.getSessionManager().getCurrentUser() == null) {
			closeSubPage();
			return;
		}

		final School currentSchool = controller.getModel().getSchoolInfo().getSchool();
		if (currentSchool == null) {
			closeSubPage();
			return;
		}

		final AppConfiguration appConfig = controller.getModel().getSchoolInfo().getAppConfiguration();
		if (appConfig == null) {
			closeSubPage();
			return;
		}

		// The camera move runs on the UI thread and checks killed first, since kill may have run
		// by then.
		controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (killed) {
					return;
				}

				uiMapInfo.postMapOperationUIRunnable(new MapViewWrapper.MapOperationRunnable() {

					@Override
					public void run(@Nullable View _mapContainer, @NonNull GoogleMap _map) {

						_map.moveCamera(GoogleMapsUtils.createCameraPosition(currentSchool.latitude, currentSchool.longitude));
					}
				});
			}
		});

		// Requests campus POIs, with the count taken from the app configuration's num_campus_pois.
		controller.getWebserviceAPISubController().getCampusPOIs(1, appConfig.service_status.num_campus_pois, "0", new GetRequestCallBack<ResourcesListResource<CampusPOI>>() {

			@Override
			protected void requestResult(final ResourcesListResource<CampusPOI> _resource) {

				// Checked here and again on the UI thread, since kill can run between posting and
				// running.
				if (killed) {
					return;
				}

				controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (killed) {
							return;
						}

						campusPOIsList.clear();

						// A null resource leaves the list empty, so later searches find nothing.
						if (_resource != null) {
							campusPOIsList.addAll(_resource.resourcesList);
						}

						// Writes the name field's current text back into it once the list has been
						// replaced.
						CharSequence s = SelectMapLocationSubPage.this.nameTextView.getText();
						ViewUtils.setTextSafe(SelectMapLocationSubPage.this.nameTextView, s.toString());
					}
				});
			}
		});
	}
}
