/*
 * Builds and keeps current the right-side drawer of the schedule page. The drawer has a header
 * with integration rows and week/list view radio buttons, followed by a list of calendar rows
 * grouped under titles. The constructor wires the toggle button and header views, then registers
 * schedule, settings and model listeners that call refreshUI or updateIntegrationUIRun. refreshUI
 * loads calendars from the local database, keeps only the device calendars whose ids are linked in
 * settings, and passes both lists to refreshRun on the UI thread, which builds
 * ScheduleDrawerListEntry rows and a fresh adapter. Checkbox rows write ids into the settings'
 * unchecked-calendar set and invalidate the schedule manager's cache, while row and button clicks
 * open pages or dialogs.
 */
package com.jalladex.view.page.schedule;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementData;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;
import app.imaging.ViewUtils;
import app.calendar.CalendarEntry;
import app.calendar.CalendarEvents;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.REDrawerLayout;
import com.jalladex.androidutils.view.uicomponents.REIconButton;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import app.chat.AppController;
import com.jalladex.controller.service.integration.IntegrationManager;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.controller.service.sandbox.SandboxListener;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewController;
import com.jalladex.view.integration.IntegrationConfigPage;
import com.jalladex.view.schedule.subpages.SemesterEditPage;
import com.jalladex.view.schedule.subpages.SemesterContentPage;
import com.jalladex.view.pages.academics.catalog.calendars.SubscribableCalendarPage;
import com.jalladex.view.pages.academics.catalog.calendars.CalendarListPage;
import com.jalladex.view.page.schedule.subpage.calendars.SelectCalendarsToSyncWithSystemSubPage;
import com.jalladex.view.uicomponents.AbstractREViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Owned by SchedulePageContent, which passes itself in so the drawer can reach the parent page's
 * views and listener registration and can ask the content to re-layout after a view-mode switch.
 */
class SchedulePageDrawer {
	
	private final AppController controller;
	private final MainViewController mainView;
	
	private final REDrawerLayout feedPageDrawer;
	private final ListView drawerListView;
	private final View integrationTitleView;
	private final View courseIntegrationContainer;
	private final View eventIntegrationContainer;
	
	/**
	 * The lock guards refreshing, needOneMoreRefresh and waitingForSyncEnd inside refreshUI,
	 * because refresh requests and their database results can come from different threads.
	 */
	private final Object refreshQueriesMutex = new Object();
	/**
	 * While refreshing is true a query is in flight, and any further request only sets
	 * needOneMoreRefresh. This merges any number of overlapping requests into one extra query.
	 */
	private boolean refreshing = false;
	private boolean needOneMoreRefresh = false;
	/**
	 * Set when a refresh was skipped because the syncing status was 2, so the refresh can be run
	 * once the status changes.
	 */
	private boolean waitingForSyncEnd = false;
	
