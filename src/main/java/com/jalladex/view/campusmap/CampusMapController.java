/*
 * Drives a campus map screen: it keeps the category and POI lists, builds one Google Maps marker
 * per POI whose category is known, and filters which markers are visible by the selected category
 * or by normalized search text. A MapState value records whether the screen shows the category
 * grid, a result list or one POI's details, and each entry point (category click, marker click,
 * search, back press, resume) moves between these states while switching the view's panels, drawer
 * and search input. Camera moves are posted through the map view wrapper, which hands them the
 * GoogleMap. The paused flag stops the drawer from opening and changes how back presses are
 * handled.
 */
package com.jalladex.view.campusmap;

import app.chat.AppController;
import app.imaging.ImageLoader;
import app.imaging.ViewUtils;
import app.accessibility.AccessibilityHelper;
import app.branding.BrandingStore;
import app.geo.util.spherical.SphericalUtils;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.dub.app.ou.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.maps.MapViewWrapper;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.CampusPOI;
import com.jalladex.studentlifemobileapi.resource.CampusPOICategory;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBGridMenuOption;
import com.jalladex.view.uicomponents.uiblock.UIBGridMenu;
import com.jalladex.view.uicomponents.uiblock.UIBGridMenuOption;
import com.jalladex.view.uicomponents.uiblock.UIBGridMenuRow;

import java.util.ArrayList;
import java.util.List;

class CampusMapController {

	/**
	 * The three POI_DETAILS states record which list a detail was opened from, so goBack and
	 * goBackOneLevel can return to that list.
	 */
	private enum MapState {
		LOADING,
		CATEGORIES_LIST,
		POIS_BY_CATEGORY,
		POIS_BY_TEXT_SEARCH,
		POI_DETAILS_WITH_TEXT_SEARCH,
		POI_DETAILS_WITH_CATEGORY,
		POI_DETAILS_ALONE;

		/**
		 * Linear scan using identity comparison; with no states passed it returns false.
		 */
		static boolean containsState(final @NonNull MapState state, final @NonNull CampusMapController.MapState... states) {
			for (final CampusMapController.MapState st : states) {
				if (state == st) {
					return true;
				}
			}

			return false;
		}
	}

	@NonNull
	private final AppController host;
	@NonNull
	private final CampusMapView view;
	/**
	 * When true, the screen starts on the category grid, and back and clear return there. When
	 * false, it starts on and returns to the full text-search list, and setCategories builds no
	 * grid.
	 */
	private final boolean categoriesMode;
	@NonNull
	private final MarkerFactory markerFactory;

	@NonNull
	private MapState state = MapState.LOADING;
	/**
	 * Starts true and is flipped only by onZoomChanged; createMarkerIcon reads it to choose the
	 * icon for unselected markers.
	 */
	private boolean zoomedOut = true;

	/**
	 * Set by onPause and cleared by onResume. openDrawer does nothing while it is set, and
	 * closeDrawerIfNeeded acts only while it is set.
	 */
	private boolean paused;
	/**
	 * Makes the state and panel setup in loadInitialData run only once.
	 */
	private boolean initialLoadDone;

	@NonNull
	private final GeneralUtils.AccentStripper searchIndex;

	@Nullable
	private String searchText;

	final List<CampusPOICategory> categories = new ArrayList<>();
	// All markers on map.
	private final List<PoiMarker> markers = new ArrayList<>();
	// Markers that are currently visible on map.
	private final List<PoiMarker> visibleMarkers = new ArrayList<>();
	// All POIs.
	final List<CampusPOI> pois = new ArrayList<>();

	/**
	 * When non-null, refreshVisibleMarkers filters by this category and ignores searchText.
	 */
	@Nullable
	private CampusPOICategory selectedCategory = null;
	/**
	 * The one marker drawn with the selected icon, anchor and z-index.
	 */
	@Nullable
	private PoiMarker selectedMarker = null;

