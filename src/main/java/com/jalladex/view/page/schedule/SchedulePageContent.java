/*
 * Builds the schedule screen and keeps its three views on one selected day: a collapsible strip of
 * weeks, a vertical list of days, and a horizontal week timetable. initComponents looks up the
 * views, installs adapters that read weeks, days and events live from the schedule manager, and
 * registers the scroll, click, schedule and model listeners. It must run before updateLayout,
 * selectDay, interceptBackButtonAction or any refresh, because those use the views it assigns.
 * selectDay is the hub: a view that scrolls to a day reports it, and selectDay moves the other
 * views, skipping the one named as the source. Schedule callbacks refresh all adapters, but only
 * after the sync that viewAdded arms is done.
 */
package com.jalladex.view.page.schedule;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import app.branding.BrandingStore;
import com.jalladex.androidutils.app.controller.analytics.tracking.EventTracker;
import com.jalladex.androidutils.view.drawables.RERFBGDrawable;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.BiDirectionScrollView;
import com.jalladex.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.jalladex.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewContainer;
import app.chat.AppController;
import com.jalladex.controller.service.integration.IntegrationManager;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.model.dates.SnapshotDate;
import com.jalladex.controller.service.schedule.Week;
import com.jalladex.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.jalladex.controller.service.schedule.courses.data.CourseUserEvent;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener2;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.integration.IntegrationConfigPage;
import com.jalladex.view.schedule.subpages.StorePage;
import com.jalladex.view.myevents.DueDatesPage;
import com.jalladex.view.uicomponents.timetable.TimetableResources;
import com.jalladex.view.uicomponents.timetable.weekview.WeekView;
import com.jalladex.view.uicomponents.timetable.weekview.WeekViewAdapter;
import com.jalladex.view.uicomponents.timetable.weekview.WeekViewListener;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public final class SchedulePageContent {
	
	/**
	 * Month strip states. Folded hides the month header and gives the weeks list zero height.
	 * Semi-expanded and fully expanded show the header and use the two dimension resources read in
	 * updateLayout.
	 */
	private static final int EXPAND_STATE_FOLDED = 0;
	private static final int EXPAND_STATE_SEMI_EXPANDED = 1;
	private static final int EXPAND_STATE_FULLY_EXPANDED = 2;
	
	private final AppController controller;
	private final MainViewController mainView;
	/**
	 * Host page; every view lookup, sub-page opening and listener registration goes through it.
	 */
	final BasePage parentPage;
	
	/**
	 * Decides whether the horizontal week view or the days list is shown, and gets the first
	 * chance at the back button.
	 */
	private SchedulePageDrawer schedulePageDrawer;
	private ViewWithFlatScaledBackground integrationBannerIcon;
	private TextView integrationBannerTitle;
	private View integrationBannerContainer;
	/**
	 * Add-event layer; the override in initComponents gives it the live selected day rather than a
	 * copy.
	 */
	private SchedulePageLayerAdd layerAdd;
	private TextView monthTextView;
	private View monthsHeaderView;
	private REAListView weeksListView;
	private ItemListAdapter<Week> weeksListAdapter;
	private SlidingTitleListViewContainer daysListViewContainer;
	private ItemListAdapter<SnapshotDate> daysListAdapter;
	private WeekView horizontalWeekView;
	
	/**
	 * Starts true, so no refresh runs before viewAdded decides whether a sync must finish first;
	 * refreshAllDataSet returns early while it is set.
	 */
	private boolean waitingForScheduleSyncEnd = true;
	/**
	 * Placeholder until initComponents posts the selection of today.
	 */
	private SnapshotDate currentlySelectedDay = new SnapshotDate(0, 0, 0);
	private int monthViewExpandState = EXPAND_STATE_FOLDED;
	/**
	 * View the user last touch-scrolled (weeks list, days list or week view). The onScroll
	 * handlers change the month strip only when the scroll comes from this view, so a scroll that
	 * selectDay makes in another list leaves the strip alone.
	 */
	private View lastScrollingListView = null;
	/**
	 * True while the weeks list is in any non-idle scroll state. Week.getView receives it on every
	 * bind, so each flip is followed by a weeks adapter refresh.
	 */
	private boolean weekListViewIsScrolling = false;
	
	/**
	 * Day and minute position of the week view at its last recorded rest. The idle handler reports
	 * the difference to analytics and then stores the new values; selectDay also resets them after
	 * its own jump, so that jump is not reported as a user scroll.
	 */
	private int currentDayIndex;
	private int currentMinuteIndex;
	
	/**
	 * The open add layer is checked first, so the add context wins even while the week view is
	 * displayed.
	 */
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		if (layerAdd.isOpen())
			return AnalyticsContext.ADD_USER_EVENT;
		
		if (schedulePageDrawer.isHorizontalDisplay())
			return AnalyticsContext.TIMETABLE_WEEK_VIEW;
		
		return AnalyticsContext.TIMETABLE_LIST_VIEW;
	}
	
	public SchedulePageContent(AppController controller, MainViewController mainView, BasePage parentPage) {
		this.controller = controller;
		this.mainView = mainView;
		this.parentPage = parentPage;
	}


	/**
	 * Once the first refresh after sync has run, sync status changes are ignored and only snapshot
	 * changes drive refreshes.
	 */
	private ScheduleListener2 createScheduleListener() {
		return new ScheduleListener() {
			@Override public void syncingStatusChanged() {
				if (!waitingForScheduleSyncEnd)
					return;
				
				if (isScheduleDoneSyncing()) // make sure to only start refresh once the sync is done
					controller.getScheduleManager().runAfterQueue(new Runnable() {
						@Override public void run() {
							waitingForScheduleSyncEnd = false;
							refreshAllDataSet();
						}
					});
			}
			
			@Override public void onSnapshotChanged() {
				refreshAllDataSet();
			}
		};
	}
	

	private boolean isScheduleDoneSyncing() {
		// syncing status 0 or 1 means the sync is finished
		return controller.getScheduleManager().getSyncingStatus() == 0 ||
			   controller.getScheduleManager().getSyncingStatus() == 1;
	}
	
	
	/**
	 * Adapters and views must be changed on the UI thread, hence runOnUiThread; Activity runs the
	 * runnable at once when already on that thread.
	 */
	private void refreshAllDataSet() {

		if (waitingForScheduleSyncEnd) return;
		
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			
				final ListView daysListView = daysListViewContainer.getListView();
				// The top day is read before the adapters are notified, because the data change
				// can shift the list; the posted runnable puts it back after the list has laid out
				// the new data.
				final int selectedItemPosition = daysListView.getFirstVisiblePosition();
				// Cleared so the week view rebuilds its drawn days from the adapter instead of
				// keeping old events.
				horizontalWeekView.clearCache();
				daysListAdapter.notifyDataSetChanged();
				weeksListAdapter.notifyDataSetChanged();
				
				daysListView.post(new Runnable() {
					@Override
					public void run() {
						daysListView.setSelection(selectedItemPosition);
						daysListView.smoothScrollToPosition(selectedItemPosition);

					}
				});
			}
		});
	}

	
	
	/**
	 * scrollViewSourceObject names the view the selection came from, the days container or the
	 * week view, so that view is not scrolled against the user's own gesture; null moves every
	 * view.
	 */
	private void selectDay(SnapshotDate day, Object scrollViewSourceObject) {
		
		currentlySelectedDay = day;
		updateMonthTextView();
		
		weeksListAdapter.notifyDataSetChanged(); // required to refresh selection rounded background
		int newSelectedWeekIndex = controller.getScheduleManager().getWeekIndex(day);
		int firstVisibleItem = weeksListView.getFirstVisiblePosition();
		int lastVisibleItem  = weeksListView.getLastVisiblePosition();
		// Example with weeks 10 to 15 visible: selecting week 8 gives 10 >= 8, so week 8 goes to
		// the top. Selecting week 18 gives 15 < 18, so the top becomes 18 - max(15 - 10 - 1, 1) =
		// 14 and week 18 lands near the bottom. A week strictly inside the range causes no scroll.
		if (firstVisibleItem >= newSelectedWeekIndex)
			weeksListView.setSelection(newSelectedWeekIndex);
		else if (lastVisibleItem < newSelectedWeekIndex)
			weeksListView.setSelection(newSelectedWeekIndex - Math.max(lastVisibleItem - firstVisibleItem - 1, 1));
		else if (lastVisibleItem == newSelectedWeekIndex) {
			// Position difference, one less than the visible row count. With rows 10 to 16 visible
			// and week 16 selected, this is 6, which is even, so the top becomes 16 + 1 - 6 = 11
			// and the list moves down by one row.
			int nbRowsDisplayed = lastVisibleItem - firstVisibleItem;
			if (nbRowsDisplayed % 2 == 0) // if even number of weeks, the top one and bottom one might have a month shown, so to force if we should scroll, we scroll one week past and then 
				weeksListView.setSelection(newSelectedWeekIndex + 1 - nbRowsDisplayed); // finish by displaying the exact one needed
		}
		
		int newSelectedDayIndex = controller.getScheduleManager().getDayIndex(day);
		
		// When the week view is the source it already shows this day, so it is not moved and the
		// stored indexes stay for its idle handler to compare against.
		if (scrollViewSourceObject != horizontalWeekView) {
			horizontalWeekView.scrollToDayIndex(newSelectedDayIndex);
			currentDayIndex = horizontalWeekView.getCurrentDayIndex();
			currentMinuteIndex = horizontalWeekView.getCurrentMinuteIndex();
		}
			
		// setSelection puts the day at the top, matching the days list onScroll, which treats the
		// first visible row as the selected day. Nothing happens when that day is already on top.
		if (scrollViewSourceObject != daysListViewContainer &&
			daysListViewContainer.getListView().getFirstVisiblePosition() != newSelectedDayIndex) {
			ViewUtils.cancelTouch(daysListViewContainer.getListView());
			daysListViewContainer.getListView().setSelection(newSelectedDayIndex);
		}
	}
	

	/**
	 * The scroll handlers call this on every onScroll, so the equality guard keeps updateLayout
	 * from running on each frame.
	 */
	private void setMonthViewExpandState(int state) {
		if (monthViewExpandState == state) return;
		
		monthViewExpandState = state;
		updateLayout();
	}
	
	
	/**
	 * Shows exactly one of the two day views and sizes the weeks list from the expand state.
	 */
	public void updateLayout() {
		
		if (schedulePageDrawer.isHorizontalDisplay()) {
			daysListViewContainer.setVisibility(View.GONE);
			horizontalWeekView.setVisibility(View.VISIBLE);
			// postInvalidate requests a redraw of the week view that has just been made visible.
			horizontalWeekView.postInvalidate();
		}
		else {
			horizontalWeekView.setVisibility(View.GONE);
			daysListViewContainer.setVisibility(View.VISIBLE);
		}
		
		float weekHeight;
		if (monthViewExpandState == EXPAND_STATE_FOLDED) {
			monthsHeaderView.setVisibility(View.GONE);
			weekHeight = 0;
		}
		else if (monthViewExpandState == EXPAND_STATE_FULLY_EXPANDED) {
			monthsHeaderView.setVisibility(View.VISIBLE);
			weekHeight = controller.getMainActivity().getResources().getDimension(R.dimen.schedule_weeks_list_expanded_size);
		}
		else { // monthViewExpandState == EXPAND_STATE_SEMI_EXPANDED
			monthsHeaderView.setVisibility(View.VISIBLE);
			weekHeight = controller.getMainActivity().getResources().getDimension(R.dimen.schedule_weeks_list_not_expanded_size);
		}
		
		// In the folded state the weeks list keeps its visibility but gets zero height. The float
		// dimension is cast down to whole pixels.
		weeksListView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) weekHeight));
	}
	
	
	/**
	 * The drawer goes first; the add layer sees the back press only if the drawer did not consume
	 * it, and is skipped while it does not exist yet.
	 */
	public boolean interceptBackButtonAction() {
		
		return schedulePageDrawer.interceptBackButtonAction() ||
				(layerAdd != null && layerAdd.interceptBackButtonAction());
	}
	
	
	private void updateIntegrationBanner() {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override public void run() {
				updateIntegrationBannerRun();
			}
		});
	}
	
	/**
	 * The banner is hidden when there is no integration data, or when the account status is 4 and
	 * there is either no account or a positive auto_auth_status. Otherwise it is shown with the
	 * branding color and the integration short name.
	 */
	private void updateIntegrationBannerRun() {
		final IntegrationManager eventsAcademicAccountInfo = controller.getAcademicAccountManager().getEventsAcademicAccountInfo();
		final IntegrationData eventsIntegrationData          = eventsAcademicAccountInfo == null ? null : eventsAcademicAccountInfo.getIntegrationData();
		final AcademicAccount eventsAcademicAccount          = eventsAcademicAccountInfo == null ? null : eventsAcademicAccountInfo.getAcademicAccount();
		
		// eventsIntegrationData is null whenever the info object is null, so the short-circuit on
		// the left keeps getAccountStatus from being called on null.
		if (eventsIntegrationData == null || (eventsAcademicAccountInfo.getAccountStatus() == 4 && (eventsAcademicAccount == null || eventsAcademicAccount.auto_auth_status > 0))) {
			integrationBannerContainer.setVisibility(View.GONE);
			return;
		}
		
		integrationBannerContainer.setVisibility(View.VISIBLE);
		// Normal and pressed colors are the same branding color, so a press does not change the
		// icon color.
		integrationBannerIcon.setPaintColor(BrandingStore.getBrandingColor(controller.getMainActivity()));
		integrationBannerIcon.setPaintPressedColor(BrandingStore.getBrandingColor(controller.getMainActivity()));
		integrationBannerTitle.setText(controller.getMainActivity().getString(R.string.connect_x, eventsIntegrationData.integration_short_name));
		// Background and click listener are rebuilt on each update. The listener captures the
		// values read in this call, so a click opens the config page for those values until the
		// next update replaces it.
		RERFBGDrawable.createSquareLightBgBorder(integrationBannerContainer);
		integrationBannerContainer.setOnClickListener(new ClickListener(AnalyticsEvent2.TIMETABLE_INTEGRATION_BANNER) {
			@Override public void onClickImpl(View v, ClickCallback callback) {
				mainView.showPage(new IntegrationConfigPage(mainView, eventsAcademicAccountInfo, eventsIntegrationData));
				callback.complete();
			}
		});
	}
	
	
	private void updateMonthTextView() {
		final String monthAndYearString = GeneralUtils.formatMonthYear(currentlySelectedDay.getGregorianCalendar());
		monthTextView.setText(monthAndYearString);
	}
	
	/**
	 * The listeners assigned here only dereference views when they fire, so a listener can refer
	 * to a view that is looked up later in this method.
	 */
	public void initComponents() {

		schedulePageDrawer = new SchedulePageDrawer(mainView, this);
		
		integrationBannerContainer = parentPage.findViewById(R.id.schedule_page_integration_banner);
		integrationBannerIcon      = (ViewWithFlatScaledBackground) parentPage.findViewById(R.id.schedule_page_integration_banner_icon);
		integrationBannerTitle     = (TextView) parentPage.findViewById(R.id.schedule_page_integration_banner_title);
		
		// Anonymous subclass so the layer reads the field each time and always gets the latest
		// selected day.
		layerAdd = new SchedulePageLayerAdd(controller, mainView, parentPage) {
			@Override
			protected SnapshotDate getCurrentlySelectedDay() {
				return currentlySelectedDay;
			}
		};
		
		 // this container is used for extended click zone
		((View)parentPage.findViewById(R.id.schedule_page_month_textview_container)).setOnClickListener(new ClickListener(AnalyticsEvent2.SHOW_HIDE_MONTH_BUTTON) {
			@Override public void onClickImpl(View v, ClickCallback callback) {
				ViewUtils.cancelTouch(weeksListView);
				weekListViewIsScrolling  = false;
				lastScrollingListView    = null;
				
				// Toggles only between folded and fully expanded; the semi-expanded state is
				// reached only through scrolling.
				setMonthViewExpandState(monthViewExpandState == EXPAND_STATE_FOLDED ? EXPAND_STATE_FULLY_EXPANDED : EXPAND_STATE_FOLDED);
				callback.complete();
			}
		});

		monthTextView = (TextView) parentPage.findViewById(R.id.schedule_page_month_textview);
		monthsHeaderView = parentPage.findViewById(R.id.schedule_page_months_header);

		parentPage.findViewById(R.id.schedule_page_today_button).setOnClickListener(new ClickListener(AnalyticsEvent2.JUMP_TO_TODAY_BUTTON) {
			@Override
			public void onClickImpl(View v, final ClickCallback _callback) {
				ViewUtils.cancelTouch(weeksListView);
				weekListViewIsScrolling  = false;
				
				// The selection runs in a later message, after the current touch handling, and the
				// click callback completes only after selectDay has run.
				parentPage.getView().post(new Runnable() {
					@Override public void run() {
						selectDay(controller.getScheduleManager().getTodaysDay(), null);
						_callback.complete();
					}
				});
			}
		});
		((TextView)parentPage.findViewById(R.id.schedule_page_today_button_text)).setText(Integer.toString(controller.getScheduleManager().getTodaysDay().day));
		
		parentPage.findViewById(R.id.schedule_page_todos_button).setOnClickListener(new ClickListener(AnalyticsEvent2.TODOS_HEADER_BUTTON) {
			@Override
			public void onClickImpl(View v, ClickCallback callback) {
				parentPage.openPage(new DueDatesPage(mainView));
				callback.complete();
			}
		});

		weeksListView = (REAListView) parentPage.findViewById(R.id.schedule_page_weeks_listview);
		
		// Header container drawn above the lists so their rows do not cover it.
		parentPage.findViewById(R.id.schedule_page_top_container).bringToFront();
		parentPage.findViewById(R.id.schedule_page_lists_separator).bringToFront(); // shadow child need to be ahead of other ListView elements

		// Count and items are read from the schedule manager on each call, with no copy held here,
		// so notifyDataSetChanged is enough to show new data. A day clicked inside a week row
		// calls selectDay with a null source, so every view moves to it.
		weeksListAdapter = new ItemListAdapter<Week>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			@Override public int getCount() {
				return controller.getScheduleManager().getWeekCount();
			}
			
			@Override
			public Week getItem(int position) {
				return controller.getScheduleManager().getWeek(position);
			}
			
			@Override public @NonNull View getItemView(int position, View convertView, ViewGroup parent) {
				return Week.getView(controller, getItem(position), convertView, parent, currentlySelectedDay, weekListViewIsScrolling,
						new Week.OnDayClickListener() {
					@Override public void dayClicked(GregorianCalendar gc) {
						selectDay(new SnapshotDate(gc), null);
					}
				});
			}
		};
		
		weeksListView.setAdapter(weeksListAdapter);

		daysListViewContainer = (SlidingTitleListViewContainer) parentPage.findViewById(R.id.schedule_page_days_listview_container);
		daysListViewContainer.getListView().setVerticalScrollBarEnabled(false);

		// Every row gets a title header. ollIsEnabled returns true for all positions, and the
		// title view gets a no-op click from ViewUtils.
		daysListAdapter = new SlidingTitleListViewAdapter<SnapshotDate>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			@Override public boolean ollIsEnabled(int position) {
				return true;
			}
			
			@Override public int getCount() {
				return controller.getScheduleManager().getDayCount();
			}
			
			@Override
			public SnapshotDate getItem(int position) {
				return controller.getScheduleManager().getDay(position);
			}
			
			@Override protected boolean hasTitleView(int position) {
				return true;
			}
			
			@Override protected View getTitleView(int position, View convertView, ViewGroup parent) {
				SnapshotDate day = getItem(position);
				String title = SnapshotDate.getDayTitle(controller.getMainActivity(), day);
				DefaultTitleViewHolder holder = getDefaultTitleViewHolder(controller.getMainActivity(), convertView, parent, title);
				ViewUtils.setNoOpClick(holder.rootView);
				return holder.rootView;
			}
			
			@Override protected View getViewWithoutTitle(int position, View convertView, ViewGroup parent) {
				SnapshotDate day = getItem(position);
				return SnapshotDate.getView(controller, mainView, daysListViewContainer.getListView(), day, convertView, parent);
			}
		};

		daysListViewContainer.getListView().setAdapter(daysListAdapter);

		parentPage.addScheduleListener(createScheduleListener());

		weeksListView.addOnScrollListener(new AbsListView.OnScrollListener() {
			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// A user scroll of the weeks list fully expands a semi-expanded strip; a folded
				// strip stays folded.
				if (lastScrollingListView == weeksListView)
					// then the scroll is user generated and coming from this listview, so we auto expand or compact the month view
					if (monthViewExpandState != EXPAND_STATE_FOLDED)
						setMonthViewExpandState(EXPAND_STATE_FULLY_EXPANDED);
			}

			@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The flag changes only on transitions into or out of idle, so a switch from touch
				// scroll to fling does not refresh the adapter again.
				if (weekListViewIsScrolling && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					weekListViewIsScrolling  = false;
					weeksListAdapter.notifyDataSetChanged(); // refresh the weeks list once we are done scrolling
				}
				else if (!weekListViewIsScrolling && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					weekListViewIsScrolling = true;
					weeksListAdapter.notifyDataSetChanged(); // refresh the weeks list hide its arrows
				}

				// A touch drag on the weeks list makes it the only driver: the days list touch and
				// the week view gesture are stopped.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					ViewUtils.cancelTouch(daysListViewContainer.getListView());
					horizontalWeekView.breakCurrentScrollGestureUntilNextPress();
					lastScrollingListView = weeksListView;
				}
			}
		});

		daysListViewContainer.getListView().addOnScrollListener(new AbsListView.OnScrollListener() {
			// Starts at -1 so the first onScroll always selects a day.
			private int lastFirstVisibleItem = -1;
			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Opposite of the weeks list: user scrolling of the days shrinks a fully expanded
				// strip to semi-expanded.
				if (lastScrollingListView == daysListViewContainer.getListView())
					// then the scroll is user generated and coming from this listview, so we auto expand or compact the month view
					if (monthViewExpandState == EXPAND_STATE_FULLY_EXPANDED)
						setMonthViewExpandState(EXPAND_STATE_SEMI_EXPANDED);
				
				// Only a new top row selects a day; further onScroll calls within the same row do
				// nothing. Passing the container as source keeps selectDay from scrolling this
				// list back.
				if (lastFirstVisibleItem != firstVisibleItem) {
					lastFirstVisibleItem = firstVisibleItem;

					SnapshotDate day = controller.getScheduleManager().getDay(firstVisibleItem);
					selectDay(day, daysListViewContainer);
				}
			}

			@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					ViewUtils.cancelTouch(weeksListView);
					weekListViewIsScrolling  = false;
					lastScrollingListView    = daysListViewContainer.getListView();
				}
			}
		});
		
		horizontalWeekView = (WeekView) parentPage.findViewById(R.id.schedule_page_horizontal_weekview);
		horizontalWeekView.setAdapter(new WeekViewAdapter() {
			
			// Events are added to the returned list only when the callback runs on the main
			// thread. A result delivered on another thread is not added; the adapter is notified
			// instead so the week view redraws.
			private List<ScheduledEventInfo> getEventsForDay(SnapshotDate day) {
				final List<ScheduledEventInfo> result = new ArrayList<ScheduledEventInfo>();
				controller.getScheduleManager().getUserEvents(day, horizontalWeekView, new ResultCallback2<List<ScheduledEventInfo>>() {
					@Override public void result(@NonNull List<ScheduledEventInfo> eventsFromDB) {
						if (ViewUtils.isMainThread())
							result.addAll(eventsFromDB);
						else
							notifyDataSetChanged();
					}
				});
				return result;
			}
			
			// Returns false for null. An event counts as all-day when it is flagged so, or when it
			// is of type 1 and covers the whole range. For a day from midnight to the next
			// midnight, a type 1 event from 22:00 the day before to 01:00 the day after counts,
			// and one ending at 23:00 does not.
			private boolean isAllDayEvent(long startTimeMillis, long endTimeMillis, ScheduledEventInfo event) {
				if (event == null)
					return false;
				
				if (event.isAllDay)
					return true;
				
				// event info type 1 spanning the whole day counts as all-day
				if (event.eventInfoType == 1 && event.eventStartTimeMillis <= startTimeMillis && event.eventEndTimeMillis >= endTimeMillis)
					return true;
				
				return false;
			}
			
			private boolean isAllDayEvent(SnapshotDate day, ScheduledEventInfo event) {
				long startTime = day.getGregorianCalendar().getTimeInMillis();
				long endTime   = new SnapshotDate(day.year, day.month, day.day + 1).getGregorianCalendar().getTimeInMillis();
				return isAllDayEvent(startTime, endTime, event);
			}
			
			@Override
			public List<TimeSlot> getSpecialHeaderTimeSlotsForDay(int dayIndex) {
				final List<TimeSlot> slots = new ArrayList<TimeSlot>();
				final SnapshotDate currentDay = getDay(dayIndex);
				final List<ScheduledEventInfo> events = getEventsForDay(currentDay);
				for (ScheduledEventInfo event : events) {
					if (isAllDayEvent(currentDay, event))
						slots.add(new TimeSlot(0, 0, event.eventName, event.color, event));
				}
				
				final List<CourseUserEvent> dueEvents = new ArrayList<CourseUserEvent>();
				controller.getScheduleManager().getTodos(currentDay, new ResultCallback2<List<CourseUserEvent>>() {
					@Override public void result(@NonNull List<CourseUserEvent> e) {
						if (ViewUtils.isMainThread())
							dueEvents.addAll(e);
						else
							notifyDataSetChanged();
					}
				});
				for (CourseUserEvent todo : dueEvents) {
					slots.add(new TimeSlot(0, 0, todo.getTodoTitle(), BrandingStore.getBrandingColor(controller.getMainActivity()), todo));
				}
				
				return slots;
			}
			
			@Override
			public boolean isToday(int dayIndex) {
				// Compares with today's index on each call.
				if (dayIndex == controller.getScheduleManager().getDayIndex(controller.getScheduleManager().getTodaysDay()))
					return true;
				
				return false;
			}
			
			@Override
			public List<TimeSlot> getTimeSlotsForDay(int dayIndex) {
				SnapshotDate day = getDay(dayIndex);
				List<ScheduledEventInfo> events = getEventsForDay(day);
				
				List<TimeSlot> slots = new ArrayList<TimeSlot>();
				
				// The day runs from this midnight up to, but not including, the next one. Building
				// the end from day + 1 relies on GregorianCalendar rolling the month or
				// year over, so the 31st becomes the 1st of the next month.
				long startTime = day.getGregorianCalendar().getTimeInMillis();
				long endTime   = new SnapshotDate(day.year, day.month, day.day + 1).getGregorianCalendar().getTimeInMillis();
				for (ScheduledEventInfo info : events) {
					if (!isAllDayEvent(startTime, endTime, info))
						if (!info.isTodo()) {
							// The checks are strict for the start and inclusive for the end: an
							// event that starts exactly at midnight uses its computed hour, and
							// one that ends exactly at the next midnight gets 25.
							double startHour =   info.eventStartTimeMillis < startTime ? -1 : TimetableResources.epochTimeMillisToHourOfDay(info.eventStartTimeMillis);
							double endHour   =   info.eventEndTimeMillis >= endTime ? 25 : TimetableResources.epochTimeMillisToHourOfDay(info.eventEndTimeMillis);
							
							slots.add(new TimeSlot(startHour, endHour, info.eventName, info.color, info));
					}
				}
				
				return slots;
			}
			
			@Override
			public int getDayCount() {
				return controller.getScheduleManager().getDayCount();
			}
			
			@Override
			public double getCurrentHourOfDay() {
				return controller.getScheduleManager().getCurrentHourOfDay();
			}
			
			@Override
			public SnapshotDate getDay(int dayIndex) {
				return controller.getScheduleManager().getDay(dayIndex);
			}

			@Override
			public void timeslotClicked(TimeSlot slot) {
				if (slot == null || slot.associatedObject == null) return;
				
				if (slot.associatedObject instanceof CourseUserEvent) {
					CourseUserEvent todoEventInfo = (CourseUserEvent)slot.associatedObject;
					mainView.getPagesContainer().openPage(new StorePage(mainView, todoEventInfo.getEventId(), 13));
				}
				else if (slot.associatedObject instanceof ScheduledEventInfo) {
					ScheduledEventInfo eventInfo = (ScheduledEventInfo)slot.associatedObject;
					Runnable clickAction = SnapshotDate.createScheduledEventInfoClickListener(mainView, eventInfo);
					
					if (clickAction != null) {
						// The context is read before the click action runs, so the event is
						// reported with the context the view had when it was clicked.
						AnalyticsContext context = controller.analyticsContextFor(horizontalWeekView);
						clickAction.run();
						EventTracker.reportViewWithSource(horizontalWeekView, context, AnalyticsEvent2.WEEKVIEW_ELEMENT_CLICK);
					}
				}
			}
		});
		horizontalWeekView.setOnScrollListener(new BiDirectionScrollView.OnScrollListener() {
			// In the touch-scroll state the weeks list touch is stopped; a fully expanded strip
			// also shrinks to semi-expanded, with the week view marked as the last scroller.
			@Override public void onScrollStateChanged(int newState) {
				// 1: touch scroll, 0: idle
				if (newState == 1) {
					ViewUtils.cancelTouch(weeksListView);
					weekListViewIsScrolling  = false;
				}
				
				if (newState == 1 && monthViewExpandState == EXPAND_STATE_FULLY_EXPANDED) {
					lastScrollingListView    = horizontalWeekView;
					setMonthViewExpandState(EXPAND_STATE_SEMI_EXPANDED);
				}
				else if (newState == 0) {
					int newDayIndex = horizontalWeekView.getCurrentDayIndex();
					int newMinuteIndex = horizontalWeekView.getCurrentMinuteIndex();
					
					// The differences are signed: resting on day 40 after day 37 reports +3, and
					// going back reports a negative value.
					if (newDayIndex != currentDayIndex) {
						int dayIndexDiff = newDayIndex - currentDayIndex;
						currentDayIndex = newDayIndex;

						EventTracker.reportViewWithCode(horizontalWeekView, AnalyticsEvent2.HORIZONTAL_SCROLL, dayIndexDiff);
					}
					if (newMinuteIndex != currentMinuteIndex) {
						int minuteIndexDiff = newMinuteIndex - currentMinuteIndex;
						currentMinuteIndex = newMinuteIndex;
						
						EventTracker.reportViewWithCode(horizontalWeekView, AnalyticsEvent2.VERTICAL_SCROLL, minuteIndexDiff);
					}
				}
			}
		});
		// The week view reports day changes itself, so it is passed as the source and selectDay
		// does not scroll it again.
		horizontalWeekView.setWeekViewListener(new WeekViewListener() {
			@Override public void currentDayIndexChanged(int newDayIndex) {
				SnapshotDate newDay = controller.getScheduleManager().getDay(newDayIndex);
				selectDay(newDay, horizontalWeekView);
			}
		});
		
		// The banner is evaluated again on each model change.
		parentPage.addModelListener(new ModelListener() {
			@Override public void onModelChanged() {
				updateIntegrationBanner();
			}
		});
		
		updateLayout();
		updateIntegrationBanner();

		// Posted so it runs after the weeks list has been laid out; selectDay relies on its first
		// and last visible positions.
		weeksListView.post(new Runnable() {
			@Override public void run() {
				selectDay(controller.getScheduleManager().getTodaysDay(), null);
			}
		});
	}
	
	/**
	 * Opens the onboarding sub-page only when a prompt is wanted and integration data exists, then
	 * decides whether refreshes must wait for a sync.
	 */
	public void viewAdded() {
		if (controller.getAcademicAccountManager().shouldPromptForEventIntegration()) {
			IntegrationManager eventsAcademicAccountInfo = controller.getAcademicAccountManager().getEventsAcademicAccountInfo();
			IntegrationData eventsIntegrationData = eventsAcademicAccountInfo == null ? null : eventsAcademicAccountInfo.getIntegrationData();
			
			// This return also skips the sync handling below, leaving waitingForScheduleSyncEnd as
			// it was.
			if (eventsIntegrationData == null) return;
	
			parentPage.openPage(new SISOnboardingSubPage(mainView, eventsAcademicAccountInfo, eventsIntegrationData));
		}
		
		// With a schedule integration, refreshes always wait for the full sync started here;
		// without one, they wait only if a sync is running at this moment.
		if (controller.getAcademicAccountManager().hasScheduleIntegration()) {
			waitingForScheduleSyncEnd = true;
			controller.getScheduleManager().startFullSync();
		}
		else
			waitingForScheduleSyncEnd = !isScheduleDoneSyncing();
	}
}
