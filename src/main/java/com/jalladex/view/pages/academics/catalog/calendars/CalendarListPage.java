/*
 * Lists the calendars of one integration type in a pull-to-refresh list. In one mode it shows the
 * school's public calendars, fetched range by range. In the other it shows all of the user's
 * calendars, fetched in a single request. refreshUI asks the adapter to refresh the most recent
 * items, and the adapter calls refreshQuery, which hands each web result to queryResult. Tapping a
 * row opens SubscribableCalendarPage for that calendar. Model changes refresh the list in both
 * modes; schedule updates refresh it only when browsing the user's calendars.
 */
package com.jalladex.view.pages.academics.catalog.calendars;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalladex.R;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementData;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.REListElementDisplay;

import java.util.ArrayList;

public class CalendarListPage extends SubPage {
	
	/**
	 * The two modes are 1 and 2. Only MODE_BROWSE_ALL_USER_CALENDARS is ever tested, so any other
	 * value behaves like public browsing.
	 */
	public static final int MODE_BROWSE_PUBLIC_CALENDARS = 1;
	public static final int MODE_BROWSE_ALL_USER_CALENDARS = MODE_BROWSE_PUBLIC_CALENDARS + 1;
	
	private final int browseMode;
	
	/**
	 * Taken from the integrationType argument; it is passed to both web requests and chooses the
	 * title.
	 */
	private final int calendarType;
	private PullToRefreshListViewContainer calendarsListView;
	private AbstractFeedArrayAdapter<UserCalendar> calendarsListAdapter;

	public CalendarListPage(MainViewController mainView, int integrationType, int browseMode) {
		super(mainView);
		
		this.calendarType = integrationType;
		this.browseMode = browseMode;
	}
	
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SCHOOL_CALENDARS_LIST;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_calendars;
	}
	
	@Override
	protected int getTitleStringResId() {
		// Type 6 gives the orientation title and type 5 the academic calendars title; any other
		// type returns -1.
		if(calendarType == 6){
			return R.string.orientation;
		}else if(calendarType == 5){
			return R.string.academic_calendars;
		}
		
		return -1;
	}
	
	@Override
	public void initComponents(View v) {
		
		calendarsListView = (PullToRefreshListViewContainer) v.findViewById(R.id.page_school_calendars_pulllistview);
		
		calendarsListAdapter = new AbstractFeedArrayAdapter<UserCalendar>(mainView.getController().getMainActivity(), calendarsListView) {

			@Override
			protected int getObjectId(UserCalendar userCalendar) {
				// Rows are identified by local_id, the same id SubscribableCalendarPage uses for
				// the calendar it opens.
				return userCalendar.local_id;
			}

			@Override
			protected void refreshQuery(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {
				// In this mode the request carries no range; start and end only decide below which
				// query receives the result.
				if (browseMode == MODE_BROWSE_ALL_USER_CALENDARS) {
					controller.getWebserviceAPISubController().getUserCalendarsByType(calendarType, new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {
						
						@Override
						protected void requestResult(ResourcesListResource<UserCalendar> userCalendarsList) {
							// all user calendars come in a single page
							if (start == 1) {
								queryResult(start, end, preRunnable, postRunnable, userCalendarsList);
							} else {
								// Any later range gets an empty list instead of the same calendars
								// again. For example, the query starting at 1 receives everything,
								// and a following query for a later range adds nothing.
								queryResult(start, end, preRunnable, postRunnable, new ArrayList<UserCalendar>());
							}
						}
					});
				} else {
					// Public calendars are fetched by range, with start and end passed through to
					// the server.
					controller.getWebserviceAPISubController().getSchoolCalendars(calendarType, start, end, new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {
						
						@Override
						protected void requestResult(ResourcesListResource<UserCalendar> userCalendarsList) {
							queryResult(start, end, preRunnable, postRunnable, userCalendarsList);
						}
					});
				}
			}

			@Override
			protected View createView(int position, UserCalendar object, ViewGroup parent, View convertView) {
				// The calendar is read with getItem(position), not from the object parameter.
				final UserCalendar calendar = getItem(position);
				// An empty description becomes null before it is passed as the long description.
				String description = !GeneralUtils.isEmpty(calendar.description) ? calendar.description : null;
				return REListElementDisplay.getViewForListAdapter(controller, convertView, parent, new ListElementData().setTitle(calendar.name).setLongDescription(description));
			}
		};
		
		calendarsListView.setAdapter(calendarsListAdapter);
		
		calendarsListView.getListView().setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, final int selectedPosition, long id, ClickCallback listener) {
				// The item is read through the list view's own adapter, and a null item opens
				// nothing.
				UserCalendar result = (UserCalendar) calendarsListView.getListView().getAdapter().getItem(selectedPosition);

				if (result != null) {
					// The constructor taking a UserCalendar keys the new page on the calendar's
					// local_id and keeps this object as its fallback.
					openPage(new SubscribableCalendarPage(mainView, result));
					// The analytics extra is the calendar's id field, not the local_id used to
					// open the page.
					listener.completeWithExtra(Integer.valueOf(result.id));
				}
			}
		});
		
		addModelListener(new ModelListener() {
			@Override
			public void onModelChanged() {
				refreshUI();
			}
		});
		
		addScheduleListener(new ScheduleListener() {
			@Override
			public void onScheduleUpdated() {
				// Public calendars do not depend on the user's schedule, so schedule updates are
				// ignored unless all of the user's calendars are shown.
				if (browseMode != MODE_BROWSE_ALL_USER_CALENDARS) {
					return;
				}
				
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	@Override
	public void refreshUI() {
		// Overridden so that every refresh, from listeners or setup, goes through the adapter
		// instead of a view rebuild.
		calendarsListAdapter.refreshMostRecent();
	}
}