	CampusMapController(final @NonNull AppController host, final @NonNull CampusMapView view, final boolean categoriesMode) {
		this.host = host;
		this.view = view;
		this.categoriesMode = categoriesMode;

		markerFactory = new MarkerFactory(host, view);

		searchIndex = new GeneralUtils.AccentStripper();
	}

	/**
	 * The result is passed as the marker's vertical anchor: selected markers anchor at 0.92 of
	 * their height, others at the middle (0.5).
	 */
	private static float markerScale(final boolean selected) {
		return selected ? 0.92f : 0.5f;
	}

	/**
	 * Z-index 1 draws the selected marker above the others, which sit at 0.
	 */
	private static int markerZIndex(final boolean selected) {
		return selected ? 1 : 0;
	}

	@UiThread
	@NonNull
	private BitmapDescriptor createMarkerIcon(final CampusPOICategory category, final String title, final boolean selected) {
		return selected
				? markerFactory.getSelectedMarkerIcon(category, title)
				: zoomedOut
						? markerFactory.getZoomedOutMarkerIcon(category)
						: markerFactory.getZoomedInMarkerIcon(category);
	}

	/**
	 * Returns the screen to a result list. From the category grid or a detail state it shows the
	 * search panel and opens the drawer. It also hides the grid and enables typing, except when
	 * leaving a category detail. It recomputes visible markers only from the grid or a standalone
	 * detail. Finally it sets the state: POI_DETAILS_WITH_CATEGORY becomes POIS_BY_CATEGORY, and
	 * the other states become POIS_BY_TEXT_SEARCH, so POI_DETAILS_ALONE ends in text search.
	 */
	@UiThread
	private void refreshResults() {
		if (MapState.containsState(state
				, MapState.CATEGORIES_LIST
				, MapState.POI_DETAILS_WITH_TEXT_SEARCH
				, MapState.POI_DETAILS_WITH_CATEGORY
				, MapState.POI_DETAILS_ALONE)) {
			// We switched from list of categories or another POI to some POI(s).
			showSearchPanel();

			if (state != MapState.POI_DETAILS_WITH_CATEGORY) {
				hideCategories();
				enableSearchInput();
			}

			openDrawer();

			if (MapState.containsState(state, MapState.CATEGORIES_LIST, MapState.POI_DETAILS_ALONE)) {
				refreshVisibleMarkers();
			}

			view.setMarkers(visibleMarkers);
			view.switchPanel(view.resultsPanel);

			// Unhighlights any selected marker and shows the marker list before the state changes.
			resetSelection();

			// State changes only when we switched from marker to markers.
			state = state == MapState.POI_DETAILS_WITH_CATEGORY
					? MapState.POIS_BY_CATEGORY
					: MapState.POIS_BY_TEXT_SEARCH;
		} else if (state == MapState.POIS_BY_TEXT_SEARCH) {
			// We're already in POI(s) list, the state stays the same.
			if (!categoriesMode) {
				// Resets only the stored text to empty; the visible marker set keeps its current
				// contents until refreshVisibleMarkers next runs.
				searchText = "";
				showSearchPanel();
			}

			hideCategories();
			enableSearchInput();

			openDrawer();
		} else if (state == MapState.POIS_BY_CATEGORY) {
			openDrawer();
		}

		moveCameraToResults();
	}

	@NonNull
	List<PoiMarker> searchPois(final @Nullable String text) {
		searchText = GeneralUtils.normalizeForSearch(text);

		if (GeneralUtils.isEmpty(searchText)) {
			hideMessage();
		} else {
			showMessage();
		}

		if (state == MapState.POIS_BY_TEXT_SEARCH) {
			refreshVisibleMarkers();
			view.setMarkers(visibleMarkers);

			moveCameraToResults();
		}

		return visibleMarkers;
	}

