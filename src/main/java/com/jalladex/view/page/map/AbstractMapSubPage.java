/*
 * Shows campus points of interest as markers on a Google map, with a search header that lists
 * matching entries and a bottom popup for the selected marker. initComponents builds the views and
 * listeners and then calls refreshUI. refreshUI moves the camera to the school once, then refresh2
 * fetches the POI list on first use and keeps it in rawPOIList. refreshRun splits the list into
 * buildings and bus routes, places their markers and starts the search. Five lookup maps link
 * marker ids, POI ids and sub-POI ids, and the three selection fields decide what the popup and
 * its buttons show.
 */
package com.jalladex.view.page.map;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.GoogleMapsUtils;
import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.maps.MapViewWrapper;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.map.LocationFinderResultGetter;
import com.jalladex.controller.service.map.MapsUtils;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.CampusPOI;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.jalladex.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.analytics.client.api.model.AnalyticsPageContext;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.edit.SearchHeaderComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subclasses pass a tour id, which may be null; when it is set, search rows open the POI page
 * directly, and the popup's info button is always shown. Subclasses can also restyle building
 * markers through setMarkerIconForCampusPOI.
 */
public abstract class AbstractMapSubPage extends SubPage {

	/**
	 * Shared by sorting, search matching and name comparison, so every comparison uses the same
	 * accent-stripped form of a name.
	 */
	private final GeneralUtils.AccentStripper stringCachedNormalizer = new GeneralUtils.AccentStripper();

	/**
	 * Constant true, so refreshMapElements always runs its loop that makes building markers
	 * visible.
	 */
	private final boolean selectedBuildings = true;

	/**
	 * Guards the initial camera move so that later refreshUI calls don't move the camera back to
	 * the school after the user has panned.
	 */
	private boolean firstCameraMoveDone = false;
	private boolean firstPOIRequestDone = false;

	private DrawerLayout drawerLayout;
	private ListView drawerListView;

	/**
	 * Stays null until the first successful fetch; while it is null, refresh2 fetches again
	 * instead of reusing the cached list.
	 */
	private List<CampusPOI> rawPOIList = null;
	/**
	 * Keyed by the map's marker id string, which is the only key a marker click gives us. Wrapped
	 * in synchronizedMap because search builds its results from these maps.
	 */
	private final Map<String, CampusPOI> markerIdToPOIMap = Collections.synchronizedMap(new HashMap<>());
	private final Map<String, CampusPOISubPOI> markerIdToSubPOIMap = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Reverse lookups from POI and sub-POI ids to markers, used when a search row is picked and
	 * its marker must be found.
	 */
	private final Map<Integer, Marker> poiIdToMarkerMap = Collections.synchronizedMap(new HashMap<>());
	private final Map<Integer, Marker> subPOIIdToMarkerMap = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Links each sub-POI id to the bus-route POI that owns it, so a clicked sub-POI can show its
	 * parent in the popup and be left out of search results.
	 */
	private final Map<Integer, CampusPOI> subPOIIdToPOImap = Collections.synchronizedMap(new HashMap<>());

	/**
	 * The current popup selection. All three are set together when the popup opens and cleared
	 * together when it hides.
	 */
	private Marker currentlySelectedMarker = null;
	private @Nullable CampusPOI currentlySelectedCampusPOI = null;
	private CampusPOISubPOI currentlySelectedCampusPOISubPOI = null;

	private View popupContainerView;
	private View popupInfoButton;
	private View popupDirectionsButton;
	private TextView popupBuildingNameTextView;
	private TextView popupBuildingAddressTextView;

	MapViewWrapper uiMapInfo;

	private SearchHeaderComponent<ICampusPOI> uiSearchInfo;

	private LocationFinderResultGetter locationListener;

	/**
	 * Built inside mapReady because BitmapDescriptorFactory needs the map to be initialised first;
	 * markers added before the map is ready would get null icons.
	 */
	private BitmapDescriptor busStopBitmapDescriptor;
	private BitmapDescriptor busIddleBitmapDescriptor;
	private BitmapDescriptor busMovingBitmapDescriptor;

	/**
	 * Null means the page is not part of a tour.
	 */
	private final Integer tourId;

	AbstractMapSubPage(MainViewController _mainView, Integer tourId) {
		super(_mainView);
		this.tourId = tourId;
	}

