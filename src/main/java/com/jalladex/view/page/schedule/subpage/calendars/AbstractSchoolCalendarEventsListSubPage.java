/*
 * Shows one school calendar's events, or its due dates, as a list, with a button to subscribe to
 * the calendar and a settings button once the user has it. The constructor loads the items, and
 * initComponents builds the adapter, wires the buttons and a schedule listener, then calls
 * refreshUI. Each refresh asks the schedule manager for the user's copy of the calendar and shows
 * either the settings button or the subscribe container. After the first refresh, the list jumps
 * to the first item that starts after now. Subclasses supply each row's view and an item's time in
 * milliseconds.
 */
package com.jalladex.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import com.jalladex.view.pages.academics.catalog.calendars.SubscribableCalendarPage;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSchoolCalendarEventsListSubPage<T> extends SubPage {
	
	/**
	 * Backing list handed directly to the adapter. It is typed Object so the scroll code can skip
	 * String entries, while every other entry is cast to T.
	 */
	private final List<Object> listViewContent = new ArrayList<Object>();
	
	private final SubscribableCalendarPage parentPage;
	
	private ListView  mainListView;
	private View subscribeButtonContainer;
	
	
	/**
	 * Items are copied in the order given, and the scroll search relies on that order being
	 * chronological.
	 */
	AbstractSchoolCalendarEventsListSubPage(@NonNull MainViewController mainView, SubscribableCalendarPage parentPage, List<T> groupedMonths) {
		super(mainView);
		this.parentPage = parentPage;
		listViewContent.addAll(groupedMonths);
	}
	
	protected abstract long getEventStartTimeMillis(@NonNull T event);
	protected abstract View getView(@NonNull T event, @Nullable View convertView);
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_school_calendar_events_list;
	}

	@Override
	protected void initComponents(View v) {
		// Sets the first visibility from the parent page; refreshUIImpl then overrides it from the
		// schedule manager's answer.
		setSettingsButtonVisible(parentPage.hasSocialGroup());
		
		mainListView = (ListView) v.findViewById(R.id.subpage_school_calendar_events_list_mainlistview);
		
		subscribeButtonContainer = v.findViewById(R.id.subpage_school_calendar_events_subscribe_button_container);
		View subscribeButton = v.findViewById(R.id.subpage_school_calendar_events_subscribe_button);
		
		subscribeButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ADD_TO_TIMETABLE_BUTTON) {
			
			@Override
			public void onClickImpl(View clickedView, ClickCallback listener) {
				// Only requests the subscription. The subscribe container is hidden later, when
				// the schedule listener's refresh finds the calendar.
				controller.getScheduleManager().applyUserCalendarSubscribe(parentPage.getCalendarId());
				listener.complete();
			}
		});
		
		mainListView.setAdapter(createEventListAdapter());
		
		// Any schedule change re-runs the calendar lookup, so the buttons follow subscribe and
		// unsubscribe results.
		addScheduleListener(new ScheduleListener() {
			@Override
			public void onScheduleUpdated() {
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	@Override
	protected void actionSettingsButton(ClickCallback listener) {
		UserCalendar calendar = parentPage.getCalendar();
		// The callback is not completed when the parent has no calendar.
		if (calendar == null) {
			return;
		}
		
		openPage(new CalendarSettingsSubPage(mainView,calendar));
		listener.complete();
	}
	
	private ItemListAdapter<Object> createEventListAdapter() {
		ItemListAdapter<Object> adapter =  new ItemListAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1, listViewContent) {
			
			@SuppressWarnings("unchecked")
			@Override
			public @NonNull View getItemView(int position, View convertView, ViewGroup parent) {
				// Unchecked cast: the adapter only ever draws entries of listViewContent as T.
				T item = (T) getItem(position);
				
				return AbstractSchoolCalendarEventsListSubPage.this.getView(item, convertView);
			}
		};
		
		return adapter;
	}
	
	/**
	 * Makes sure the automatic scroll happens once per page instance, so later schedule updates
	 * don't move the list back.
	 */
	private boolean firstScrollPerformed = false;
	@Override
	protected void refreshUIImpl(final Runnable refreshEndRunnable) {
		UserCalendar calendar = parentPage.getCalendar();
		if (calendar == null) {
			return;
		}
		// A non-null result means the user holds this calendar: settings are shown and the
		// subscribe container is GONE. A null result reverses both.
		controller.getScheduleManager().getCalendar(calendar.id, new ResultCallback<UserCalendar>() {
			
			@Override
			public void result(@Nullable final UserCalendar callbackObj) {
				
				// The view changes go through runOnUiThread so they run on the UI thread, whatever
				// thread delivers the result.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setSettingsButtonVisible(callbackObj != null);
						subscribeButtonContainer.setVisibility(callbackObj != null ? View.GONE : View.VISIBLE);
						
						refreshEndRunnable.run();
						performFirstScrollIfNeeded();
					}
				});
				
			}
		});
	}
	
	private void performFirstScrollIfNeeded() {
		if (mainListView == null) {
			return;
		}
		
		if (firstScrollPerformed) {
			return;
		}
		
		firstScrollPerformed = true;
		
		final int targetIndex;
		// If no item starts after now, the default is the last index, so the list lands on the
		// last row.
		int firstAfter = listViewContent.size() - 1;
		long currentTimeMillis = System.currentTimeMillis();
		// Linear search for the first non-String item whose start is later than now. Example:
		// starts at 09:00, 14:00 and tomorrow, with now at 12:00, gives index 1.
		for (int i = 0; i < listViewContent.size(); i++) {
			Object item = listViewContent.get(i);
			if (item instanceof String) {
				continue;
			}
			@SuppressWarnings("unchecked")
			T event = (T) item;
			
			if (getEventStartTimeMillis(event) > currentTimeMillis) {
				firstAfter = i;
				break;
			}
		}
		targetIndex = firstAfter;
		
		// The selection is posted to the list's queue, so it runs after the current UI pass
		// instead of inside the refresh.
		mainListView.post(new Runnable() {
			@Override
			public void run() {
				mainListView.setSelection(targetIndex);
			}
		});
	}
}