	/**
	 * With a null argument it builds a pair from copies of the current lists; only the category
	 * list is used, to load category icons.
	 */
	void updateData(final @Nullable Pair<List<CampusPOICategory>, List<CampusPOI>> arg) {
		final Pair<List<CampusPOICategory>, List<CampusPOI>> data = arg != null
				? arg
				: new Pair<>(new ArrayList<>(categories), new ArrayList<>(pois));

		markerFactory.loadCategoryIcons(data.getFirst());
	}

	/**
	 * A null or unknown id does nothing. Otherwise showPoiDetails opens the POI and moves a list
	 * state to its matching detail state.
	 */
	void selectPoiById(final @Nullable Integer poiId) {
		final PoiMarker marker = findMarkerById(poiId);

		if (marker == null) {
			return;
		}

		showPoiDetails(marker);
	}
	
	/**
	 * The category list is always replaced, and setPois creates markers only for POIs whose
	 * category is in it, so categories must be set before POIs. The grid itself is rebuilt only in
	 * categories mode.
	 */
	void setCategories(final @NonNull List<CampusPOICategory> categoryList) {
		categories.clear();
		categories.addAll(categoryList);

		if (!categoriesMode) {
			return;
		}
		
		view.categoriesGrid.clear();

		final List<AbstractUIBGridMenuOption.Params> gridOptions = new ArrayList<>();

		for (final CampusPOICategory category : categories) {
			// The tile color comes from the category's color string, falling back to the branding
			// color; a click selects that category.
			final UIBGridMenuOption.Params categoryOption = (UIBGridMenuOption.Params) new UIBGridMenuOption.Params(host.getMainActivity())
					.setImageBackgroundColor(ViewUtils.parseColor(category.color, BrandingStore.getBrandingColor(host.getMainActivity())).intValue())
					.setImageUrl(host.getCachedLocationsImagesSubController().getCachedImageUrl(category.img_url))
					.setText(category.name)
					.setOnClickListener(new ClickListener(AnalyticsEvent2.LOCATIONS_CATEGORY_CLICK) {
						@Override
						public void onClickImpl(final View v, final @NonNull ClickCallback callback) {
							selectCategory(category);
							callback.complete();
						}
					});

			gridOptions.add(categoryOption);
		}

		final UIBGridMenu.AbstractGridMenuParams<UIBGridMenu> gridParams = new UIBGridMenu.GridMenuParams(host.getMainActivity());
		gridParams.setMenuContent(gridOptions);
		// Rows are computed from these params, with each item at least 117 dip wide.
		gridParams.setMinItemWidthDIP(117);

		final List<UIBGridMenuRow.Params> rows = UIBGridMenu.createRowParamsList(host.getMainActivity(), gridParams);

		view.categoriesGrid.addAll(rows);
		view.categoriesGrid.notifyDataSetChanged();
	}

	/**
	 * Clears the field and the text, then recomputes markers and runs refreshResults to show the
	 * list again. The inner searchPois call refreshes markers only in the text-search state, so
	 * the explicit refresh covers the other states.
	 */
	void resetSearch() {
		view.searchInput.setText("");

		searchText = "";
		searchPois("");

		hideMessage();

		refreshVisibleMarkers();
		refreshResults();
	}

	/**
	 * Forces the text-search state before showPoiDetails, so the result is
	 * POI_DETAILS_WITH_TEXT_SEARCH and back returns to this result list.
	 */
	void showPoiFromSearch(final @Nullable Integer poiId) {
		final PoiMarker marker = findMarkerById(poiId);

		if (marker == null) {
			return;
		}

		refreshVisibleMarkers();
		view.setMarkers(visibleMarkers);

		state = MapState.POIS_BY_TEXT_SEARCH;
		showPoiDetails(marker);
	}

