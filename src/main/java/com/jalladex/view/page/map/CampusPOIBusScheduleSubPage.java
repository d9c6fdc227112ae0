/*
 * Shows the timetable of one bus route: a list of its stops (sub-POIs with poi_type 2) and, once a
 * stop is chosen, a full-size list over it with each day's name followed by that day's departure
 * times. It reuses CampusPOISubPage's layout and header, but getFullCampusPOIObject hands back the
 * route it was given, so no fetch is made. A stop can be chosen from the stop list or from a
 * CategorySelectionSubPage. Both paths go through executeSelectBusStopAction, which stores the id,
 * retitles the page and asks for a UI refresh; refreshUIRun then rebuilds or hides the timetable.
 */
package com.jalladex.view.page.map;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.jalladex.R;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementData;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusPOI;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainViewController;
import com.jalladex.view.category.CategorySelectionSubPage;
import com.jalladex.view.category.CategorySelectionSubPage.CategorySource;
import com.jalladex.view.category.CategorySelectionSubPage.CategoryItem;
import com.jalladex.view.uicomponents.REListElementDisplay;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class CampusPOIBusScheduleSubPage extends CampusPOISubPage {

	@NonNull
	private final CampusPOI busRoute;
	
	/**
	 * Id of the chosen stop. Null shows the route name as title and hides the timetable, and so
	 * does an id that matches no stop.
	 */
	@Nullable private Integer selectedBusStopId;

	private REAListView busRouteListView;
	private ItemListAdapter<Object> busRouteListViewAdapter;
	
	CampusPOIBusScheduleSubPage(MainViewController mainView, @NonNull CampusPOI busRoute, @Nullable Integer selectedBusStopId) {
		super(mainView, busRoute, null);
		this.busRoute = busRoute;
		this.selectedBusStopId = selectedBusStopId;
	}

	/**
	 * Shared by the stop list and the category picker, so title and timetable follow the same id.
	 */
	private void executeSelectBusStopAction(Integer selectedBusStopId) {
		this.selectedBusStopId = selectedBusStopId;
		updateTitleWithSelectedBusStop();
		refreshUI();
	}
	
	/**
	 * Returns null when no id is set or no sub-POI of type 2 has that id, e.g. id 7 that belongs
	 * only to a non-stop sub-POI.
	 */
	@Nullable
	private CampusPOISubPOI getSelectedBusStop() {
		if (selectedBusStopId == null) return null;
		
		for (CampusPOISubPOI subPOI : busRoute.sub_pois) {
			// poi_type 2: bus stop
			if (subPOI.poi_type == 2 && selectedBusStopId.intValue() == subPOI.id) {
				return subPOI;
			}
		}
		return null;
	}
	
	private void initBaseStopsListView() {
		// Called from the same thread right after super.initComponents has queued updateUIRun, so
		// this stop adapter is set afterwards and replaces any floor adapter that updateUIRun
		// installs.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initBaseStopsListViewRun();
			}
		});
	}
	
	private void initBaseStopsListViewRun() {
		tourHeader.getFloorsListTitleTextView().setText(R.string.bus_stops);
		
		ItemListAdapter<CategoryItem> busStopsAdapter = new ItemListAdapter<>(controller.getMainActivity(), android.R.layout.simple_list_item_1);

		for (CampusPOISubPOI subPOI : busRoute.sub_pois) {
			if (subPOI.poi_type == 2) {
				busStopsAdapter.add(new CategoryItem(subPOI.id, subPOI.name));
			}
		}
		poiListView.setAdapter(busStopsAdapter);
		
		poiListView.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, ClickCallback _actionCallback) {
				// The list also holds the tour header row added by CampusPOISubPage, whose data is
				// not a CategoryItem, so the instanceof check ignores taps on it.
				Object item = poiListView.getItemAtPosition(_position);
				if (item instanceof CategoryItem) {
					executeSelectBusStopAction(((CategoryItem) item).itemId);
				}
			}
		});
	}
	
	private void initCategoriesFetcher() {
		// Offers the same type-2 stops as categories; the picker page it creates reports a choice
		// through executeSelectBusStopAction, like a tap in the stop list.
		new CategorySource(mainView, this, busRoute.name) {
			@Override
			protected void loadItems() {
				ArrayList<CategoryItem> categories = new ArrayList<>();
				for (CampusPOISubPOI poi : busRoute.sub_pois) {
					if (poi.poi_type == 2) {
						categories.add(new CategoryItem(poi.id, poi.name));
					}
				}
				setItems(categories);
			}
			
			@Override
			protected CategorySelectionSubPage createSubPage() {
				return new CategorySelectionSubPage(CampusPOIBusScheduleSubPage.this.mainView, this, null) {
					@Override
					protected void onCategorySelected(Integer selectedCategoryId) {
						executeSelectBusStopAction(selectedCategoryId);
					}
					
					@Override
					protected int getTitleStringResId() {
						return R.string.bus_information;
					}
				};
			}
		}.refresh();
		
		// Sets the first title from the id given to the constructor, so a page opened on a stop
		// starts with that stop's name.
		updateTitleWithSelectedBusStop();
	}
	
	private void updateTitleWithSelectedBusStop() {
		CampusPOISubPOI selectedBusStopPOI = getSelectedBusStop();
		setTitleComponentText(selectedBusStopPOI == null? busRoute.name : selectedBusStopPOI.name);
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.BUS_SCHEDULE;
	}

	@Override
	protected void getFullCampusPOIObject(ResultCallback<CampusPOI> callback) {
		callback.result(busRoute);
	}
	
	@Override
	public void initComponents(View rootView) {
		super.initComponents(rootView);
		
		initBaseStopsListView();
		initCategoriesFetcher();
		
		// Fills mainContainer with an opaque white list; refreshUIRun toggles it between GONE,
		// which shows what lies under it, and VISIBLE.
		busRouteListView = new REAListView(controller.getMainActivity());
		busRouteListView.setBackgroundColor(0xFFFFFFFF);
		busRouteListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		FrameLayout.LayoutParams poiListViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mainContainer.addView(busRouteListView, poiListViewParams);
		
		// Items are a String day name (view type 1, drawn as a title row), an Integer second of
		// the day (type 0, a formatted time) or null (type 0, the no-buses text); getViewTypeCount
		// must stay 2 so recycled views match these types.
		busRouteListViewAdapter = new ItemListAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@Override
			public boolean isItemEnabled(int position) {
				return false;
			}
			
			@Override 
			public int getItemViewType(int position) {
				Object item = getItem(position);
				return item == null || item instanceof Integer? 0:1;
			}
			
			@Override 
			public int getViewTypeCount() {
				return 2;
			}
			
			@NonNull
			@Override 
			public View getItemView(int position, View convertView, ViewGroup parent) {
				Object item = getItem(position);
				if (item == null || item instanceof Integer) {
					String itemText = item == null? controller.getMainActivity().getString(R.string.no_buses_that_day) :
						RETimeFormatter.timeOfDayToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSecondsOfDay((Integer) item));
					ListElementData paramsBuilder = new ListElementData().setTitle(itemText).
							setElementSize(ListElementViews.ElementSize.SMALL_ROW);
					return REListElementDisplay.getViewForListAdapter(controller, convertView, parent, paramsBuilder);
					
				} else {
					String dayText = item.toString();
					return SlidingTitleListViewAdapter.getDefaultTitleView(controller.getMainActivity(), convertView, parent, dayText);
				}
			}
		};
		busRouteListView.setAdapter(busRouteListViewAdapter);
		
		refreshUI();
	}

	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		// Cleared first so each refresh rebuilds from the current stop instead of appending; needs
		// the adapter created in initComponents.
		busRouteListViewAdapter.clear();
		
		CampusPOISubPOI selectedSubPOI = getSelectedBusStop();
		if (selectedSubPOI == null || selectedSubPOI.extra_info.schedule == null) {
			busRouteListView.setVisibility(View.GONE);  
		} else {
			busRouteListView.setVisibility(View.VISIBLE);
			
			// Indexed by day, then interval, then field; day index i becomes day code i+1, which
			// is turned into a calendar day so RETimeFormatter can name it.
			int[][][] schedule = selectedSubPOI.extra_info.schedule;
			for (int i=0; i<schedule.length; i++) {
				GregorianCalendar cal = new GregorianCalendar();
	    		cal.set(GregorianCalendar.DAY_OF_WEEK, UserEvent.getGregorianCodeFromDayCode(i+1));
	    		busRouteListViewAdapter.add(RETimeFormatter.getDayFullName(controller.getMainActivity(), RETimeFormatter.Timestamp.fromCalendar(cal)));
	    		
	    		int[][] intervalsForDay = schedule[i];
	    		// A day without intervals still gets one null item, shown as the no-buses row
	    		// under its day name.
	    		if (intervalsForDay.length == 0) {
	    			busRouteListViewAdapter.add(null);
	    		} else {
		    		for (int[] interval : intervalsForDay) {
		    			// Only each interval's first value is listed; e.g. an interval starting at
		    			// 28800 becomes one row for 8 hours after midnight.
		    			busRouteListViewAdapter.add(interval[0]);
		    		}
	    		}
			}
		}
		busRouteListViewAdapter.notifyDataSetChanged();
	}
	
}
