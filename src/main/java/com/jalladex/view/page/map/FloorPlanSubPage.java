/*
 * Shows one floor's plan image with a tappable marker for each point of interest on that floor,
 * plus a room search. Whenever PhotoView's display matrix changes, the visible image rectangle and
 * scale are cached and each marker is repositioned on the UI thread from its fractional plan
 * offsets. The first such change also creates the markers. Picking a search result sets the
 * selected room, which hides every other marker until the selection is cleared. Tapping the image
 * maps the tap into the same pixel space as the marker margins and shows the name of the marker
 * hit.
 */
package com.jalladex.view.page.map;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebPhotoView;
import com.jalladex.androidutils.view.search.SearchController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusPOI;
import com.jalladex.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FloorPlanSubPage extends SubPage {

	/**
	 * Holds only this floor's entries that are not mere containers; it drives the markers, the
	 * search and whether the search bar is shown at all.
	 */
	final List<CampusPOISubPOI> poisList;
	private WebPhotoView planImage;
	REAListView searchResultsListView;

	/**
	 * These values are cached from the last matrix change so that a selection change can
	 * reposition markers without a new matrix event; x and y are the display rectangle's left and
	 * top divided by zoom.
	 */
	private float x, y, zoom, imageScaledWidth, imageScaledHeight;
	private FrameLayout markersContainer;
	private boolean markersAdded = false;
	/**
	 * Pair of inverse maps: one lets the layout pass find each POI's marker, the other lets a
	 * tapped marker be resolved back to its POI.
	 */
	private final Map<CampusPOISubPOI, FloorPOIMarker> poiToMarkersMap;
	private final Map<FloorPOIMarker, CampusPOISubPOI> markerToPoiMap;
	/**
	 * When non-null, only this POI's marker stays visible.
	 */
	private CampusPOISubPOI currentSelectedPOI;
	private final String floorPlanImageUrl;
	private final String floorName;

	public FloorPlanSubPage(MainViewController mainView, CampusPOI building, int floorNumber, String floorName) {
		super(mainView);

		this.floorName = floorName;

		poisList = new ArrayList<CampusPOISubPOI>();
		for (CampusPOISubPOI POI : building.sub_pois) {
			if (POI.floor_num == floorNumber) {
				poisList.add(POI);
			}
		}

		// The URL is read from the first entry for the floor before container entries are removed
		// below, so a container entry can still supply it; with no entries on this floor it is
		// null.
		floorPlanImageUrl = poisList.isEmpty() ? null : poisList.get(0).plan_img_url; //may be null

		// Iterates backwards so that removing an item does not shift the indices still to be
		// visited.
		for (int i = poisList.size() - 1; i >= 0 ; i--) 
			if (poisList.get(i).isJustContainer())
				poisList.remove(i);

		poiToMarkersMap = new HashMap<CampusPOISubPOI, FloorPOIMarker>();
		markerToPoiMap = new HashMap<FloorPOIMarker, CampusPOISubPOI>();
	}

	/**
	 * Each marker is a fixed square anchored at the container's top-left, so its leftMargin and
	 * topMargin act as absolute coordinates within markersContainer.
	 */
	private void addMarkers() {
		for (CampusPOISubPOI POI : poisList) {
			int size = controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.floor_marker_size);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			FloorPOIMarker marker = new FloorPOIMarker(controller.getMainActivity());
			markersContainer.addView(marker, layoutParams);
			poiToMarkersMap.put(POI, marker);
			markerToPoiMap.put(marker, POI);
		}
	}

	/**
	 * Reuses the cached geometry; callers only change the selection, not the image position.
	 */
	private void adjustMarkersLocation() {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adjustMarkersLocationRun();
			}
		});
	}

	/**
	 * Posted to the UI thread because marker views and their layout params may only be changed
	 * there.
	 */
	private void adjustMarkersLocation(final float _x, final float _y, final float _zoom, final float _imageScaledWidth, final float _imageScaledHeight) {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adjustMarkersLocationRun(_x, _y, _zoom, _imageScaledWidth, _imageScaledHeight);
			}
		});
	}


	private void adjustMarkersLocationRun() {
		for (Entry<CampusPOISubPOI, FloorPOIMarker> e : poiToMarkersMap.entrySet()) {

			CampusPOISubPOI POI = e.getKey();
			FloorPOIMarker marker = e.getValue();

			// With no selection, every marker is shown; with a selection, the others are set
			// INVISIBLE, so getMarkerAtLocation also skips them for taps.
			if (currentSelectedPOI == null || currentSelectedPOI == POI){ //show marker location only if no POI is currently selected or if current one matches
				marker.setVisibility(View.VISIBLE);
				final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)marker.getLayoutParams();
				// Since x is left/zoom, x * zoom is the display rectangle's left edge, so markerX
				// = left + width * offset. For example, with left -100, width 2000 and offset
				// 0.25, markerX is 400.
				final float markerX = (float)(imageScaledWidth * POI.plan_x_offset) + x * zoom;
				final float markerY = (float)(imageScaledHeight * POI.plan_y_offset) + y * zoom; 

				// Centres the marker horizontally and puts its bottom edge on the point. With a
				// 48-pixel marker, markerX 400 gives leftMargin 376 and topMargin markerY - 48.
				layoutParams.leftMargin = (int)markerX - layoutParams.width / 2;
				layoutParams.topMargin = (int)markerY - layoutParams.height;
				marker.setLayoutParams(layoutParams);
			} else {
				marker.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Markers are created lazily on the first matrix change, and markersAdded keeps them from
	 * being added a second time later.
	 */
	private void adjustMarkersLocationRun(final float _x, final float _y, final float _zoom, final float _imageScaledWidth, final float _imageScaledHeight) {
		if (!markersAdded) {
			addMarkers();
			markersAdded = true;
		}

		this.x = _x;
		this.y = _y;
		this.zoom = _zoom;
		this.imageScaledWidth = _imageScaledWidth;
		this.imageScaledHeight = _imageScaledHeight;

		// The layout is done through the queued overload rather than directly, so this caller
		// posts a second runnable and the update runs one step later.
		adjustMarkersLocation();
	}

	/**
	 * Returns the first visible marker whose bounds strictly contain the point, taken in hash-map
	 * iteration order. A point exactly on an edge misses, and null means no hit.
	 */
	private FloorPOIMarker getMarkerAtLocation(int _x, int _y){
		for (FloorPOIMarker marker : markerToPoiMap.keySet()) {		
			if (marker.getVisibility() != View.VISIBLE)
				continue;
			final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)marker.getLayoutParams();
			final int left = layoutParams.leftMargin;
			final int top = layoutParams.topMargin;
			final int right = left + layoutParams.width;
			final int bottom = top + layoutParams.height;

			if (left < _x && top < _y && right > _x && bottom > _y) {
				return marker;
			}
		}
		return null;
	}	

	private void initSearchUIComponents(final View _inflatedView) {
		final EditText searchEditText = (EditText)_inflatedView.findViewById(R.id.component_search_bar_search_edittext);
		searchEditText.setHint(R.string.type_in_room_number);

		final View searchBarListButton = _inflatedView.findViewById(R.id.component_search_bar_show_list_button);
		searchBarListButton.setOnClickListener(new ClickListener(AnalyticsEvent2.FLOOR_PLAN_SHOW_POI_LIST_BUTTON) {
			@Override
			public void onClickImpl(View v, ClickCallback callback) {
				// Entering "*" in the field starts a search that lists every room.
				ViewUtils.setTextSafe(searchEditText, "*");
				ViewUtils.hideKeyboard(controller.getMainActivity(), _inflatedView);
				callback.complete();
			}
		});
		searchBarListButton.setVisibility(View.VISIBLE);

		SearchController uiSearchInfo = new SearchController<CampusPOISubPOI>(controller.getMainActivity(), _inflatedView, 0, R.id.component_search_bar_search_edittext,
				R.id.component_search_bar_progressbar, R.id.component_search_bar_clear_search_button) {
			@Override
			protected void performSearch(String pattern, ResultCallback<List<CampusPOISubPOI>> _callback) {
				// Both an empty pattern and "*" clear the selection, so every marker shows again.
				if ("".equals(pattern) || "*".equals(pattern)) {
					setCurrentlySelectedPOI(null);
				}
				
				List<CampusPOISubPOI> poiSearchList = new ArrayList<CampusPOISubPOI>();
				for (CampusPOISubPOI POI : poisList) {
					// Matches case-insensitively by substring, for example "12" matches "Room 112"
					// and "B12"; "*" skips the test and keeps every room.
					if ("*".equals(pattern) || GeneralUtils.toLowerCase(POI.name).contains(GeneralUtils.toLowerCase(pattern))) {
						poiSearchList.add(POI);
					}
				}
				
				_callback.result(poiSearchList);
            }
            
			@Override
            protected void onSearchResults(List<CampusPOISubPOI> list) {
				// The results list is shown whenever the field has text, and the list button is
				// shown only when it is empty.
				if (searchEditText.getText().toString().length() > 0) {
					searchResultsListView.setVisibility(View.VISIBLE);
					searchBarListButton.setVisibility(View.GONE);
				} else {
					searchResultsListView.setVisibility(View.GONE);
					searchBarListButton.setVisibility(View.VISIBLE);
				}
				// Sorts the list it receives, or an empty one when null, by name; the adapter and
				// the click handler both index into this same sorted list, so positions line up.
				final List<CampusPOISubPOI> _sortedRooms = list == null ? new ArrayList<CampusPOISubPOI>() : list;
				Collections.sort(_sortedRooms, new Comparator<CampusPOISubPOI>() {
					@Override
					public int compare(CampusPOISubPOI firstPOI, CampusPOISubPOI secondPOI) {
						return GeneralUtils.compareStrings(firstPOI.name, secondPOI.name);
					}
				});

				ItemListAdapter<String> buildingListAdapter = new ItemListAdapter<String>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
					@Override
					public int getCount() {
						return _sortedRooms.size();
					}

					@Override
					public String getItem(int index) {
						return _sortedRooms.get(index).name;
					}
				};
				
				searchResultsListView.setAdapter(buildingListAdapter);
				searchResultsListView.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
					@Override
					protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, final ClickCallback callback) {
						// When the list was opened with "*", the wildcard is cleared first; either
						// way the field then receives the chosen room's name.
						if ("*".equals(searchEditText.getText().toString())) {
							searchEditText.setText("");
						} else {
							searchResultsListView.setVisibility(View.GONE);
							ViewUtils.hideKeyboard(controller.getMainActivity(), _inflatedView);
						}
						CampusPOISubPOI selectedPOI = _sortedRooms.get(position);
						ViewUtils.setTextSafe(searchEditText, selectedPOI.name);
						searchResultsListView.setVisibility(View.INVISIBLE);
						// Restricts the markers to the chosen room and repositions them.
						setCurrentlySelectedPOI(selectedPOI);
						callback.completeWithExtra(selectedPOI.id);
					}
				});
            }
		};
		searchResultsListView.addOnScrollListener(uiSearchInfo.getScrollListener());
	}

	/**
	 * Stores the selection and queues a marker relayout on the UI thread using the cached
	 * geometry.
	 */
	final void setCurrentlySelectedPOI(final CampusPOISubPOI _currentPOI) {
		currentSelectedPOI = _currentPOI;
		adjustMarkersLocation();
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		// Reports the list context while the search results are visible, and the plan context
		// otherwise.
		if (searchResultsListView.getVisibility() == View.VISIBLE) {
			return AnalyticsContext.CAMPUS_MAP_FLOOR_PLAN_POIS_LIST;
		} else {
			return AnalyticsContext.CAMPUS_MAP_FLOOR_PLAN;
		}
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_floor_plan;
	}

	@Override
	public void initComponents(View inflatedLayout) {
		setTitleComponentText(floorName);
		final View searchBarEditText = inflatedLayout.findViewById(R.id.component_search_bar_search_edittext);
		ViewUtils.setPaddingRightDp(searchBarEditText, 48);

		searchResultsListView = (REAListView)inflatedLayout.findViewById(R.id.subpage_floor_plan_search_result_listview);

		// A floor with no listed rooms hides the whole search bar, and the search components are
		// never set up.
		if (poisList.isEmpty()) {
			inflatedLayout.findViewById(R.id.subpage_floor_plan_search_bar_content).setVisibility(View.GONE);
		} else {
			initSearchUIComponents(inflatedLayout);
		}

		final View loadingTextView = inflatedLayout.findViewById(R.id.subpage_floor_plan_loading_textview);

		planImage = (WebPhotoView)inflatedLayout.findViewById(R.id.subpage_floor_plan_image);
		planImage.getImageView().setMaximumScale(10.0f);
		planImage.getImageView().setMediumScale(5.0f);
		planImage.setBitmapUrlFullQuality(floorPlanImageUrl);
		planImage.getImageView().setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {

				//get screen coordinates
				final RectF rect = ((PhotoView)planImage.getImageView()).getDisplayRect();
				final float width = rect.right - rect.left;
				final float height = rect.bottom - rect.top;

				// PhotoView reports the tap as fractions of the image size, so scaling by the
				// display rectangle converts it to the same view pixels as the marker margins. For
				// example, fraction 0.5 over left -100 and width 2000 gives 900.
				final float _x = width*x + rect.left;
				final float _y = height*y + rect.top;

				final FloorPOIMarker marker = getMarkerAtLocation((int)_x, (int)_y);
				// A miss gives a null marker, and HashMap.get returns null for it, so no dialog is
				// shown.
				final CampusPOISubPOI POI = markerToPoiMap.get(marker);
				if (POI != null) {
					ViewUtils.showDialogAsync(new ViewUtils.DialogBuilder(controller.getMainActivity()).setMessage(POI.name));
				}
			}
		});
		planImage.getImageView().setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
			@Override
			public void onMatrixChanged(RectF rect) {
				// The first matrix change also hides the loading text.
				loadingTextView.setVisibility(View.GONE);
				RectF displayRect = ((PhotoView)planImage.getImageView()).getDisplayRect();
				float zoom = ((PhotoView)planImage.getImageView()).getScale();
				//we get the top left corner coordinates in the map coordinates system
				final float _x = displayRect.left / zoom; 
				final float _y = displayRect.top / zoom;

				final float imageWidth = displayRect.right - displayRect.left; 
				final float imageHeight = displayRect.bottom - displayRect.top;

				adjustMarkersLocation(_x, _y, zoom, imageWidth, imageHeight);

			}
		});
		// Assigned here, but only used once the first matrix change triggers addMarkers.
		markersContainer = (FrameLayout)inflatedLayout.findViewById(R.id.subpage_floor_plan_markers_container);
	}

	@Override
	public void kill() {
		super.kill();
		// Clears the plan image's bitmap URL as the page is torn down.
		planImage.setBitmapUrl(null);
	}
}