	/**
	 * With searchText null and no category, refreshVisibleMarkers makes every marker visible. In
	 * categories mode the screen then shows the grid, recenters on the school and becomes
	 * CATEGORIES_LIST. Otherwise it lists all markers, fits the camera to them and becomes
	 * POIS_BY_TEXT_SEARCH.
	 */
	void clearSearch() {
		view.searchInput.setText("");
		searchText = null;

		hideMessage();
		setSelectedCategory(null);
		disableSearchInput();
		resetSelection();

		hideMessage();
		showCategories();
		refreshVisibleMarkers();

		hideSearchPanel();

		if (categoriesMode) {
			view.switchPanel(view.categoriesGrid);
			closeDrawerIfNeeded();
			moveToSchool();

			state = MapState.CATEGORIES_LIST;
		} else {
			view.setMarkers(visibleMarkers);
			view.switchPanel(view.resultsPanel);
			openDrawer();
			moveCameraToResults();

			state = MapState.POIS_BY_TEXT_SEARCH;
		}
	}

	/**
	 * From a detail state it returns to the originating list, opens the drawer and fits the
	 * camera. A standalone detail returns to the grid in categories mode and to the text list
	 * otherwise. In list or grid states only the selection is reset.
	 */
	void goBack() {
		resetSelection();

		if (state == MapState.POI_DETAILS_WITH_TEXT_SEARCH) {
			state = MapState.POIS_BY_TEXT_SEARCH;

			view.switchPanel(view.resultsPanel);
			openDrawer();
			moveCameraToResults();
		} else if (state == MapState.POI_DETAILS_WITH_CATEGORY) {
			state = MapState.POIS_BY_CATEGORY;

			view.switchPanel(view.resultsPanel);
			openDrawer();
			moveCameraToResults();
		} else if (state == MapState.POI_DETAILS_ALONE) {
			if (categoriesMode) {
				hideSearchPanel();

				state = MapState.CATEGORIES_LIST;

				view.switchPanel(view.categoriesGrid);
				closeDrawerIfNeeded();
				moveToSchool();
			} else {
				state = MapState.POIS_BY_TEXT_SEARCH;

				view.switchPanel(view.resultsPanel);
				openDrawer();
				moveCameraToResults();
			}
		}
	}

	/**
	 * Like goBack, but only the panel is switched, with no drawer or camera change; in a list
	 * state it refits the camera to the results.
	 */
	void goBackOneLevel() {
		resetSelection();

		if (state == MapState.POI_DETAILS_WITH_TEXT_SEARCH) {
			state = MapState.POIS_BY_TEXT_SEARCH;

			view.switchPanel(view.resultsPanel);
		} else if (state == MapState.POI_DETAILS_WITH_CATEGORY) {
			state = MapState.POIS_BY_CATEGORY;

			view.switchPanel(view.resultsPanel);
		} else if (state == MapState.POI_DETAILS_ALONE) {
			if (categoriesMode) {
				hideSearchPanel();

				state = MapState.CATEGORIES_LIST;

				view.switchPanel(view.categoriesGrid);
			} else {
				state = MapState.POIS_BY_TEXT_SEARCH;

				view.switchPanel(view.resultsPanel);
			}
		} else if (MapState.containsState(state, MapState.POIS_BY_CATEGORY, MapState.POIS_BY_TEXT_SEARCH)) {
			moveCameraToResults();
		}
	}

	/**
	 * Posted through the map wrapper, so refreshResults runs with a GoogleMap available for its
	 * camera step.
	 */
	void requestRefresh() {
		view.mapView.postMapOperationUIRunnable(new MapViewWrapper.MapOperationRunnable() {
			@Override
			public void run(final @Nullable View mapView, final @NonNull GoogleMap googleMap) {
				refreshResults();
			}
		});
	}

	/**
	 * Only the text-search state is handled. In categories mode, empty text or no results sends
	 * the screen back to the grid. Otherwise, including every case outside categories mode, the
	 * category container is shown and typing is disabled.
	 */
	void onResume() {
		paused = false;

		if (state == MapState.POIS_BY_TEXT_SEARCH) {
			// No search text or no results: go back to categories.
			if (categoriesMode && (GeneralUtils.isEmpty(searchText) || visibleMarkers.isEmpty())) {
				clearSearch();
			} else {
				showCategories();
				disableSearchInput();
			}
		}
	}

