/*
 * Campus map page logic: chains two web requests (categories, then POIs), filters both lists, and
 * hands them to a CampusMapController that drives the map, the search box and the drawer panels.
 * The controller is created in initComponents and every listener wired there calls into it, so
 * initComponents must run before any of them fire. viewAdded and viewRemoved pair the controller's
 * resume and pause around each time the page is shown. The controller calls back through
 * setMarkers, showDetails and onDataLoaded to fill the results list and the details panel.
 */
package com.jalladex.view.campusmap;

import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.androidutils.view.maps.MapViewWrapper;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.CampusPOI;
import com.jalladex.studentlifemobileapi.resource.CampusPOICategory;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.map.CampusPOISubPage;
import com.jalladex.view.uicomponents.UIBlocksAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBGridMenuRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Campus map page: loads the school's POI categories and POIs (only the categories and POIs the
 * filter keeps), puts them on the map and lets the user browse them by category or by text. A
 * marker tap shows the POI in the drawer, from where its page opens.
 */
public abstract class AbstractLocationsSubPage extends CampusMapView {

	/**
	 * Fixed at construction; the one-argument constructor gives a default PoiFilter, and
	 * getFilteredLocationsData consults it unless a subclass overrides that method.
	 */
	@NonNull private final PoiFilter filter;
	CampusMapController mUIStateManager;
	private ItemListAdapter<PoiMarker> resultsAdapter;
	private TextView detailTitle;
	private TextView detailDescription;
	/**
	 * Stays null until showDetails runs; the open and directions buttons do nothing with a marker
	 * while it is null.
	 */
	@Nullable private PoiMarker shownMarker;

	protected AbstractLocationsSubPage(@NonNull MainViewController mainView) {
		this(mainView, new PoiFilter());
	}

	protected AbstractLocationsSubPage(@NonNull MainViewController mainView, @NonNull PoiFilter filter) {
		super(mainView);
		this.filter = filter;
	}

	/** Whether the page starts on the grid of categories (else on the list of all POIs). */
	protected boolean isDisplayCategories() {
		return true;
	}

	/** Called once the first data is on the map. */
	protected void onFirstRefreshComplete() {
	}

	/** The categories and POIs this page shows: those of the filter's categories. */
	@NonNull
	Pair<List<CampusPOICategory>, List<CampusPOI>> getFilteredLocationsData(@NonNull Pair<List<CampusPOICategory>, List<CampusPOI>> locationsData) {
		// Categories and POIs are filtered on their own, by category.id and poi.category_id
		// against the same filter, into new lists. If the filter accepts only id 3, category 3 and
		// a POI with category_id 3 are kept, and a POI with category_id 5 is dropped.
		final List<CampusPOICategory> categories = new ArrayList<>();
		for (CampusPOICategory category : locationsData.getFirst()) {
			if (filter.accepts(category.id)) {
				categories.add(category);
			}
		}
		final List<CampusPOI> pois = new ArrayList<>();
		for (CampusPOI poi : locationsData.getSecond()) {
			if (filter.accepts(poi.category_id)) {
				pois.add(poi);
			}
		}
		return new Pair<>(categories, pois);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_locations;
	}