	// ---------------------------
	// options
	// ---------------------------

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_map;
	}

	// ---------------------------
	// intents
	// ---------------------------

	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	protected void initComponents(View view) {
		uiMapInfo = new MapViewWrapper(controller.getMainActivity(), R.id.subpage_campus_map_fragment) {
			@Override
			protected void mapReady(@NonNull final GoogleMap googleMap) {
				// Bus icons are loaded here so they exist before addBuildingMarkersOnMapRun, which
				// only runs inside map operations posted after this callback.
				busStopBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop_marker);
				busIddleBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_iddle_marker);
				busMovingBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_moving_marker);
				googleMap.getUiSettings().setMapToolbarEnabled(false);
				googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker _marker) {
						onMarkerClickAction(_marker);
						// Returning true consumes the click, which turns off the map's default
						// info window and camera move; onMarkerClickAction does both itself.
						return true;
					}
				});

				googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng latLng) {
						// A tap on empty map passes all nulls, which hides the popup and clears
						// the selection.
						showBottomPopupWindowForBuilding(null, null, null);
					}
				});

				googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick(Marker marker) {
						// Info window taps do nothing unless a POI is selected, because both the
						// page opened and the tracked id come from currentlySelectedCampusPOI.
						if (currentlySelectedCampusPOI == null) {
							return;
						}
						AnalyticsPageContext analyticsAppScreen = controller.getDefaultAnalyticsContext();
						performInfoButtonAction();
						EventTracker.dispatch(controller.getMainActivity(), analyticsAppScreen, AnalyticsEvent2.CAMPUS_MAP_BUILDING_INFO_BUTTON, null, Integer.valueOf(currentlySelectedCampusPOI.id));
					}
				});
			}
		};

		drawerLayout = (DrawerLayout) view.findViewById(R.id.subpage_campus_map_drawer_layout);
		drawerListView = (ListView) view.findViewById(R.id.subpage_campus_map_drawer_layout_listview);
		View menuButtonView = view.findViewById(R.id.subpage_campus_map_menu_button);
		menuButtonView.setOnClickListener(new ClickListener(AnalyticsEvent2.CAMPUS_MAP_MENU_BUTTON) {

			@Override
			public void onClickImpl(View v,
					ClickCallback _callback) {
				drawerLayout.openDrawer(drawerListView);
				_callback.complete();
			}
		});
		// The drawer starts locked closed and its menu button is hidden, so the drawer can only be
		// opened through code.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		menuButtonView.setVisibility(View.GONE);

		popupContainerView = view.findViewById(R.id.page_map_popup_container);
		// Gives the popup a click handler that does nothing, so taps on its background stop there
		// and don't reach the map, where they would close it.
		ViewUtils.setNoOpClick(popupContainerView);
		popupContainerView.setVisibility(View.INVISIBLE);

		popupInfoButton = view.findViewById(R.id.page_map_popup_open_details_button);
		popupInfoButton.setOnClickListener(new ClickListener(AnalyticsEvent2.CAMPUS_MAP_BUILDING_INFO_BUTTON) {

			@Override
			public void onClickImpl(View v,
					ClickCallback _callback) {

				// The callback is left incomplete here, so no analytics extra is sent when nothing
				// is selected.
				if (currentlySelectedCampusPOI == null) {
					return;
				}

				performInfoButtonAction();

				_callback.completeWithExtra(Integer.valueOf(currentlySelectedCampusPOI.id));
			}
		});
		popupDirectionsButton = view.findViewById(R.id.page_map_popup_get_directions_button);
		popupDirectionsButton.setOnClickListener(new ClickListener(AnalyticsEvent2.CAMPUS_MAP_DIRECTIONS_BUTTON) {

			@Override
			public void onClickImpl(View v,
					ClickCallback _callback) {
				if (currentlySelectedCampusPOI == null) {
					return;
				}
				controller.openDirections(currentlySelectedCampusPOI.getLatitude(), currentlySelectedCampusPOI.getLongitude());
				_callback.complete();
			}
		});

		popupBuildingNameTextView = (TextView) view.findViewById(R.id.page_map_popup_building_name_textview);
		popupBuildingAddressTextView = (TextView) view.findViewById(R.id.page_map_popup_building_address_textview);

		uiSearchInfo = new SearchHeaderComponent<ICampusPOI>(controller.getMainActivity(), this, view) {

			@Override
			protected void openSearch() {
				super.openSearch();
				drawerLayout.closeDrawer(drawerListView);
			}

			@Override
			protected void performSearch(String _searchText,
					final ResultCallback<List<ICampusPOI>> _callback) {
				Collection<ICampusPOI> markersData = new ArrayList<ICampusPOI>();
				// Both maps are copied while holding one lock so that filtering works on a
				// snapshot and not on live maps that a marker refresh might clear.
				synchronized(markerIdToPOIMap) {
					markersData.addAll(markerIdToPOIMap.values());
					markersData.addAll(markerIdToSubPOIMap.values());
				}

				// Only the query goes through normalizeForSearch; names are only accent-stripped
				// in poiNameDoesntMatch. Matching therefore depends on the two normalisers
				// producing the same form.
				_searchText = GeneralUtils.normalizeForSearch(_searchText);
				for (Iterator<ICampusPOI> iterator = markersData.iterator(); iterator.hasNext();) {
					ICampusPOI campusPOI = iterator.next();

					// sub POIs belonging to a known parent POI are never listed on their own
					boolean isSubPOIWithParent = (!(campusPOI instanceof CampusPOI)) && (subPOIIdToPOImap.get(campusPOI.getId()) != null);
					// A sub-POI with no parent stays in the results like a building. The name test
					// only removes entries when the query is not empty.
					if (isSubPOIWithParent || poiNameDoesntMatch(_searchText, campusPOI)) {
						iterator.remove();
					}
				}
				// A fresh list is handed back, so callers can sort it without touching
				// markersData.
				_callback.result(new ArrayList<ICampusPOI>(markersData));
			}

			@Override
			protected void onSearchResults(List<ICampusPOI> _searchResultsList) {
				// A null result becomes an empty list, so sorting and the adapter still get a
				// valid list.
				if (_searchResultsList == null) {
					_searchResultsList = new ArrayList<ICampusPOI>();
				}
				sortBuildingsList(_searchResultsList);
				final List<ICampusPOI> campusPOIList = _searchResultsList;
				ResultCallback<ICampusPOI> poiSelectedCallback;
				// Without a tour id the adapter gets a null selection callback. With one, choosing
				// a row hides the keyboard and opens that POI's page with the tour id; the cast
				// assumes the row is a full CampusPOI.
				if (tourId == null) {
					poiSelectedCallback = null;
				} else {
					poiSelectedCallback = new ResultCallback<ICampusPOI>() {
						@Override
						public void result(@Nullable ICampusPOI calendarEvent) {
							ViewUtils.hideKeyboard(controller.getMainActivity(), getSearchEditText());
							parent.openPage(new CampusPOISubPage(mainView, (CampusPOI)calendarEvent, tourId));
						}
					};
				}
				// All markers, not only matches, are passed to the adapter as a second, sorted
				// list next to the search results.
				List<ICampusPOI> markersData = new ArrayList<ICampusPOI>();
				markersData.addAll(markerIdToPOIMap.values());
				markersData.addAll(markerIdToSubPOIMap.values());
				sortBuildingsList(markersData);
				ItemListAdapter<ICampusPOI> campusPOIArrayAXdapter = MapsUtils.createCampusPOIArrayAdapter(controller, _searchResultsList, markersData, tourId != null, poiSelectedCallback);
				getResultListView().setAdapter(campusPOIArrayAXdapter);
				getResultListView().setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {

					@Override
					protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, ClickCallback _callback) {
						// The position indexes campusPOIList, the sorted results captured above,
						// which is the same list the adapter was built from.
						ICampusPOI campusPOI = campusPOIList.get(_position);
						if (campusPOI == null) {
							return;
						}
						searchListElementClicked(campusPOI, _callback);
					}
				});
			}
		};

		// Keeps the result list visible from the start, so all POIs are listed before any text is
		// typed.
		uiSearchInfo.getResultListView().setVisibility(View.VISIBLE);
		uiSearchInfo.getSearchEditText().setHint(controller.getMainActivity().getString(R.string.search_in_x, getTitleString()));

		// Takes one location fix, unregisters itself, and then redraws the result list on the UI
		// thread so rows can use the new location.
		locationListener = new LocationFinderResultGetter() {
			@Override
			public void locationUpdated(Location _location) {
				super.locationUpdated(_location);

				// Removes the listener after the first update, so later fixes don't trigger more
				// list redraws.
				controller.getMainActivity().getService().getMapManager().removeUpdates(locationListener);
				controller.getMainActivity().runOnUiThread(new Runnable() {

					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						ItemListAdapter<ICampusPOI> adapter = (ItemListAdapter<ICampusPOI>)uiSearchInfo.getResultListView().getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		};

		// Registration waits until the map is ready because addLocationListener needs the
		// GoogleMap instance.
		uiMapInfo.postMapOperationUIRunnable(new MapViewWrapper.MapOperationRunnable() {

			@Override
			public void run(@Nullable View mapRootView, @NonNull GoogleMap googleMap) {
				addLocationListener(locationListener, googleMap);
			}
		});

		refreshUI();
	}


	// ---------------------------
	// refresh
	// ---------------------------

	void sortBuildingsList(List<? extends ICampusPOI> _list) {
		// Sorts in place by accent-stripped name with String.compareTo, which is case-sensitive,
		// so uppercase names come before lowercase ones.
		Collections.sort(_list, new Comparator<ICampusPOI>() {
			@Override
			public int compare(ICampusPOI _campusPOI1, ICampusPOI _campusPOI2) {
				return stringCachedNormalizer.stripAccents(_campusPOI1.getName()).compareTo(stringCachedNormalizer.stripAccents(_campusPOI2.getName()));
			}
		});
	}

	@Override
	public void refreshUI() {
		// The wait view is shown first. If school info or app configuration is still null, the
		// method stops there and the view stays visible until a later call gets further.
		setWaitViewVisible(true);

		final School school = controller.getModel().getSchoolInfo().getSchool();
		if (school == null) {
			return;
		}
		AppConfiguration appConfiguration = controller.getModel().getSchoolInfo().getAppConfiguration();
		if (appConfiguration == null) {
			return;
		}

		if (!firstCameraMoveDone) {
			performInitialCameraMove(school);
			firstCameraMoveDone = true;
		}

		// refresh2 is posted to the UI thread rather than called directly, so refreshUI can be
		// called from any thread.
		controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				refresh2(appConfiguration);
			}
		});
	}

	private void performInitialCameraMove(final School _currentSchool) {
		uiMapInfo.postMapOperationUIRunnable(new MapViewWrapper.MapOperationRunnable() {
			@Override
			public void run(@Nullable View mapRootView, @NonNull GoogleMap googleMap) {
				performInitialCameraMoveRun(googleMap, _currentSchool);
			}
		});
	}

	private void performInitialCameraMoveRun(@NonNull GoogleMap googleMap, School _school) {
		// Posted map operations can run after the page has been killed, so each one checks killed
		// before touching the map.
		if (killed) {
			return;
		}
		googleMap.moveCamera(GoogleMapsUtils.createCameraPosition(_school.latitude, _school.longitude));
	}

	private void refresh2(@NonNull final AppConfiguration _appConfiguration) {
		if (killed) {
			return;
		}

		// The first call fetches the list; later calls redraw from the cache without another
		// request.
		if (rawPOIList == null) {
			performGetPOIListRequest(_appConfiguration, new ResultCallback<List<CampusPOI>>() {
				@Override
				public void result(@Nullable List<CampusPOI> _result) {
					rawPOIList = _result;
					refreshRun(_result);
				}
			});
		} else {
			refreshRun(rawPOIList);
		}
	}

	void performGetPOIListRequest(@NonNull AppConfiguration _appConfiguration, final ResultCallback<List<CampusPOI>> _callback) {
		// Asks for a count equal to num_campus_pois from the service status, starting at 1, so the
		// whole set can arrive in a single response.
		controller.getWebserviceAPISubController().getCampusPOIs(1, _appConfiguration.service_status.num_campus_pois, "0,3", new GetRequestCallBack<ResourcesListResource<CampusPOI>>() {
			@Override
			protected void requestResult(ResourcesListResource<CampusPOI> _result) {
				if (_result != null) {

					// A one-element array so the anonymous callbacks below can set the flag.
					final boolean[] requestSucceeded = { true };
					for (CampusPOI poi : _result.resourcesList) {
						// Each type-3 POI is fetched again on its own, and its sub_pois are
						// appended to the POI from the list. A null response for any one of them
						// sets the flag to false.
						if (poi.location_type == 3) {
							final CampusPOI poiFinal = poi;
							GetRequestCallBack<CampusPOI> busRouteRequest = new GetRequestCallBack<CampusPOI>() {
								@Override
								protected void requestResult(CampusPOI _resultPoi) {
									if (_resultPoi == null) {
										requestSucceeded[0] = false;
									} else {
										poiFinal.sub_pois.addAll(_resultPoi.sub_pois);
									}
								}
							};
							controller.getWebserviceAPISubController().getCampusPOI(poi.id, null, busRouteRequest);
							// Waiting after each request means sub_pois and the flag are filled in
							// before the flag is read after the loop.
							busRouteRequest.waitForRequestCompletion();
						}
					}
					if (requestSucceeded[0]) {
						_callback.result(_result.resourcesList);
						return;
					}
				}
				// Reached when the response is null or any bus-route fetch failed; the caller then
				// gets null.
				_callback.result(null);
			}
		});
	}

	private void refreshRun(List<CampusPOI> _result) {
		final List<CampusPOI> campusBuildingList = new ArrayList<CampusPOI>();
		final List<CampusPOI> campusBusRouteList = new ArrayList<CampusPOI>();
		if (_result != null) {
			for (CampusPOI campusPOI : _result) {
				// Types 0 and 2 become building markers and type 3 becomes bus routes. All other
				// types are dropped, although they stay in the cached raw list.
				if (campusPOI.location_type == 0 || campusPOI.location_type == 2) {
					campusBuildingList.add(campusPOI);
				} else if (campusPOI.location_type == 3) {
					campusBusRouteList.add(campusPOI);
				}
			}
			// Only buildings are sorted; the order matters because setMarkerIconForCampusPOI gets
			// each building's index in this list.
			sortBuildingsList(campusBuildingList);
		}

		final List<CampusPOI> campusPOIsFinal = _result;

		uiMapInfo.postMapOperationUIRunnable(new MapViewWrapper.MapOperationRunnable() {
			@Override
			public void run(@Nullable View mapRootView, @NonNull final GoogleMap googleMap) {
				// A null result closes the page, but the rest of the block still runs with the two
				// empty lists.
				if (!killed) {
					if (campusPOIsFinal == null) {
						closeSubPage();
					}
					addBuildingMarkersOnMapRun(googleMap, campusBuildingList, campusBusRouteList);
					refreshMapElements();

					uiSearchInfo.startSearch();
				}
				// Runs even when the page was killed, so the wait view is always hidden once the
				// map operation runs.
				setWaitViewVisible(false);
			}
		});
	}

	// ---------
	// markers

	private void addBuildingMarkersOnMapRun(@NonNull final GoogleMap googleMap, List<CampusPOI> buildingList, List<CampusPOI> busRouteList) {
		// With no buildings, the method returns before clearing anything, so old markers and bus
		// routes stay on the map.
		if (buildingList == null || buildingList.isEmpty()) {
			return;
		}

		markerIdToPOIMap.clear();
		markerIdToSubPOIMap.clear();
		poiIdToMarkerMap.clear();

		// Clears all markers from the map. The lookup maps cleared above must be cleared too, or
		// their stale marker ids would still resolve on clicks.
		googleMap.clear();
		for (int i = 0; i < buildingList.size(); i++) {
			CampusPOI campusPOI = buildingList.get(i);
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(campusPOI.getLatitude(), campusPOI.getLongitude()));
			markerOptions.title(campusPOI.getName());

			// Passes the index and total so a subclass can choose an icon by position; for example
			// index 2 of 10 is the third building in sorted order.
			setMarkerIconForCampusPOI(markerOptions, i, buildingList.size());

			Marker marker = googleMap.addMarker(markerOptions);
			markerIdToPOIMap.put(marker.getId(), campusPOI);
			poiIdToMarkerMap.put(campusPOI.id, marker);
		}

		for (int i = 0; i < busRouteList.size(); i++) {
			CampusPOI campusPOI = busRouteList.get(i);
			for (CampusPOISubPOI subPoi : campusPOI.sub_pois) {
				BitmapDescriptor markerIcon = null;
				// Type 2 gets the bus stop icon. Type 3 gets the idle icon when speed is below 10
				// and the moving icon otherwise, so speed 4 is idle and speed 12 is moving. Any
				// other sub-POI type gets no marker.
				if (subPoi.poi_type == 2) {
					markerIcon = busStopBitmapDescriptor;
				} else if (subPoi.poi_type == 3) {
					markerIcon = subPoi.extra_info.speed < 10 ? busIddleBitmapDescriptor : busMovingBitmapDescriptor;
				} else {
					continue;
				}
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(new LatLng(subPoi.latitude, subPoi.longitude));
				markerOptions.title(subPoi.name);
				markerOptions.icon(markerIcon);

				Marker marker = googleMap.addMarker(markerOptions);

				markerIdToSubPOIMap.put(marker.getId(), subPoi);
				subPOIIdToMarkerMap.put(subPoi.id, marker);

				// Keeps the link to the owning route so a sub-POI marker click can put the route
				// into the popup.
				subPOIIdToPOImap.put(subPoi.id, campusPOI);
			}
		}
		if (!firstPOIRequestDone) {
			firstPOIRequestDone = true;
		}
	}

	// hook for subclasses to customize the building marker icons
	void setMarkerIconForCampusPOI(MarkerOptions _markerOptions, int _poiPositionInList, int _poiListSize) {
	}

	private void onMarkerClickAction(@NonNull final Marker _marker) {
		uiMapInfo.postMapOperationUIRunnable(new MapViewWrapper.MapOperationRunnable() {

			@Override
			public void run(@Nullable View mapRootView, @NonNull final GoogleMap googleMap) {
				onMarkerClickAction(googleMap, _marker);
			}
		});
	}

	/**
	 * The marker id is looked up first among buildings and then among sub-POIs; a marker in
	 * neither map has no popup and no camera move.
	 */
	private void onMarkerClickAction(@NonNull GoogleMap googleMap, @NonNull Marker _marker) {
		_marker.showInfoWindow();
		String markerId = _marker.getId();
		ICampusPOI campusPOI = markerIdToPOIMap.get(markerId);
		if (campusPOI == null) {
			campusPOI = markerIdToSubPOIMap.get(markerId);
			if (campusPOI == null) {
				return;
			}
		}

		if (campusPOI instanceof CampusPOI) {
			showBottomPopupWindowForBuilding(_marker, campusPOI);
		} else {
			CampusPOISubPOI subPOI = (CampusPOISubPOI) campusPOI;
			// A sub-POI whose parent route is unknown is ignored, because the popup needs a
			// CampusPOI.
			campusPOI = subPOIIdToPOImap.get(subPOI.id);
			if (campusPOI == null) {
				return;
			}
			showBottomPopupWindowForBuilding(_marker, (CampusPOI) campusPOI, subPOI);
		}


		// Only the target changes; zoom, tilt and bearing are copied from the current camera so
		// the view pans without zooming.
		CameraPosition currentCamera = googleMap.getCameraPosition();
		googleMap.animateCamera(GoogleMapsUtils.createCameraPosition(_marker.getPosition().latitude, _marker.getPosition().longitude, currentCamera.zoom, currentCamera.tilt, currentCamera.bearing));
	}

	private void refreshMapElements() {
		// step : update current map info

		// map markers
		if (selectedBuildings) {
			// Makes building markers visible again each time this runs.
			for (CampusPOI campusPOI : markerIdToPOIMap.values()) {
				if (campusPOI == null) {
					continue;
				}

				Marker marker = poiIdToMarkerMap.get(campusPOI.id);
				if (marker == null) {
					continue;
				}
				marker.setVisible(true);
			}
		}
		// Hides every sub-POI marker. There is no null check on the marker here, so this relies on
		// each sub-POI in markerIdToSubPOIMap having an entry in subPOIIdToMarkerMap.
		for (CampusPOISubPOI campusPOI : markerIdToSubPOIMap.values()) {
			if (campusPOI == null) {
				continue;
			}

			Marker marker = subPOIIdToMarkerMap.get(campusPOI.id);
			marker.setVisible(false);
		}
		// Also hides any marker whose sub-POI has a parent route, including entries that
		// markerIdToSubPOIMap no longer holds.
		for (Integer subPOIId : subPOIIdToMarkerMap.keySet()) {
			CampusPOI campusPOI = subPOIIdToPOImap.get(subPOIId);
			if (campusPOI == null) {
				continue;
			}

			Marker marker = subPOIIdToMarkerMap.get(subPOIId);
			if (marker == null) {
				continue;
			}
			marker.setVisible(false);
		}

		// A selected sub-POI now has a hidden marker, so its popup is closed.
		if (currentlySelectedCampusPOISubPOI != null) {
			showBottomPopupWindowForBuilding(null, null, null);
		}
	}

	/**
	 * Fits the camera around every given POI; a null or empty list leaves the camera where it is.
	 */
	void moveCameraToDisplayAllPOIs(@Nullable final List<ICampusPOI> _buildingList) {
		final List<ICampusPOI> buildingList = _buildingList;

		if (buildingList == null || buildingList.isEmpty()) {
			return;
		}

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (ICampusPOI campusPOI : buildingList) {
			builder.include(new LatLng(campusPOI.getLatitude(), campusPOI.getLongitude()));
		}
		final LatLngBounds bounds = builder.build();

		uiMapInfo.postMapOperationUIRunnable(new MapViewWrapper.MapOperationRunnable() {

			@Override
			public void run(@Nullable View mapRootView, @NonNull GoogleMap googleMap) {
				// Padding is one fifth of the page's shorter side, for example 1080 by 1920 pixels
				// gives 216 pixels.
				googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, Math.min(view.getWidth(), view.getHeight()) / 5));
			}
		});
	}

	// --------
	// poi info popup
	// --------
	private void showBottomPopupWindowForBuilding(final Marker _marker, final CampusPOI _campusPOI, final CampusPOISubPOI _campusPOISubPOI) {
		// Runs on the map queue because the popup changes the map padding and the selected
		// marker's info window.
		uiMapInfo.postMapOperationUIRunnable(new MapViewWrapper.MapOperationRunnable() {

			@Override
			public void run(@Nullable View mapRootView, @NonNull GoogleMap googleMap) {
				showBottomPopupWindowForBuildingRun(googleMap, _marker, _campusPOI, _campusPOISubPOI);
			}
		});
	}

	/**
	 * A building goes straight to the popup; a sub-POI first finds its parent route and is skipped
	 * if there is none.
	 */
	private void showBottomPopupWindowForBuilding(Marker _marker, ICampusPOI _campusPOI) {
		if (_campusPOI instanceof CampusPOI) {
			showBottomPopupWindowForBuilding(_marker, (CampusPOI)_campusPOI, null);
		} else if (_campusPOI instanceof CampusPOISubPOI) {
			CampusPOISubPOI subPOI = (CampusPOISubPOI) _campusPOI;
			CampusPOI poi = subPOIIdToPOImap.get(subPOI.id);
			if (poi != null) {
				showBottomPopupWindowForBuilding(_marker, poi, subPOI);
			}
		}
	}

	private void showBottomPopupWindowForBuildingRun(GoogleMap googleMap, Marker _marker, @Nullable CampusPOI _campusPOI, @Nullable CampusPOISubPOI _campusPOISubPOI) {
		// A null marker doesn't clear the saved marker, so closing the popup can still hide the
		// info window of the last selection.
		if (_marker != null) {
			currentlySelectedMarker = _marker;
		}

		// Both null means close: padding goes back to zero, the popup is hidden, and all selection
		// fields are cleared.
		if (_campusPOI == null && _campusPOISubPOI == null) {
			if (popupContainerView.getVisibility() != View.INVISIBLE) {
				googleMap.setPadding(0, 0, 0, 0);
				popupContainerView.setVisibility(View.INVISIBLE);
			}

			if (currentlySelectedMarker != null) {
				currentlySelectedMarker.hideInfoWindow();
				currentlySelectedMarker = null;
			}
			currentlySelectedMarker = null;
			currentlySelectedCampusPOI = null;
			currentlySelectedCampusPOISubPOI = null;
		} else {
			if (popupContainerView.getVisibility() != View.VISIBLE) {
				// The bottom padding equals the popup height so that map controls and camera moves
				// stay above the popup.
				googleMap.setPadding(0, 0, 0, popupContainerView.getHeight());
				popupContainerView.setVisibility(View.VISIBLE);
			}

			if (_campusPOISubPOI == null) {
				popupBuildingNameTextView.setText(_campusPOI.getName());
				// The second line appears only when an address exists, and then shows the
				// description in its place if one is present.
				if (!GeneralUtils.isEmpty(_campusPOI.address)) {
					popupBuildingAddressTextView.setVisibility(View.VISIBLE);
					if (GeneralUtils.isEmpty(_campusPOI.description)) {
						popupBuildingAddressTextView.setText(_campusPOI.address);
					} else {
						popupBuildingAddressTextView.setText(_campusPOI.description);
					}
				} else {
					popupBuildingAddressTextView.setVisibility(View.GONE);
					popupBuildingAddressTextView.setText("");
				}
			} else {
				popupBuildingNameTextView.setText(_campusPOISubPOI.name);
				String nextBuses = getNextDepartureTimesString(_campusPOISubPOI);
				if (!GeneralUtils.isEmpty(nextBuses)) {
					popupBuildingAddressTextView.setVisibility(View.VISIBLE);
					popupBuildingAddressTextView.setText(nextBuses);
				} else {
					popupBuildingAddressTextView.setVisibility(View.GONE);
					popupBuildingAddressTextView.setText("");
				}
			}

			currentlySelectedMarker = _marker;
			currentlySelectedCampusPOI = _campusPOI;
			currentlySelectedCampusPOISubPOI = _campusPOISubPOI;

			// The info button shows when a tour is set, when the building has sub-POIs, or when a
			// sub-POI is selected. Operator precedence groups the last two into one test, which
			// the tour test is then combined with.
			if (tourId != null || ((currentlySelectedCampusPOI != null) && (currentlySelectedCampusPOI.num_sub_pois != 0) || currentlySelectedCampusPOISubPOI != null)) {
				popupInfoButton.setVisibility(View.VISIBLE);
			} else {
				popupInfoButton.setVisibility(View.GONE);
			}
			// Directions are offered only for buildings; a selected sub-POI hides the button.
			popupDirectionsButton.setVisibility(currentlySelectedCampusPOISubPOI == null ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns null when there is no schedule. Otherwise it returns a string saying there are no
	 * buses today, no more buses today, or listing up to three upcoming departures.
	 */
	private String getNextDepartureTimesString(CampusPOISubPOI _campusPOISubPOI) {
		if (_campusPOISubPOI == null || _campusPOISubPOI.extra_info.schedule == null) {
			return null;
		}

		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(System.currentTimeMillis());

		// Seconds since local midnight; for example 14:05:30 gives 14*3600 + 5*60 + 30 = 50730.
		long dayTime = gc.get(GregorianCalendar.HOUR_OF_DAY) * 3600 + gc.get(GregorianCalendar.MINUTE) * 60 + gc.get(GregorianCalendar.SECOND);

		// The day code minus one is used as a zero-based index into the schedule, whose entries
		// are lists of departure-time arrays for each day.
		int dayOfWeek = UserEvent.getDayCodeFromGregorianCode(gc.get(GregorianCalendar.DAY_OF_WEEK)) - 1;

		int[][] daySchedule = _campusPOISubPOI.extra_info.schedule[dayOfWeek];

		if (daySchedule.length == 0) {
			return controller.getMainActivity().getString(R.string.no_buses_today);
		}

		List<Integer> nextDepartures = new ArrayList<Integer>();
		for (int[] departureTimes : daySchedule) {
			// Only the first value of each entry is read, and it must be strictly later than now.
			// With now 50730 and firsts 50000, 51000, 52000 and 60000, the last three are kept.
			if (departureTimes.length > 0 && departureTimes[0] > dayTime) {
				nextDepartures.add(Integer.valueOf(departureTimes[0]));
			}
		}

		if (nextDepartures.isEmpty()) {
			return controller.getMainActivity().getString(R.string.no_more_buses_today);
		}

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(RETimeFormatter.timeOfDayToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSecondsOfDay(nextDepartures.get(0))));

		// Stops after three times, joined by commas with no space; in the example above that gives
		// three times.
		for (int i = 1; i < nextDepartures.size() && i < 3; ++i) {
			stringBuilder.append(",");
			Integer departureTime = nextDepartures.get(i);
			stringBuilder.append(RETimeFormatter.timeOfDayToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSecondsOfDay(departureTime)));
		}
		return controller.getMainActivity().getString(R.string.next_departures_today, stringBuilder.toString());
	}

	// --------
	// other actions
	// --------

	@Override
	public void kill() {
		// The map wrapper is killed after the page, so killed is already set when any queued map
		// operation runs.
		super.kill();

		uiMapInfo.kill();
	}

	/**
	 * True only when the query is not empty and neither the name nor the short name contains it.
	 * An empty query therefore matches every POI.
	 */
	private boolean poiNameDoesntMatch(String _searchText, ICampusPOI _campusPOI) {
		return !GeneralUtils.isEmpty(_searchText) &&
				!stringCachedNormalizer.stripAccents(_campusPOI.getName()).contains(_searchText) &&
				!stringCachedNormalizer.stripAccents(_campusPOI.getShortName()).contains(_searchText);
	}

	// ------------------------------
	// Search Elements
	// ------------------------------

	private void performInfoButtonAction() {
		if (currentlySelectedCampusPOISubPOI != null && currentlySelectedCampusPOI != null) {
			// A sub-POI selection opens the bus schedule for its route, and the sub-POI's id is
			// passed only when it is a stop (type 2). Otherwise the POI page opens, but only when
			// school info is loaded.
			Integer selectedSubPOIId = currentlySelectedCampusPOISubPOI.poi_type == 2 ? Integer.valueOf(currentlySelectedCampusPOISubPOI.id) : null;
			openPage(new CampusPOIBusScheduleSubPage(mainView, currentlySelectedCampusPOI, selectedSubPOIId));
		} else {
			School school = controller.getModel().getSchoolInfo().getSchool();
			if (currentlySelectedCampusPOI != null && school != null) {
				openPage(new CampusPOISubPage(mainView, currentlySelectedCampusPOI, tourId));
			}
		}
	}

	private void searchListElementClicked(final ICampusPOI _campusPOI, final ClickCallback _callback) {
		uiMapInfo.postMapOperationUIRunnable(new MapViewWrapper.MapOperationRunnable() {
			@Override
			public void run(@Nullable View mapRootView, @NonNull GoogleMap googleMap) {
				searchListElementClickedRun(googleMap, _campusPOI, _callback);
			}
		});
	}

	/**
	 * Finds the marker through the id maps; a POI without a marker leaves the search open and the
	 * callback incomplete.
	 */
	private void searchListElementClickedRun(@NonNull GoogleMap googleMap, ICampusPOI _campusPOI, final ClickCallback _callback) {
		Marker marker;
		if (_campusPOI instanceof CampusPOI) {
			CampusPOI poi = (CampusPOI)_campusPOI;
			marker = poiIdToMarkerMap.get(poi.id);
		} else if (_campusPOI instanceof CampusPOISubPOI) {
			CampusPOISubPOI poi = (CampusPOISubPOI)_campusPOI;
			marker = subPOIIdToMarkerMap.get(poi.id);
		} else {
			marker = null;
		}


		if (marker == null) {
			return;
		}

		uiSearchInfo.closeSearch();

		marker.showInfoWindow();
		googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));

		showBottomPopupWindowForBuilding(marker, _campusPOI);

		// The callback is completed only after the marker, camera and popup are updated, and it
		// carries the POI id as its extra.
		_callback.completeWithExtra(Integer.valueOf(_campusPOI.getId()));
	}
}