	SchedulePageDrawer(final MainViewController mainView, final SchedulePageContent _pageContent) {
		controller = mainView.getController();
		this.mainView = mainView;
		
		REIconButton headerButtonDrawer = _pageContent.parentPage.findViewById(R.id.header_drawer_button);
		feedPageDrawer = _pageContent.parentPage.findViewById(R.id.page_schedule_drawer);
		
		// The button shows the drawer layout's own drawable, and tapping it toggles only the
		// right-hand drawer, which is the same one the back-button handling closes.
		headerButtonDrawer.getIconImageView().setImageDrawable(feedPageDrawer.getAssociatedDrawerDrawable());
		headerButtonDrawer.setOnClickListener(new ClickListener(AnalyticsEvent2.HEADER_DRAWER) {
			@Override
			public void onClickImpl(View v, ClickCallback _actionListenerCallback) {
				if (feedPageDrawer.isDrawerOpen(Gravity.RIGHT)) {
					feedPageDrawer.closeDrawer(Gravity.RIGHT);
				}
				else {
					feedPageDrawer.openDrawer(Gravity.RIGHT);
				}
			}
		});
		
		drawerListView = _pageContent.parentPage.findViewById(R.id.page_schedule_drawer_listview);
		
		LayoutInflater inflater = ViewUtils.getLayoutInflater(controller.getMainActivity());
		// The header is inflated with no parent and added before any adapter is set. Its data
		// object is therefore null, so the item click handler in refreshRun ignores taps on it.
		View drawerListHeaderView = inflater.inflate(R.layout.page_schedule_drawer_header, null);
		drawerListView.addHeaderView(drawerListHeaderView);
		
		// Hidden by updateIntegrationUIRun whenever neither the course row nor the event row has
		// integration data.
		integrationTitleView = drawerListHeaderView.findViewById(R.id.page_schedule_drawer_header_integration_title_header);
		
		//integrations rows
		
		courseIntegrationContainer = drawerListHeaderView.findViewById(R.id.page_schedule_drawer_header_course_integration_container);
		//needed to use ListElementViews row element method
		courseIntegrationContainer.setTag(new ListElementViews.ElementViewHolder(courseIntegrationContainer));
		
		eventIntegrationContainer = drawerListHeaderView.findViewById(R.id.page_schedule_drawer_header_event_integration_container);
		//needed to use ListElementViews row element method
		eventIntegrationContainer.setTag(new ListElementViews.ElementViewHolder(eventIntegrationContainer));
		
		courseIntegrationContainer.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
			@Override
			public void onClickImpl(View v, ClickCallback _actionListenerCallback) {
				courseIntegrationRowClicked(_actionListenerCallback);
			}
		});
		eventIntegrationContainer.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
			@Override
			public void onClickImpl(View v, ClickCallback _actionListenerCallback) {
				eventIntegrationRowClicked(_actionListenerCallback);
			}
		});
		
		//view switch buttons
		
		RadioButton radioButtonWeekView = (RadioButton)drawerListHeaderView.findViewById(R.id.page_schedule_drawer_header_weekview_rb);
		RadioButton radioButtonListView = (RadioButton)drawerListHeaderView.findViewById(R.id.page_schedule_drawer_header_list_view_rb);
		
		// Initial states are set before the change listeners are attached, so restoring the saved
		// mode does not write the setting back or re-layout the page.
		radioButtonWeekView.setChecked( controller.getSettingsManager().isWeekViewMode());
		radioButtonListView.setChecked( ! controller.getSettingsManager().isWeekViewMode());
		
		// One shared handler receives true for week view and false for list view. It stores the
		// mode, asks the page content to re-layout, and reports the matching analytics event.
		final CheckedChangeListener radioButtonCheckedListener = new CheckedChangeListener(AnalyticsEvent2.UNDEFINED) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean weekViewChecked, ClickCallback _actionListenerCallback) {
				controller.getSettingsManager().setWeekViewMode(weekViewChecked);
				_pageContent.updateLayout();
				_actionListenerCallback.onSuccessWithEvent(weekViewChecked ? AnalyticsEvent2.WEEK_VIEW_BUTTON : AnalyticsEvent2.LIST_VIEW_BUTTON);
			}
		};
		
		// A RadioButton fires on both check and uncheck. Forwarding only the checked side means
		// one switch produces one call instead of two opposite ones.
		radioButtonWeekView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					radioButtonCheckedListener.onCheckedChanged(buttonView, true);
				}
			}
		});
		radioButtonListView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					radioButtonCheckedListener.onCheckedChanged(buttonView, false);
				}
			}
		});
		
		// An empty adapter is installed so the header shows at once. refreshRun replaces it with a
		// filled adapter when the calendar query returns.
		drawerListView.setAdapter(new ItemListAdapter<>(controller.getMainActivity(), android.R.layout.simple_list_item_1));
		
		refreshUI();
		
		_pageContent.parentPage.addScheduleListener(new ScheduleListener() {
			
			@Override
			public void onScheduleUpdated() {
				refreshUI();
			}
			
			// When the status is anything other than 2, the flag is set and then cleared at once
			// and a refresh runs. When the status is 2, nothing happens here, and refreshUI itself
			// records the pending refresh in that state.
			@Override
			public void syncingStatusChanged() {
				if (controller.getScheduleManager().getSyncingStatus() != 2) {
					waitingForSyncEnd = true;
				}
				
				if (waitingForSyncEnd && 
						controller.getScheduleManager().getSyncingStatus() != 2) {
					waitingForSyncEnd = false;
					refreshUI();
				}
			}
		});
		_pageContent.parentPage.addSettingsListener(new SandboxListener() {
			@Override
			public void onCalendarSyncSettingsChanged() {
				refreshUI();
			}
		});
		// Model changes may be reported off the main thread, so the integration rows are rebuilt
		// through runOnUiThread before any view is touched.
		_pageContent.parentPage.addModelListener(new ModelListener() {
			
			@Override
			public void onModelChanged() {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateIntegrationUIRun();
					}
				});
			}
		});
		// Posted to the UI queue rather than called directly, so the first binding of the
		// integration rows runs after the constructor returns.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateIntegrationUIRun();
			}
		});
		
		refreshUI();
	}
	
	/**
	 * One immutable-looking drawer row with one mutable field. Entries whose onItemClickListener
	 * is null are drawn as titles by the adapter, and all others as checkable or link rows.
	 */
	static final class ScheduleDrawerListEntry {
		
		@NonNull static ScheduleDrawerListEntry createCheckableEntry(final @Nullable CheckedChangeListener _onCheckedChangeListener, final boolean _checkboxChecked, final String _title,
				@Nullable final String _description, final @Nullable ItemClickHandler _onItemClickListener, @Nullable ClickListener _addButtonOnClickListener,
				@Nullable ClickListener _settingsButtonOnClickListener) {
			return new ScheduleDrawerListEntry(_onCheckedChangeListener, _checkboxChecked, _title, _description, _onItemClickListener, _addButtonOnClickListener, _settingsButtonOnClickListener);
		}
		
		/**
		 * Despite the name, this entry has no checkbox because its change listener is null. It
		 * still has an item click handler, so it renders as a selectable row rather than a title.
		 */
		@NonNull static ScheduleDrawerListEntry createCheckableEntry(final String _title,
				@Nullable final String _description, final @Nullable ItemClickHandler _onItemClickListener) {
			return createCheckableEntry(null, false, _title, _description, _onItemClickListener, null, null);
		}
		
		/**
		 * Passing no item click handler is what makes the adapter treat this entry as a title row;
		 * the optional listener becomes the title's add action.
		 */
		@NonNull static ScheduleDrawerListEntry createTitleListEntry(final String _title, @Nullable ClickListener _addButtonOnClickListener) {
			return createCheckableEntry(null, false, _title, null, null, _addButtonOnClickListener, null);
		}
		
		@Nullable final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
		/**
		 * Not final, because the wrapping listener below rewrites it on every toggle. A recycled
		 * row view is rebound from this field, so it must hold the latest user choice.
		 */
		boolean checkboxChecked;
		@NonNull final String title;
		@Nullable final String description;
		@Nullable final ItemClickHandler onItemClickListener;
		@Nullable final ClickListener addButtonOnClickListener;
		@Nullable final ClickListener settingsButtonOnClickListener;
		
		private ScheduleDrawerListEntry(final @Nullable CheckedChangeListener _onCheckedChangeListener, boolean _checkboxChecked, final @NonNull String _title, @Nullable final String _description,
				final @Nullable ItemClickHandler _onItemClickListener, @Nullable ClickListener _addButtonOnClickListener, @Nullable ClickListener _settingsButtonOnClickListener) {
			// The caller's listener is wrapped so the entry records the new state before the
			// settings are changed. Without this, scrolling a row out of view and back would
			// restore the stale checked value.
			this.onCheckedChangeListener = _onCheckedChangeListener == null ? null : new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checkboxChecked = isChecked;
					_onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
				}
			};
			this.checkboxChecked = _checkboxChecked; 
			this.title = _title;
			this.description = _description;
			this.onItemClickListener = _onItemClickListener;
			this.addButtonOnClickListener = _addButtonOnClickListener;
			this.settingsButtonOnClickListener = _settingsButtonOnClickListener;
		}
		
	}
	
	/**
	 * Binds a ScheduleDrawerListEntry to the checkbox row layout. Views are looked up once per
	 * holder from rootView, and getViewHolder reuses convertView where the base class allows.
	 */
	static final class DrawerElementViewHolder extends AbstractREViewHolder<ScheduleDrawerListEntry> {
		
		private final View checkboxContainer = rootView.findViewById(R.id.component_schedule_drawer_list_element_checkbox_container);
		private final CheckBox checkbox = rootView.findViewById(R.id.component_schedule_drawer_list_element_checkbox);
		private final TextView titleTextView = rootView.findViewById(R.id.component_schedule_drawer_list_element_title_textview);
		private final TextView descriptionTextView = rootView.findViewById(R.id.component_schedule_drawer_list_element_description_textview);
		private final View settingsButton = rootView.findViewById(R.id.component_schedule_drawer_list_element_settings_button);
		
		DrawerElementViewHolder(@NonNull MainViewController _mainView, ViewGroup _parent) {
			super(_mainView, _parent);
		}
		
		static View getViewHolder(MainViewController _mainView, ViewGroup _parent, View _convertView, @Nullable ScheduleDrawerListEntry _displayedElement) {
			return getViewHolderRootView(DrawerElementViewHolder.class, _mainView, _parent, _convertView, _displayedElement);
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.component_schedule_drawer_list_element;
		}
		
		@Override
		public void setViewHolderContent(ScheduleDrawerListEntry _displayedElement) {
			
			// Clearing the listener even for rows without a checkbox stops a recycled view from
			// keeping a previous entry's handler.
			if (_displayedElement.onCheckedChangeListener == null) {
				checkboxContainer.setVisibility(View.GONE);
				
				checkbox.setOnCheckedChangeListener(null);
			}
			else {
				checkboxContainer.setVisibility(View.VISIBLE);
				
				checkbox.setOnCheckedChangeListener(null); // needed, or, on re-use of view, will trigger missing handling
				checkbox.setChecked(_displayedElement.checkboxChecked);
				
				checkbox.setOnCheckedChangeListener(_displayedElement.onCheckedChangeListener);
			}
			
			titleTextView.setText(_displayedElement.title);
			
			if (_displayedElement.description == null) {
				descriptionTextView.setVisibility(View.GONE);
			}
			else {
				descriptionTextView.setVisibility(View.VISIBLE);
				descriptionTextView.setText(_displayedElement.description);
			}
			
			// Only semester rows pass a settings listener, so on every other row the button is
			// hidden.
			if (_displayedElement.settingsButtonOnClickListener == null) {
				settingsButton.setVisibility(View.GONE);
			}
			else {
				settingsButton.setVisibility(View.VISIBLE);
				settingsButton.setOnClickListener(_displayedElement.settingsButtonOnClickListener);
			}
			
		}
		
	}
	
	/**
	 * Returns true only when the drawer was open and has just been closed, telling the caller the
	 * back press has been used.
	 */
	public boolean interceptBackButtonAction() {
		boolean isOpen = feedPageDrawer.isDrawerOpen(Gravity.RIGHT);
		
		if (isOpen) {
			feedPageDrawer.closeDrawer(Gravity.RIGHT);
		}
		
		return isOpen;
	}
	
	/**
	 * Horizontal display means week view mode as stored in settings; the radio buttons above
	 * change the same setting.
	 */
	boolean isHorizontalDisplay() {
		return controller.getSettingsManager().isWeekViewMode();
	}
	
	/**
	 * Already linked calendar ids are passed as exclusions so the picker offers only new ones. A
	 * null result means nothing was chosen and leaves settings untouched.
	 */
	private void actionLinkPhoneToApp() {
		selectSystemCalendar(controller, controller.getSettingsManager().getSourceSystemCalendarIds(), new ResultCallback<CalendarEntry>() {
			@Override
			public void result(@Nullable CalendarEntry _newCalendar) {
				if (_newCalendar == null) return;
				
				Set<Long> currentCalendars = controller.getSettingsManager().getSourceSystemCalendarIds();
				// The set is changed and then stored again with the setter, and the schedule cache
				// is invalidated so the newly linked calendar's events get loaded.
				currentCalendars.add(_newCalendar.id);
				controller.getSettingsManager().setSourceSystemCalendarIds(currentCalendars);
				controller.getScheduleManager().invalidateCache();
			}
		});
		
	}
	
	/**
	 * School calendars are keyed in the unchecked set by their numeric id as a string, e.g. id 42
	 * gives "42". Device calendars use a "SYSTEM-" prefix instead, so the two kinds never collide.
	 */
	private void addSchoolCalendarDrawerListElement(final ArrayList<ScheduleDrawerListEntry> _drawerEntries, final UserCalendar _userCalendar, String _description) {
		boolean checkboxChecked = !controller.getSettingsManager().getUncheckedCalendarIds().contains(Integer.toString(_userCalendar.id));
		
		_drawerEntries.add(ScheduleDrawerListEntry.createCheckableEntry(new CheckedChangeListener(AnalyticsEvent2.SCHEDULE_CALENDAR_CHECK) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback _actionListenerCallback) {
				if (isChecked) {
					controller.getSettingsManager().removeUncheckedCalendarId(Integer.toString(_userCalendar.id));
				}
				else {
					controller.getSettingsManager().addUncheckedCalendarId(Integer.toString(_userCalendar.id));
				}
				
				controller.getScheduleManager().invalidateCache();
				_actionListenerCallback.complete();
			}
		}, checkboxChecked, _userCalendar.name, _description, new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback _actionListenerCallback) {
				mainView.showPage(new SubscribableCalendarPage(mainView, _userCalendar.local_id));
				_actionListenerCallback.complete();
			}
		},
				null, null
		));
	}
	
	/**
	 * The guard section decides under the lock whether to query. While syncing status is 2 it only
	 * records waitingForSyncEnd, and while a query is running it only records needOneMoreRefresh.
	 */
	private void refreshUI() {
		synchronized (refreshQueriesMutex) {
			if (controller.getScheduleManager().getSyncingStatus() == 2) {
				waitingForSyncEnd = true;
				return;
			}
			
			if (refreshing) {
				needOneMoreRefresh = true;
				return;
			}
			refreshing = true;
		}
		
		controller.getScheduleManager().getAllCalendarsListFromLocalDB(new ResultCallback2<List<UserCalendar>>() {
			
			@Override
			public void result(@NonNull final List<UserCalendar> _calendarsList) {
				// The flag is cleared as soon as results arrive, before they are drawn. A request
				// that came in meanwhile triggers exactly one new query from inside the lock, and
				// that query sets refreshing again before returning.
				synchronized (refreshQueriesMutex) {
					refreshing = false;
					
					if (needOneMoreRefresh) {
						needOneMoreRefresh = false;
						refreshUI();
					}
				}
				
				// Device calendars are read only when at least one is linked. Only those whose id
				// is in the linked set are kept.
				Set<Long> sourceSystemCalendarIds = controller.getSettingsManager().getSourceSystemCalendarIds();
				final List<CalendarEntry> systemCalendarInfos = new ArrayList<>();
				try {
					if (!sourceSystemCalendarIds.isEmpty()) {
						List<CalendarEntry> allSystemCalendarInfos = CalendarEvents.getEntriesByFlag(controller.getMainActivity(),false);
						for (CalendarEntry systemCalendarInfo : allSystemCalendarInfos) {
							if (sourceSystemCalendarIds.contains(systemCalendarInfo.id)) {
								systemCalendarInfos.add(systemCalendarInfo);
							}
						}
					}
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
				// The lists are built on the callback's thread, while the list view and adapter
				// are only changed on the UI thread.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshRun(_calendarsList, systemCalendarInfos);
					}
				});
			}
		});
	}
	
	/**
	 * Rebuilds every drawer row from scratch and installs a new adapter. The order is: terms title
	 * with semesters, school calendars title with school calendars, linked calendars title with
	 * device calendars, and finally the link-to-system row.
	 */
	private void refreshRun(List<UserCalendar> calendarsList, List<CalendarEntry> systemCalendarInfos) {
		
		// Sorts ascending by active-from time, with nulls first. The backward loop below then
		// fills each bucket in descending order; for example, values 100, 300, 200 sort to 100,
		// 200, 300 and are added as 300, 200, 100.
		Collections.sort(calendarsList, new Comparator<UserCalendar>() {
			@Override
			public int compare(UserCalendar o1, UserCalendar o2) {
				if (o1 == o2) {
					return 0;
				}
				if (o1 == null) {
					return -1;
				}
				if (o2 == null) {
					return 1;
				}
				
				return Long.compare(o1.getActiveFromValueMillis(), o2.getActiveFromValueMillis());
			}
		});
		
		ArrayList<ScheduleDrawerListEntry> drawerListEntries = new ArrayList<>();
		
		List<UserCalendar> semesterCalendars = new ArrayList<>();
		List<UserCalendar> academicCalendars = new ArrayList<>();
		List<UserCalendar> orientationCalendars = new ArrayList<>();
		List<UserCalendar> otherSchoolCalendars = new ArrayList<>();
		
		// Walking from the end lets remove(i) drop each visited item without shifting the
		// unvisited ones. The caller's list is empty afterwards, and calendars whose type is not
		// one of the five listed appear in no bucket.
		for (int i = calendarsList.size() - 1; i >= 0; --i) {
			UserCalendar userCalendar = calendarsList.get(i);
			
			if (userCalendar.type == 1 || userCalendar.type == 10) {
				semesterCalendars.add(userCalendar);
			}
			else if (userCalendar.type == 6) {
				orientationCalendars.add(userCalendar);
			}
			else if (userCalendar.type == 5) {
				academicCalendars.add(userCalendar);
			}
			else if (userCalendar.type == 11) {
				otherSchoolCalendars.add(userCalendar);
			}
			
			calendarsList.remove(i);
		}
		
		if (!semesterCalendars.isEmpty()) {
			// Semesters are re-sorted by name, replacing the date order. The school buckets keep
			// their newest-first order from the loop above.
			Collections.sort(semesterCalendars, UserCalendar.NAME_COMPARATOR);
			
			// An add action on the terms title exists only when custom course times are enabled.
			// With null, the title is drawn without an add button.
			ClickListener semesterAddButtonOnClickListener = controller.getScheduleManager().isCustomCourseTimesEnabled() ?  new ClickListener(AnalyticsEvent2.ADD_BUTTON) {
				@Override
				public void onClickImpl(View view, ClickCallback _actionListenerCallback) {
					mainView.showPage(new SemesterEditPage(mainView, null));
					_actionListenerCallback.complete();
				}
			} : null;
			drawerListEntries.add(ScheduleDrawerListEntry.createTitleListEntry(controller.getMainActivity().getString(R.string.my_terms), semesterAddButtonOnClickListener));
			
			// Each semester row gets a checkbox, a row tap that opens the term's content page, and
			// a settings button that opens the same term in the edit page.
			for (final UserCalendar userCalendar : semesterCalendars) {
				
				boolean checkboxChecked = !controller.getSettingsManager().getUncheckedCalendarIds().contains(Integer.toString(userCalendar.id));
				
				drawerListEntries.add(ScheduleDrawerListEntry.createCheckableEntry(new CheckedChangeListener(AnalyticsEvent2.SCHEDULE_CALENDAR_CHECK) {
					@Override
					protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback _actionListenerCallback) {
						if (isChecked) {
							controller.getSettingsManager().removeUncheckedCalendarId(Integer.toString(userCalendar.id));
						}
						else {
							controller.getSettingsManager().addUncheckedCalendarId(Integer.toString(userCalendar.id));
						}
						
						controller.getScheduleManager().invalidateCache();
						_actionListenerCallback.complete();
					}
				}, checkboxChecked, userCalendar.name, null, new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
					@Override
					protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback _actionListenerCallback) {
						mainView.showPage(new SemesterContentPage(mainView, userCalendar));
					}
				}, null, new ClickListener(AnalyticsEvent2.SETTINGS_BUTTON) {
					@Override
					public void onClickImpl(View view, ClickCallback _actionListenerCallback) {
						mainView.showPage(new SemesterEditPage(mainView, userCalendar));
					}
				}));
				
			}
		}
		
		// This title is added even when no school calendar exists, so the add action stays
		// reachable. Its dialog offers the two catalog lists.
		drawerListEntries.add(ScheduleDrawerListEntry.createTitleListEntry(controller.getMainActivity().getString(R.string.school_calendars), new ClickListener(AnalyticsEvent2.ADD_BUTTON) {
			@Override
			public void onClickImpl(View view, ClickCallback _actionListenerCallback) {
				ViewUtils.MultiChoiceBuilder params = new ViewUtils.MultiChoiceBuilder(controller.getMainActivity(), ViewUtils.MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
				params.setTitleRes(R.string.add_a_calendar);
				
				// The numbers passed to CalendarListPage match the types used above for
				// academic (5) and orientation (6) calendars.
				params.addItem(AnalyticsEvent2.ROW_SELECTION).setText(R.string.academic_calendar).setAction(new Runnable() {
					@Override
					public void run() {
						mainView.showPage(new CalendarListPage(mainView, 5, 1));
					}
				});
						params.addItem(AnalyticsEvent2.ROW_SELECTION).setText(R.string.orientation_calendar).setAction(new Runnable() {
							@Override
							public void run() {
								mainView.showPage(new CalendarListPage(mainView, 6, 1));
							}
						});
				ViewUtils.showMultiChoice(params);
				_actionListenerCallback.complete();
			}
		}));
		
		// The check only skips the three loops; the order of rows is academic, then orientation,
		// then other school calendars without a description.
		if (!academicCalendars.isEmpty() || !orientationCalendars.isEmpty() || !otherSchoolCalendars.isEmpty()) {
			
			for (UserCalendar userCalendar : academicCalendars) {
				addSchoolCalendarDrawerListElement(drawerListEntries, userCalendar, controller.getMainActivity().getString(R.string.academic_calendar));
			}
			for (UserCalendar userCalendar : orientationCalendars) {
				addSchoolCalendarDrawerListElement(drawerListEntries, userCalendar, controller.getMainActivity().getString(R.string.orientation_calendar));
			}
			for (UserCalendar userCalendar : otherSchoolCalendars) {
				addSchoolCalendarDrawerListElement(drawerListEntries, userCalendar, null);
			}
		}
		drawerListEntries.add(ScheduleDrawerListEntry.createTitleListEntry(controller.getMainActivity().getString(R.string.linked_calendars), new ClickListener(AnalyticsEvent2.ADD_BUTTON) {
			@Override
			public void onClickImpl(View view, ClickCallback _actionListenerCallback) {
				actionLinkPhoneToApp();
			}
		}));
		
		if (!systemCalendarInfos.isEmpty()) {
			for (final CalendarEntry systemCalendarInfo : systemCalendarInfos) {
				// The prefixed key keeps device calendar ids apart from school calendar ids in the
				// shared unchecked set.
				final  String systemCalendarId  = "SYSTEM-" + systemCalendarInfo.id;
				boolean checked = !controller.getSettingsManager().getUncheckedCalendarIds().contains(systemCalendarId);
				drawerListEntries.add(ScheduleDrawerListEntry.createCheckableEntry(new CheckedChangeListener(AnalyticsEvent2.SCHEDULE_CALENDAR_CHECK) {
					
					@Override
					protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback _actionListenerCallback) {
						if (isChecked) {
							controller.getSettingsManager().removeUncheckedCalendarId(systemCalendarId);
						}
						else {
							controller.getSettingsManager().addUncheckedCalendarId(systemCalendarId);
						}
						controller.getScheduleManager().invalidateCache();
						_actionListenerCallback.complete();
					}
				}, checked, systemCalendarInfo.displayName, controller.getMainActivity().getString(R.string.device_system_calendar), new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
					@Override
					protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback _actionListenerCallback) {
						unlinkSourceSystemCalendarAction(systemCalendarInfo);
						_actionListenerCallback.complete();
					}
				}, null, null));
			}
		}
		
		// This row always closes the list and always has a handler, so it renders as a selectable
		// row without a checkbox.
		drawerListEntries.add(ScheduleDrawerListEntry.createCheckableEntry(controller.getMainActivity().getString(R.string.link_app_calendars_to_system), controller.getMainActivity().getString(R.string.configure), new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback _actionListenerCallback) {
				mainView.showPage(new SelectCalendarsToSyncWithSystemSubPage(mainView));
				_actionListenerCallback.complete();
			}
		}));
		
		
		final ItemListAdapter<ScheduleDrawerListEntry> adapter = createCalendarsPageListEntryArrayAdapter(controller, drawerListEntries);
		drawerListView.setAdapter(adapter);
		// Row taps are routed through the list view, not the row views. getItemAtPosition counts
		// the header row, so the position maps to the right entry, and the header's null data
		// fails the instanceof check.
		drawerListView.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View view, int _position, long id, ClickCallback _actionListenerCallback) {
				Object elementObj = drawerListView.getItemAtPosition(_position);
				if ( ! (elementObj instanceof ScheduleDrawerListEntry)) {
					return;
				}
				ScheduleDrawerListEntry element = (ScheduleDrawerListEntry)elementObj;
				
				if(element.onItemClickListener != null) element.onItemClickListener.onItemClick(_parent, view, _position, id);
			}
			
		});
		
	}
	
	/**
	 * Two row layouts share one adapter. Title entries use the shared title builder, and all
	 * others use DrawerElementViewHolder.
	 */
	@NonNull private static ItemListAdapter<ScheduleDrawerListEntry> createCalendarsPageListEntryArrayAdapter(final AppController _controller, ArrayList<ScheduleDrawerListEntry> drawerListEntries) {
		return new ItemListAdapter<ScheduleDrawerListEntry>(_controller.getMainActivity(), android.R.layout.simple_list_item_1, drawerListEntries) {
			
			// The view type must follow the same rule as getItemView, or a recycled convertView of
			// the other layout would be passed in.
			@Override
			public int getItemViewType(final int position) {
				ScheduleDrawerListEntry entry = getItem(position);
				if (entry.onItemClickListener == null) {
					return 0;//title
				}
				else {
					return 1;//selectable elements(+checkbox) but also direct link
				}
			}
			
			@Override
			public int getViewTypeCount() {
				return 2;
			}
			
			@NonNull
			@Override
			public View getItemView(final int position, View convertView, ViewGroup parent) {
				final ScheduleDrawerListEntry drawerElement = getItem(position);
				View rowView;
				if (drawerElement.onItemClickListener == null) {
					ListElementViews.TitleViewHolder.TitleBuilder params = new ListElementViews.TitleViewHolder.TitleBuilder(_controller.getMainActivity());
					params.setTitle(drawerElement.title);
					if (drawerElement.addButtonOnClickListener != null) {
						params.setActionTextRes(R.string.add);
						params.setActionListener(drawerElement.addButtonOnClickListener);
					}
					
					rowView = ListElementViews.bindTitleDisplay(params, convertView, parent);
				}
				else {
					rowView = DrawerElementViewHolder.getViewHolder(_controller.getMainView(), parent, convertView, drawerElement);
				}
				
				return rowView;
			}
			
			@Override
			public boolean isItemEnabled(int position) {
				// Title rows are disabled, so the list view neither highlights nor reports clicks
				// on them. Only the add action inside the title responds.
				return getItem(position).onItemClickListener != null;
			}
		};
		
	}
	
	private void courseIntegrationRowClicked(ClickCallback _actionListenerCallback) {
		IntegrationManager academicAccountInfo = controller.getAcademicAccountManager().getCoursesAcademicAccountInfo();
		integrationRowClicked(academicAccountInfo, _actionListenerCallback);
	}
	
	private void eventIntegrationRowClicked(ClickCallback _actionListenerCallback) {
		IntegrationManager academicAccountInfo = controller.getAcademicAccountManager().getEventsAcademicAccountInfo();
		integrationRowClicked(academicAccountInfo, _actionListenerCallback);
	}
	
	/**
	 * When there is no integration manager or it has no integration data, the method returns
	 * without opening a page and without reporting to the callback.
	 */
	private void integrationRowClicked(@Nullable IntegrationManager academicAccountInfo, @NonNull ClickCallback _actionListenerCallback) {
		IntegrationData iData = academicAccountInfo == null ? null : academicAccountInfo.getIntegrationData();
		if (iData == null) return;
		
		mainView.showPage(new IntegrationConfigPage(mainView, academicAccountInfo, iData));
		_actionListenerCallback.onSuccessWithEvent(AnalyticsEvent2.INTEGRATION_DETAILS);
	}
	
	/**
	 * The calendar selection runs inside the runnable given to the activity's permission helper,
	 * together with the request arguments shown. Any exception thrown while listing or showing
	 * calendars is printed and dropped.
	 */
	private static void selectSystemCalendar(@NonNull final AppController _controller, @NonNull final Set<Long> _excludedCalendarIds, @NonNull final ResultCallback<CalendarEntry> _callback) {
		_controller.getMainActivity().getPermissionHelper().request(4,
				true, false, new Runnable() {
			@Override
			public void run() {
				try {
					selectSystemCalendarRun(_controller, _excludedCalendarIds, _callback);
				}catch (Throwable e){
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Removes excluded ids walking backward so removal does not skip entries. If nothing is left,
	 * a toast is shown and the callback is never invoked.
	 */
	private static void selectSystemCalendarRun(@NonNull AppController controller, @NonNull Set<Long> _excludedCalendarIds, @NonNull final ResultCallback<CalendarEntry> _callback) {
		
		final List<CalendarEntry> choices = CalendarEvents.getEntriesByFlag(controller.getMainActivity(),false);
		
		for (int i = choices.size() - 1; i >= 0; --i) {
			CalendarEntry systemCalendarInfo = choices.get(i);
			if (_excludedCalendarIds.contains(systemCalendarInfo.id)) {
				choices.remove(i);
			}
		}
		
		if (choices.isEmpty()) {
			ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.no_system_calendar_to_select);
		}
		else {
			selectSystemCalendarRun(controller, choices, _callback);
		}
	}
	
	/**
	 * Each dialog item captures its own calendar, so the callback receives the calendar that was
	 * picked. Dismissing the dialog calls nothing.
	 */
	private static void selectSystemCalendarRun(@NonNull AppController controller, @NonNull List<CalendarEntry> systemCalendarInfos, @NonNull final ResultCallback<CalendarEntry> _callback) {
		ViewUtils.MultiChoiceBuilder params = new ViewUtils.MultiChoiceBuilder(controller.getMainActivity(), ViewUtils.MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
		params.setTitleRes(R.string.select_system_calendar);
		
		for (final CalendarEntry info : systemCalendarInfos) {
			params.addItem(AnalyticsEvent2.ROW_SELECTION).setText(info.displayName).setAction(new Runnable() {
				@Override
				public void run() {
					_callback.result(info);
				}
			});
		}
		
		ViewUtils.showMultiChoice(params);
	}
	
	/**
	 * The linked set is changed only after the user confirms in the dialog. The cache is then
	 * invalidated so that calendar's events are dropped from the schedule.
	 */
	private void unlinkSourceSystemCalendarAction(@NonNull final CalendarEntry _systemCalendarInfo) {
		unlinkSystemCalendarAction(new Runnable() {
			@Override
			public void run() {
				Set<Long> currentCalendars = controller.getSettingsManager().getSourceSystemCalendarIds();
				currentCalendars.remove(_systemCalendarInfo.id);
				controller.getSettingsManager().setSourceSystemCalendarIds(currentCalendars);
				controller.getScheduleManager().invalidateCache();
			}
		});
	}
	
	/**
	 * Only the yes button runs the given action, and the no button just closes the dialog.
	 */
	private void unlinkSystemCalendarAction(@NonNull final Runnable _runnable) {
		ViewUtils.showDialogAsync(new ViewUtils.DialogBuilder(controller.getMainActivity())
		.setTitleRes(R.string.unlink_calendar)
		.setMessageRes(R.string.unlink_calendar_question)
		.setYesText(R.string.yes)
		.setNoText(R.string.no)
		.setYesRunnable(new Runnable() {
			@Override
			public void run() {
				_runnable.run();
			}
		})
				);
	}
	
	/**
	 * The course and event rows are bound the same way: a row is hidden when its manager or
	 * integration data is missing and is otherwise rebound in place. The title above them shows if
	 * at least one row is visible.
	 */
	private void updateIntegrationUIRun() {
		IntegrationData coursesIntegrationData;
		{
			//courses integration
			IntegrationManager courseAI = controller.getAcademicAccountManager().getCoursesAcademicAccountInfo();
			IntegrationData iData = courseAI == null ? null : courseAI.getIntegrationData();
			
			coursesIntegrationData = iData;
			
			if (iData == null) {
				courseIntegrationContainer.setVisibility(View.GONE);
			}
			else {
				courseIntegrationContainer.setVisibility(View.VISIBLE);
				
				ListElementData params = createRowForIntegration(controller.getMainActivity(), courseAI, iData);
				ListElementViews.bindListElement(controller.getMainActivity(), courseIntegrationContainer, null, params);
			}
		}
		
		IntegrationData eventsIntegrationData;
		{
			//events integration
			IntegrationManager eventAI = controller.getAcademicAccountManager().getEventsAcademicAccountInfo();
			IntegrationData iData = eventAI == null ? null : eventAI.getIntegrationData();
			
			eventsIntegrationData = iData;
			
			if (iData == null) {
				eventIntegrationContainer.setVisibility(View.GONE);
			}
			else {
				eventIntegrationContainer.setVisibility(View.VISIBLE);
				
				ListElementData params = createRowForIntegration(controller.getMainActivity(), eventAI, iData);
				ListElementViews.bindListElement(controller.getMainActivity(), eventIntegrationContainer, null, params);
			}
		}
		
		integrationTitleView.setVisibility(coursesIntegrationData == null && eventsIntegrationData == null ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * The description depends on whether an academic account exists: without one the row shows the
	 * connect action text, and with one it shows the connected status text, both formatted with
	 * the integration's short name.
	 */
	private static ListElementData createRowForIntegration(Activity _activity, @NonNull IntegrationManager academicAccountInfo, @NonNull IntegrationData _iData) {
		String longDescription = academicAccountInfo.getAcademicAccount() == null ?
				_activity.getString(R.string.integration_connect_action_text, _iData.integration_short_name) :
					_activity.getString(R.string.integration_connected_status_text, _iData.integration_short_name);
				
				ListElementData allElementParams = new ListElementData()
				.setElementSize(ListElementViews.ElementSize.SMALL_ROW)
				.setLongDescription(longDescription)
				.setImage(AppController.imageFor(_iData))
				.setImageCircular(false)
				.setImageSize(32);
				
				return allElementParams;
	}
	
}