	void onPause() {
		paused = true;
	}

	/**
	 * Categories mode while paused skips to closing the drawer and returns true. Otherwise a list
	 * state with (categories mode or non-null text) clears the search. If not paused, a detail
	 * state goes back and anything else returns false, for example text search after clearSearch
	 * outside categories mode. Only outside categories mode while paused does it reach the drawer
	 * close.
	 */
	public boolean onBackPressed() {
		if (!categoriesMode || !paused) {
			if (MapState.containsState(state, MapState.POIS_BY_CATEGORY, MapState.POIS_BY_TEXT_SEARCH)
					&& (categoriesMode || searchText != null)) {
				clearSearch();
				return true;
			}

			if (!paused) {
				if (MapState.containsState(state
						, MapState.POI_DETAILS_WITH_TEXT_SEARCH
						, MapState.POI_DETAILS_WITH_CATEGORY
						, MapState.POI_DETAILS_ALONE)) {
					goBack();
					return true;
				}

				return false;
			}
		}

		view.drawer.setDrawerOpen(false);
		return true;
	}

	void onZoomChanged(final float zoom) {
		// Zoom 18 or less counts as zoomed out: 18.0 is out and 18.5 is in. Markers are repainted
		// only when the zoom crosses this line.
		final boolean isZoomedOut = zoom <= 18f;

		if (zoomedOut == isZoomedOut) {
			return;
		}

		zoomedOut = isZoomedOut;

		resetMarkersOnZoom();
	}

	/**
	 * Rebuilds every marker. Markers are created in category order and then list order, and POIs
	 * whose category_id matches no category get none. The previous selection is restored by POI
	 * id, with -1 meaning none. visibleMarkers still holds the old PoiMarker objects until
	 * refreshVisibleMarkers runs.
	 */
	void setPois(final @NonNull GoogleMap googleMap, final List<CampusPOI> poiList) {
		googleMap.clear();
		markers.clear();

		// Keep the previously selected POI selected after the markers are rebuilt.
		final PoiMarker previousSelection = selectedMarker;
		final int selectedPoiId = previousSelection == null ? -1 : previousSelection.poi.id;
		selectedMarker = null;

		pois.clear();
		pois.addAll(poiList);

		for (final CampusPOICategory category : categories) {
			final int categoryId = category.id;

			for (final CampusPOI poi : pois) {
				if (poi.category_id == categoryId) {
					final boolean selected = poi.id == selectedPoiId;

					final MarkerOptions options = new MarkerOptions();
					options.position(new LatLng(poi.latitude, poi.longitude));
					options.anchor(0.5f, markerScale(selected));
					options.icon(createMarkerIcon(category, poi.name, selected));

					// addMarker may return null; that POI then has no PoiMarker and cannot be
					// found by id.
					final Marker mapMarker = googleMap.addMarker(options);

					if (mapMarker != null) {
						final PoiMarker poiMarker = new PoiMarker(category, poi, mapMarker);
						markers.add(poiMarker);
						// The tag links the map marker back to its PoiMarker for onMarkerClick.
						poiMarker.marker.setTag(poiMarker);

						if (selected) {
							selectedMarker = poiMarker;
						}
					}
				}
			}
		}
	}

	/**
	 * Ignores markers without a PoiMarker tag. List and grid states move to their matching detail
	 * state, while in a detail state the state stays and only the selection changes.
	 */
	void onMarkerClick(final @NonNull Marker marker) {
		if (!(marker.getTag() instanceof PoiMarker)) {
			return;
		}

		final PoiMarker campusPoiMarker = (PoiMarker) marker.getTag();

		if (campusPoiMarker == null) {
			return;
		}

		if (state == MapState.POIS_BY_CATEGORY) {
			state = MapState.POI_DETAILS_WITH_CATEGORY;
		} else if (state == MapState.POIS_BY_TEXT_SEARCH) {
			state = MapState.POI_DETAILS_WITH_TEXT_SEARCH;
		} else if (state == MapState.CATEGORIES_LIST) {
			state = MapState.POI_DETAILS_ALONE;
		}

		selectMarker(campusPoiMarker);
	}

