/*
 * Shows one campus POI as a header with its media and text above a list of its floors, each
 * leading to a floor plan. initComponents builds the views and header from the POI passed in, then
 * updateUI asks getFullCampusPOIObject for the full record and applies it on the UI thread through
 * updateUIRun. getFullCampusPOIObject can be overridden, and mainContainer, tourHeader and
 * poiListView are package-visible so subclasses can reuse them.
 */
package com.jalladex.view.page.map;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusPOI;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampusPOISubPage extends SubPage {

	private final CampusPOI campusPOI;
	/**
	 * Sent with the POI id in the fetch request; may be null.
	 */
	private final Integer tourId;
	
	FrameLayout mainContainer;
	CampusPOIHeader tourHeader;
	
	ListView poiListView;
	
	public CampusPOISubPage(MainViewController _mainView, CampusPOI _campusPOI, Integer _tourId) {
		super(_mainView);
		campusPOI = _campusPOI;
		tourId = _tourId;
	}
	
	private void updateUI() {
		getFullCampusPOIObject(new ResultCallback<CampusPOI>() {
			@Override
			public void result(@Nullable final CampusPOI _campusPOI) {
				// A null result closes the page instead of leaving it half filled.
				if (_campusPOI == null) {
					closeSubPage();

				} else {
					controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateUIRun(_campusPOI);
							// The wait view is hidden only after a successful result has been
							// applied.
							setWaitViewVisible(false);
						}
					});
				}
			}
		});
	}

	private void updateUIRun(CampusPOI _campusPOI) {
		// The result arrives later, so it is dropped if the page has been closed in the meantime.
		if (killed) return;
		
		tourHeader.updateContentWithBuilding(_campusPOI);
		
		// Floors are only listed for location types 0 and 2
		if (_campusPOI.location_type != 0 && _campusPOI.location_type != 2) return;
		
		// An empty adapter replaces any earlier one so no old floors stay listed.
		if (_campusPOI.num_sub_pois == 0) {
			tourHeader.getFloorsListTitleTextView().setVisibility(View.GONE);
			poiListView.setAdapter(new ItemListAdapter(controller.getMainActivity(), android.R.layout.simple_list_item_1));
			
		} else {
			
			// floorsList keeps each floor number once; floorsMap keeps, per floor, the name of the
			// first sub-POI on it whose isJustContainer() is true.
			final List<Integer> floorsList = new ArrayList<>();
			final Map<Integer, String> floorsMap = new HashMap<>();
			
			for (CampusPOISubPOI subPOI : _campusPOI.sub_pois) {
				int floorNum = subPOI.floor_num;
				if (!floorsList.contains(floorNum))
					floorsList.add(floorNum);
				
				if (floorsMap.get(floorNum) == null) {
					String containerName = subPOI.isJustContainer()? subPOI.name : null;
					if (containerName != null) {
						floorsMap.put(floorNum, containerName);
					}
				}
			}
			// Descending, so the highest floor comes first: floors 0, 2, 1 become 2, 1, 0.
			Collections.sort(floorsList, new Comparator<Integer>() {
				@Override
				public int compare(Integer lhs, Integer rhs) {
					return rhs.compareTo(lhs);
				}
			});
			poiListView.setAdapter(new ItemListAdapter<Integer>(controller.getMainActivity(), android.R.layout.simple_list_item_1, floorsList) {
				@NonNull
				@Override
				public View getItemView(int position, View convertView, ViewGroup parent) {
					FloorViewHolder holder;
					// The text view is looked up once per inflated row and reused through the tag
					// on recycled rows.
					if (convertView == null) {
						convertView = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_floor_list_element_display, parent, false);
						holder = new FloorViewHolder(convertView);
						convertView.setTag(holder);
					} else {
						holder = (FloorViewHolder) convertView.getTag();
					}
					
					int floorNum = getItem(position);
					String containerName = floorsMap.get(floorNum);
					
					// Container name when one is known, else the floor number as text, e.g. "3".
					holder.numberTextView.setText(containerName == null? "" + floorNum : containerName);
					
					return convertView;
				}
			});
			
			tourHeader.getFloorsListTitleTextView().setText(R.string.floor_data);
			
			poiListView.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
				@Override
				protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, ClickCallback _actionCallback) {
					// With a header added, getAdapter returns a wrapping adapter whose item for
					// the header row is null, so the null check ignores taps on the header.
					Integer floorNum = (Integer) poiListView.getAdapter().getItem(_position);
					if (floorNum != null) {
						String containerName = floorsMap.get(floorNum);
						String titleOverride = containerName == null? "" + floorNum : containerName;
						// The same label as the row becomes the floor plan's title, and the floor
						// number is attached to the click's completion.
						openPage(new FloorPlanSubPage(mainView, _campusPOI, floorNum, titleOverride));
						_actionCallback.completeWithExtra(floorNum);
					}
				}
			});
		}
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_POI_DETAILS;
	}
	
	/**
	 * Fetches the full POI from the web API by id and tour id and passes the result, which may be
	 * null, to the callback.
	 */
	void getFullCampusPOIObject(final ResultCallback<CampusPOI> _callback) {
		controller.getWebserviceAPISubController().getCampusPOI(campusPOI.id, tourId, new GetRequestCallBack<CampusPOI>() {
			@Override
			public void requestResult(final CampusPOI result) {
				_callback.result(result);
			}
		});
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_poi;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.building_details;
	}

	@Override
	protected void initComponents(View rootView) {
		mainContainer = (FrameLayout) rootView.findViewById(R.id.subpage_campus_poi_main_container);
		 
		poiListView = (ListView) rootView.findViewById(R.id.subpage_campus_poi_floors_listview);
		// Built from the initial POI so the header has content before the fetch completes, and
		// added as a list header so it scrolls with the floors.
		tourHeader = new CampusPOIHeader(mainView, poiListView, campusPOI);
		poiListView.addHeaderView(tourHeader.getTourHeaderView());
		
		updateUI();
	}
	
	private static final class FloorViewHolder {
		final TextView numberTextView;
		
		FloorViewHolder(View _floorElementView) {
			numberTextView = (TextView) _floorElementView.findViewById(R.id.component_floor_list_element_number_textview);
		}
		
	}

}