	@Override
	protected void initComponents(View view) {
		// These assignments fill the CampusMapView fields the controller reads; markerList and
		// resultsPanel end up as the same list view.
		messageView = view.findViewById(R.id.subpage_locations_message_textview);
		categoryIcon = view.findViewById(R.id.subpage_locations_category_icon);
		searchInput = view.findViewById(R.id.subpage_locations_search_edittext);
		categoriesContainer = view.findViewById(R.id.subpage_locations_categories_container);
		searchPanel = view.findViewById(R.id.subpage_locations_search_panel);
		drawer = new Drawer(view.findViewById(R.id.subpage_locations_drawer), view.findViewById(R.id.subpage_locations_drawer_top_line));
		resultsPanel = view.findViewById(R.id.subpage_locations_results_listview);
		markerList = resultsPanel;
		detailPanel = view.findViewById(R.id.subpage_locations_detail_panel);
		detailTitle = view.findViewById(R.id.subpage_locations_detail_title_textview);
		detailDescription = view.findViewById(R.id.subpage_locations_detail_description_textview);
		categoriesGridView = view.findViewById(R.id.subpage_locations_categories_listview);
		categoriesGrid = new UIBlocksAdapter(controller.getMainActivity(), UIBGridMenuRow.Params.class);
		((ListView) categoriesGridView).setAdapter(categoriesGrid);

		// Built after every view above is assigned and before the listeners below, since each of
		// those listeners dereferences it.
		mUIStateManager = new CampusMapController(controller, this, isDisplayCategories());

		resultsAdapter = new ItemListAdapter<PoiMarker>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@NonNull
			@Override
			public View getItemView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled row when there is one, otherwise inflates the platform
				// simple_list_item_1 layout, whose root is a TextView, so the cast holds.
				final TextView row = (TextView) (convertView != null ? convertView
						: ViewUtils.getLayoutInflater(controller.getMainActivity()).inflate(android.R.layout.simple_list_item_1, parent, false));
				row.setText(getItem(position).poi.name);
				return row;
			}
		};
		((ListView) resultsPanel).setAdapter(resultsAdapter);
		((ListView) resultsPanel).setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View v, int position, long id, ClickCallback callback) {
				final PoiMarker marker = resultsAdapter.getItem(position);
				// The row's POI id both moves the controller to that POI and goes to analytics as
				// the click's extra.
				mUIStateManager.showPoiFromSearch(marker.poi.id);
				callback.completeWithExtra(marker.poi.id);
			}
		});

		searchInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable text) {
				// Text changes made while the input is disabled start no search.
				if (searchInput.isEnabled()) {
					mUIStateManager.searchPois(text.toString());
				}
			}
		});
		view.findViewById(R.id.subpage_locations_search_clear_button).setOnClickListener(new ClickListener(AnalyticsEvent2.SEARCH_TEXT_BOX_CLOSE) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				mUIStateManager.clearSearch();
				callback.complete();
			}
		});
		((Button) view.findViewById(R.id.subpage_locations_detail_open_button)).setOnClickListener(new ClickListener(AnalyticsEvent2.CAMPUS_MAP_BUILDING_INFO_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// Read once into a local so the null check and the use see the same marker.
				final PoiMarker marker = shownMarker;
				if (marker != null) {
					openPage(new CampusPOISubPage(mainView, marker.poi, null));
					callback.completeWithExtra(marker.poi.id);
				}
			}
		});
		view.findViewById(R.id.subpage_locations_detail_directions_button).setOnClickListener(new ClickListener(AnalyticsEvent2.CAMPUS_MAP_BUILDING_INFO_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				final PoiMarker marker = shownMarker;
				if (marker != null) {
					controller.openDirections(marker.poi.latitude, marker.poi.longitude);
				}
				// The click completes even when no marker is shown.
				callback.complete();
			}
		});

		mapView = new MapViewWrapper(controller.getMainActivity(), R.id.subpage_locations_map_fragment) {
			@Override
			protected void mapReady(@NonNull final GoogleMap googleMap) {
				googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						mUIStateManager.onMarkerClick(marker);
						// Returning true consumes the tap, so the map's default marker behaviour
						// (info window and camera move) does not run, and the controller alone
						// decides what to show.
						return true;
					}
				});
				googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
					@Override
					public void onCameraIdle() {
						// Fires after each camera movement settles, reporting the zoom it ended
						// at.
						mUIStateManager.onZoomChanged(googleMap.getCameraPosition().zoom);
					}
				});
			}
		};
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		mUIStateManager.onResume();
		refreshUI();
	}

	@Override
	public void viewRemoved() {
		super.viewRemoved();
		mUIStateManager.onPause();
	}

	@Override
	public boolean interceptBackButtonAction() {
		// The controller gets the back press first; the superclass is asked only when it declines.
		return mUIStateManager.onBackPressed() || super.interceptBackButtonAction();
	}

	@Override
	protected void refreshUIImpl(@NonNull final Runnable onDone) {
		final AppConfiguration configuration = controller.getModel().getSchoolInfo().getAppConfiguration();
		// Without an app configuration nothing is requested, and onDone is still run so the
		// refresh completes.
		if (configuration == null) {
			onDone.run();
			return;
		}
		mUIStateManager.showLoading();
		controller.getWebserviceAPISubController().getCampusPOICategories(new GetRequestCallBack<ResourcesListResource<CampusPOICategory>>() {
			@Override
			protected void requestResult(@Nullable final ResourcesListResource<CampusPOICategory> categories, int status, String body) {
				if (categories == null) {
					onDone.run();
					// A failed categories request ends the refresh and closes the page with the
					// HTTP status; the POI request is then never made.
					closeSubPageWithHttpErrorCode(status);
					return;
				}
				// Asks for page 1 with a page size of at least 1: a num_campus_pois of 0 still
				// requests 1 POI, and 250 requests 250.
				controller.getWebserviceAPISubController().getCampusPOIs(1, Math.max(1, configuration.service_status.num_campus_pois), "0,3", new GetRequestCallBack<ResourcesListResource<CampusPOI>>() {
					@Override
					protected void requestResult(@Nullable final ResourcesListResource<CampusPOI> pois, int status, String body) {
						if (pois == null) {
							onDone.run();
							closeSubPageWithHttpErrorCode(status);
							return;
						}
						// Filtering happens here, before anything reaches the controller.
						showData(getFilteredLocationsData(new Pair<>(categories.resourcesList, pois.resourcesList)), onDone);
					}
				});
			}
		});
	}

	private void showData(@NonNull final Pair<List<CampusPOICategory>, List<CampusPOI>> data, @NonNull final Runnable onDone) {
		// Category icons are fetched here, off the UI thread, before the markers need them.
		mUIStateManager.updateData(data);
		// onDone runs right after the map work is posted, not after it finishes, so the refresh
		// can complete before the POIs are on the map.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mUIStateManager.setCategories(data.getFirst());
				mapView.postMapOperationUIRunnable(new MapViewWrapper.MapOperationRunnable() {
					@Override
					public void run(@Nullable View mapRootView, @NonNull GoogleMap googleMap) {
						// POIs must be on the map before loadInitialData runs.
						mUIStateManager.setPois(googleMap, data.getSecond());
						mUIStateManager.loadInitialData();
					}
				});
				onDone.run();
			}
		});
	}

	@Override
	void onDataLoaded() {
		onFirstRefreshComplete();
	}

	@Override
	void setMarkers(@NonNull List<PoiMarker> markers) {
		// Replaces the whole results list instead of appending to it.
		resultsAdapter.clear();
		resultsAdapter.addAll(markers);
		resultsAdapter.notifyDataSetChanged();
	}

	@Override
	void showDetails(@NonNull PoiMarker marker) {
		// Stored so the open and directions buttons act on the POI whose details are on screen.
		shownMarker = marker;
		detailTitle.setText(marker.poi.name);
		detailDescription.setText(marker.category.name);
	}

	@Override
	public synchronized void kill() {
		// mapView is null when initComponents never ran; the map is killed before the page itself.
		if (mapView != null) {
			mapView.kill();
		}
		super.kill();
	}
}