	/**
	 * Runs on the UI thread. The wait view is hidden on every call, but the initial state and
	 * panel are set only the first time.
	 */
	void loadInitialData() {
		host.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.setWaitViewVisible(false);

				if (!initialLoadDone) {
					initialLoadDone = true;
					state = categoriesMode ? MapState.CATEGORIES_LIST : MapState.POIS_BY_TEXT_SEARCH;

					if (state == MapState.CATEGORIES_LIST) {
						view.switchPanel(view.categoriesGrid);
					} else {
						refreshVisibleMarkers();
						view.setMarkers(visibleMarkers);
						view.switchPanel(view.resultsPanel);
						openDrawer();
						moveCameraToResults();
					}

					view.onDataLoaded();
				}
			}
		});
	}

	void showLoading() {
		view.setWaitViewVisible(true);
		view.drawer.setTopSeparatorLineVisible(true);
	}

	private void showCategories() {
		view.categoriesContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Repaints each unselected marker with the icon for the new zoom level; the selected marker
	 * keeps its selected icon.
	 */
	private void resetMarkersOnZoom() {
		view.mapView.postMapOperationUIRunnable(new MapViewWrapper.MapOperationRunnable() {
			@Override
			public void run(final @Nullable View mapView, final @NonNull GoogleMap googleMap) {
				for (final PoiMarker marker : markers) {
					if (marker == selectedMarker) {
						continue;
					}

					setMarkerSelected(marker, false);
				}
			}
		});
	}

	/**
	 * Category filtering, matched by id, takes priority. Null or empty text shows every marker.
	 * Otherwise a marker matches when its accent-stripped searchKey contains the normalized
	 * searchText, so the two normalizations must produce comparable strings. Map visibility is set
	 * in the same pass, which keeps the map and the list in step.
	 */
	private void refreshVisibleMarkers() {
		visibleMarkers.clear();

		if (selectedCategory != null) {
			for (final PoiMarker marker : markers) {
				if (marker.category.id == selectedCategory.id) {
					visibleMarkers.add(marker);

					marker.marker.setVisible(true);
				} else {
					marker.marker.setVisible(false);
				}
			}
		} else if (GeneralUtils.isEmpty(searchText)) {
			for (final PoiMarker marker : markers) {
				visibleMarkers.add(marker);

				marker.marker.setVisible(true);
			}
		} else {
			for (final PoiMarker marker : markers) {
				final String poiName = searchIndex.stripAccents(marker.searchKey);

				if (poiName.contains(searchText)) {
					visibleMarkers.add(marker);

					marker.marker.setVisible(true);
				} else {
					marker.marker.setVisible(false);
				}
			}
		}
	}

	/**
	 * Called from a grid tile click; the state is set first, then the filter is applied and the
	 * drawer and camera show the category's POIs.
	 */
	private void selectCategory(final @NonNull CampusPOICategory category) {
		state = MapState.POIS_BY_CATEGORY;

		showSearchPanel();

		setSelectedCategory(category);
		refreshVisibleMarkers();

		view.setMarkers(visibleMarkers);
		view.switchPanel(view.resultsPanel);

		openDrawer();

		moveCameraToResults();
	}

	private void hideSearchPanel() {
		ViewUtils.animateVisibilityFade(view.searchPanel, View.GONE);
	}

	/**
	 * Fades out only when the view is currently visible.
	 */
	private void hideMessage() {
		if (view.messageView.getVisibility() == View.VISIBLE) {
			ViewUtils.animateVisibilityFade(view.messageView, View.GONE);
		}
	}

	/**
	 * With no visible markers the camera does not move; the bounds are applied with zero padding.
	 */
	@UiThread
	private void moveCameraToBounds(final @NonNull GoogleMap googleMap) {
		final LatLngBounds bounds = computeBounds();

		if (bounds == null) {
			return;
		}

		googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
	}

	/**
	 * Selects the marker first and then maps the state. In the loading state or a detail state the
	 * state is left unchanged.
	 */
	private void showPoiDetails(final @NonNull PoiMarker marker) {
		selectMarker(marker);

		showCategories();

		if (state == MapState.POIS_BY_CATEGORY) {
			state = MapState.POI_DETAILS_WITH_CATEGORY;
		} else if (state == MapState.POIS_BY_TEXT_SEARCH) {
			state = MapState.POI_DETAILS_WITH_TEXT_SEARCH;
		} else if (state == MapState.CATEGORIES_LIST) {
			state = MapState.POI_DETAILS_ALONE;
		} else {
			return;
		}
	}

	/**
	 * The icon, z-index and vertical anchor are all derived from the same flag.
	 */
	@UiThread
	private void setMarkerSelected(final PoiMarker poiMarker, final boolean selected) {
		final CampusPOICategory category = poiMarker.category;
		final String name = poiMarker.poi.name;

		poiMarker.marker.setIcon(createMarkerIcon(category, name, selected));
		poiMarker.marker.setZIndex(markerZIndex(selected));
		poiMarker.marker.setAnchor(0.5f, markerScale(selected));
	}

	@UiThread
	private void centerOnSchool(final @NonNull GoogleMap googleMap) {
		// The camera moves to the school's coordinates at zoom 15 with no tilt or bearing; a null
		// school leaves the camera where it is.
		final School school = host.getModel().getSchoolInfo().getSchool();

		if (school == null) {
			return;
		}

		final CameraPosition cameraPosition = new CameraPosition(new LatLng(school.latitude, school.longitude), 15, 0, 0);
		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	/**
	 * An early return happens only for the same instance, not for an equal id. A null icon from
	 * getBM hides the icon view. The hint shows the category name in dark gray, or the search
	 * string in light gray when there is no category.
	 */
	private void setSelectedCategory(final @Nullable CampusPOICategory category) {
		if (selectedCategory == category) {
			return;
		}

		selectedCategory = category;
		final boolean categorySelected = category != null;

		final Bitmap icon = categorySelected
				? markerFactory.getBM(category)
				: null;

		if (icon == null) {
			view.categoryIcon.setVisibility(View.GONE);
		} else {
			ImageLoader.setImageSource(host.getMainActivity(), view.categoryIcon, new ImageLoader.ImageSource(icon));
			view.categoryIcon.setVisibility(View.VISIBLE);
		}

		// The icon takes the selected category's color, or the branding color by default.
		view.categoryIcon.setAllPaintColors(ViewUtils.parseColor(categorySelected ? category.color : null, BrandingStore.getBrandingColor(host.getMainActivity())));

		view.searchInput.setHintTextColor(ViewUtils.getColor(host.getMainActivity(), categorySelected ? R.color.dark_gray3 : R.color.light_gray2));
		view.searchInput.setHint(categorySelected ? category.name : host.getMainActivity().getString(R.string.search));
	}

	/**
	 * Unselects the previous marker without touching the list, shows the list, then marks this
	 * marker as selected.
	 */
	private void highlightMarker(final @NonNull PoiMarker poiMarker) {
		clearSelection(false);

		showMarkerList();

		selectedMarker = poiMarker;
		setMarkerSelected(selectedMarker, true);
	}

	/**
	 * Linear search that returns the first marker whose POI id equals the unboxed argument.
	 */
	@Nullable
	private PoiMarker findMarkerById(final @Nullable Integer poiId) {
		if (poiId == null) {
			return null;
		}

		for (final PoiMarker marker : markers) {
			if (marker.poi.id == poiId) {
				return marker;
			}
		}

		return null;
	}

	/**
	 * Hides the keyboard, highlights the marker, centers the camera on the POI at zoom 15, and
	 * shows the detail panel.
	 */
	private void selectMarker(final @NonNull PoiMarker poiMarker) {
		disableSearchInput();
		highlightMarker(poiMarker);

		final LatLng location = new LatLng(poiMarker.poi.latitude, poiMarker.poi.longitude);

		view.mapView.postMapOperationUIRunnable(new MapViewWrapper.MapOperationRunnable() {
			@Override
			public void run(@Nullable View mapView, @NonNull GoogleMap googleMap) {
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15f));
			}
		});

		selectedMarker = poiMarker;

		view.showDetails(poiMarker);
		view.switchPanel(view.detailPanel);
	}

	/**
	 * Restores the previously selected marker to its unselected look and clears the reference.
	 */
	private void clearSelection(final boolean showList) {
		if (showList) {
			showMarkerList();
		}

		if (selectedMarker != null) {
			setMarkerSelected(selectedMarker, false);
			selectedMarker = null;
		}
	}

	@Nullable
	private LatLngBounds computeBounds() {
		if (visibleMarkers.isEmpty()) {
			return null;
		}

		final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

		for (final PoiMarker marker : visibleMarkers) {
			boundsBuilder.include(marker.marker.getPosition());
		}

		LatLngBounds bounds = boundsBuilder.build();

		// Widen bounds that are too small so the camera does not zoom in too far.
		if (SphericalUtils.computeDistance(bounds.northeast, bounds.southwest) < 2000) {
			bounds = new LatLngBounds.Builder()
					.include(new LatLng(bounds.southwest.latitude - 0.01, bounds.southwest.longitude - 0.01))
					.include(new LatLng(bounds.northeast.latitude + 0.01, bounds.northeast.longitude + 0.01))
					.build();
		}

		return bounds;
	}

	private void moveCameraToResults() {
		view.mapView.postMapOperationUIRunnable(new MapViewWrapper.MapOperationRunnable() {
			@Override
			public void run(@Nullable View mapView, @NonNull GoogleMap googleMap) {
				moveCameraToBounds(googleMap);
			}
		});
	}

	private void moveToSchool() {
		view.mapView.postMapOperationUIRunnable(new MapViewWrapper.MapOperationRunnable() {
			@Override
			public void run(@Nullable View mapView, @NonNull GoogleMap googleMap) {
				centerOnSchool(googleMap);
			}
		});
	}

	/**
	 * Closes the drawer only while paused.
	 */
	private void closeDrawerIfNeeded() {
		if (paused) {
			view.drawer.setDrawerOpen(false);
		}
	}

	private void hideCategories() {
		ViewUtils.animateVisibilityFade(view.categoriesContainer, View.GONE);
	}

	/**
	 * Hides the keyboard, disables the field and removes it from accessibility focus;
	 * enableSearchInput reverses each step.
	 */
	private void disableSearchInput() {
		ViewUtils.hideKeyboard(host.getMainActivity(), view.searchInput);
		view.searchInput.setEnabled(false);

		AccessibilityHelper.setImportance(view.searchInput, AccessibilityHelper.Importance.NO);
	}

	private void openDrawer() {
		if (!paused) {
			view.drawer.setDrawerOpen(true);
		}
	}

	private void enableSearchInput() {
		view.searchInput.setEnabled(true);

		AccessibilityHelper.setImportance(view.searchInput, AccessibilityHelper.Importance.YES);

		ViewUtils.showKeyboard(host.getMainActivity(), view.searchInput);
	}

	private void resetSelection() {
		clearSelection(true);
	}

	private void showMessage() {
		if (view.messageView.getVisibility() != View.VISIBLE) {
			ViewUtils.animateVisibilityFade(view.messageView, View.VISIBLE);
		}
	}

	private void hideMarkerList() {
		ViewUtils.animateVisibilityFade(view.markerList, View.GONE);
	}

	private void showMarkerList() {
		ViewUtils.animateVisibilityFade(view.markerList, View.VISIBLE);
	}

	private void showSearchPanel() {
		ViewUtils.animateVisibilityFade(view.searchPanel, View.VISIBLE);
	}
}
