package com.jalladex.view.pages.home;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.jalladex.R;
import app.ui.LayoutUtils;
import app.imaging.ViewUtils;
import app.branding.BrandingStore;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.model.dates.SnapshotDate;
import com.jalladex.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.controller.service.schedule.courses.data.CourseUserEvent;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.UserFavorite;
import com.jalladex.studentlifemobileapi.resource.UserNotification;
import com.jalladex.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.TabPage;
import com.jalladex.view.pages.activities.QrScannerPage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.page.campusguide.SearchResultsPage;
import com.jalladex.view.page.home.UserFavoriteRemovedMessageSubPage;
import com.jalladex.view.page.home.favorites.UserFavoritesEditSubPage;
import com.jalladex.view.pages.notifications.NotificationsPage;
import com.jalladex.view.uicomponents.legacyvh.CalendarEventViewHolder;
import com.jalladex.view.pages.academics.TimetablePage;
import com.jalladex.view.schedule.subpages.StorePage;
import com.jalladex.view.schedule.subpages.UserEventEditPage;
import com.jalladex.view.page.schedule.subpage.courses.browse.CoursesListingDisplay;
import com.jalladex.view.schoolcourse.search.CoursesPage;
import com.jalladex.view.schoolcourse.examtimes.CourseMaterialDetailPage;
import com.jalladex.view.myevents.DueDatesPage;
import com.jalladex.view.uicomponents.UIBlocksAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSearchField;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyListPlaceHolder;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItem;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItems;
import com.jalladex.view.uicomponents.uiblock.UIBHomeCourseItem;
import com.jalladex.view.uicomponents.uiblock.UIBHomeItem;
import com.jalladex.view.uicomponents.uiblock.UIBHorizontalSeparator3dp;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBSearchHeaderHome;
import com.jalladex.view.uicomponents.uiblock.UIBUserFavorites;
import com.jalladex.view.uicomponents.uiblock.UIBWaitIndicator;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class HomePage extends TabPage {
	private static final int MAX_ITEMS_COUNT_PER_SUBLIST = 3;
	
	private UIBlocksAdapter mainListAdapter;
	private REAListView mainListView;	
	
	private HomePageHeaderViewHolder headerViewHolder;
	
	private @Nullable List<CourseUserEvent> todoEventInfoList = null;
	private @Nullable List<ScheduledEventInfo> scheduledEventInfoList = null;
	private @Nullable List<CourseCalendarEntry> schoolCourseInfoList = null;
	
	private boolean isSearchOpen = false;
	
	private int currentFavsPageIndex = 0;
	
	public HomePage(@NonNull MainViewController mainView) {
		super(mainView);
	}

	@Override
	protected boolean isSystemBarColorLight() { return false; }
	@Override
	protected int getSystemBarColor() { return ViewUtils.withAlpha(BrandingStore.getBrandingColor(controller.getMainActivity()), 1); }
	@Override
	@NonNull public AnalyticsContext getAnalyticsCurrentContext() { return AnalyticsContext.HOME_PAGE; }
	
	@Override
	protected int getLayoutID() { return R.layout.page_home; }
	
	@Override
	protected int getSoftInputMode () {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	protected void initComponents(View thisView) {
		mainListView = (REAListView) thisView.findViewById(R.id.page_home_main_listview);
		mainListView.setDivider(null);											//remove default android item divider
		mainListView.setDividerHeight(0);
		
		LayoutInflater inflater = ViewUtils.getLayoutInflater(controller.getMainActivity());
		View headerView = inflater.inflate(R.layout.component_home_page_dummy_header, null);
		headerViewHolder = new HomePageHeaderViewHolder(controller, thisView, headerView);
		mainListView.addHeaderView(headerView);
		
		mainListAdapter = new UIBlocksAdapter(controller.getMainActivity(), UIBEmptyListPlaceHolder.Params.class, UIBFeaturedItem.Params.class,
				UIBFeaturedItems.Params.class, UIBHomeItem.Params.class, UIBListSectionTitle.Params.class, UIBSearchHeaderHome.Params.class, 
				UIBUserFavorites.Params.class, UIBWaitIndicator.Params.class, UIBHorizontalSeparator3dp.Params.class);
		mainListView.setAdapter(mainListAdapter);
		
		addScheduleListener(new ScheduleListener() {
			@Override
			public void onSnapshotChanged() {
				startDataRefresh();
			}
		});
		
		addModelListener(new ModelListener() {
			@Override
			public void onModelChanged() {
				// Model listeners may be called off the UI thread, and refreshUIRun is @UiThread,
				// so the refresh is posted to the main thread.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun();
					}
				});
			}
			
			@Override
			public void onBadgesChanged() {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun();
					}
				});
			}

			@Override
			public void onSchoolInfoChanged() {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateScanAndSecurityButtonStates();
						refreshUIRun();
					}
				});
			}
		});
		
		updateScanAndSecurityButtonStates();
		
		mainListView.addOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			    // The header follows the list only while the first row, the header view, is
			    // visible. Its top is 0 or negative, so the value is negated to give a positive
			    // scroll distance. Passing null tells the header it has scrolled out of view.
			    if (firstVisibleItem == 0) {
			        View v = view.getChildAt(0);
			        // getChildAt can return null before the list has laid out any children.
			        if (v == null) return;
			        int scrollFromTop = v.getTop();
			        headerViewHolder.setScrollFromTop(-scrollFromTop);
			    } else {
			    	headerViewHolder.setScrollFromTop(null);
			    }
			}
		});
	}
	
	@Override
	protected void actionQRButton(ClickCallback actionListener) {
		openPage(new QrScannerPage(mainView));
		actionListener.complete();
	}
	
	@Override
	protected void actionSecurityButton(ClickCallback actionListener) {
		controller.showCurrentPage();
		actionListener.complete();
	}

	/**
	 * Rebuilds every list row from scratch each time. Sections appear in this order: featured
	 * tiles, favorites, today's schedule, due dates, courses, then unread notifications. Each
	 * section ends with a 3dp separator.
	 */
	@Override
	@UiThread
	protected void refreshUIRun() {
		UserFavoriteRemovedMessageSubPage.displayIfNeeded(mainView);
		
		mainListAdapter.clear();
		
		School school = controller.getModel().getSchoolInfo().getSchool();
		AppConfiguration appConfiguration = controller.getModel().getSchoolInfo().getAppConfiguration();
		SchoolPersona selectedSchoolPersona = controller.getSettingsManager().getSelectedSchoolPersona();
		
		// The short name is shown only when both school and configuration are loaded. Otherwise an
		// empty name is shown.
		String schoolShortName = school == null || appConfiguration == null ? "" : school.short_name;
		
		int activeColor = BrandingStore.getBrandingColor(controller.getMainActivity());
		
		HomePageHeaderViewHolder.HomePageHeaderState state = new HomePageHeaderViewHolder.HomePageHeaderState(schoolShortName,
				appConfiguration == null ? null : appConfiguration.school_name_logo_url,
				activeColor, onSearchBoxClickListener, isSearchOpen);
		headerViewHolder.setState(state);
		
		// Favorites and featured tiles need appConfiguration, for the tile list and
		// max_num_user_favorites, so both are left out until it is loaded.
		if (appConfiguration != null) {
			List<CampusGuideTile> tileList = appConfiguration.getFeaturedTiles();
			if (!tileList.isEmpty()) {
				List<UIBFeaturedItem.Params> featuredItemsList = new ArrayList<>();
				for (final CampusGuideTile cgt : tileList) {
					featuredItemsList.add(new UIBFeaturedItem.Params(controller.getMainActivity())
							.setImageURL(controller.getCachedTileImagesSubController().getCachedImageUrl(cgt.img_url))
							.setUseBrandingColor(true)
							.setTitleText(cgt.name)
							.setOnClickListener(new ClickListener(AnalyticsEvent2.HOME_FEATURED_TILE_CLICK) {
								@Override
								public void onClickImpl(View view, ClickCallback actionListener) {
									CampusGuidePage.onTileClickAction(mainView, cgt, actionListener);
								}
							}));
				}
				
				mainListAdapter.add(new UIBFeaturedItems.Params(controller.getMainActivity())
						.setFeaturedItems(featuredItemsList));
				mainListAdapter.add(new UIBHorizontalSeparator3dp.Params(controller.getMainActivity()));
			}
			
			mainListAdapter.add(new UIBListSectionTitle.Params(controller.getMainActivity())
					.setTitleTextResId(R.string.favorites)
					.setActionButtonText(R.string.edit)
					.setActionButtonContentDescriptionTextResId(R.string.edit)
					.setActionButtonAction(new ClickListener(AnalyticsEvent2.OPEN_EDIT_FAVORITES_PAGE) {
						@Override
						public void onClickImpl(View view, ClickCallback actionListener) {
							openPage(new UserFavoritesEditSubPage(mainView));
							actionListener.complete();
						}
					}));
			
			List<UserFavorite> userFavorites = controller.getModel().getUserContent().getFavorites();
			mainListAdapter.add(new UIBUserFavorites.Params(controller.getMainActivity())
					.setUserFavorites(userFavorites)
					.setMaxFavoritesCount(appConfiguration.max_num_user_favorites)
					.setPageIndex(currentFavsPageIndex)
					.setPageIndexChangedCallback(new ResultCallback2<Integer>() {
						@Override
						public void result(@NonNull Integer result) {
							currentFavsPageIndex = result;
						}
					}));
	
			mainListAdapter.add(new UIBHorizontalSeparator3dp.Params(controller.getMainActivity()));
		}
		
		// A null persona hides the schedule, due-date and course sections.
		if (selectedSchoolPersona != null && selectedSchoolPersona.home_todays_schedule_enabled) {
			addTodaysScheduleToListAdapter();
		}
		if (selectedSchoolPersona != null && selectedSchoolPersona.home_due_dates_enabled) {
			addDueDatesToListAdapter();
		}
		if (selectedSchoolPersona != null && selectedSchoolPersona.home_my_courses_enabled) {
			addSchoolCoursesToListAdapter();
		}
		
		List<UserNotification> unreadNotificationList = controller.getNotificationCenterManager().getUnreadNotificationList();
		if (!unreadNotificationList.isEmpty()) {
			mainListAdapter.add(new UIBListSectionTitle.Params(controller.getMainActivity())
					.setTitleTextResId(R.string.unread_notifications)
					.setActionButtonText(R.string.view_all)
					.setActionButtonAction(new ClickListener(AnalyticsEvent2.VIEW_ALL_NOTIFICATIONS) {
						@Override
						public void onClickImpl(View view, ClickCallback actionListener) {
							openPage(new NotificationsPage(mainView));
							actionListener.complete();
						}
					}));
			
			// At most MAX_ITEMS_COUNT_PER_SUBLIST unread notifications are shown. "View all" opens
			// the full notification center.
			for(int i = 0; i < unreadNotificationList.size() && i < MAX_ITEMS_COUNT_PER_SUBLIST; i ++) {
				final UserNotification notification = unreadNotificationList.get(i);
				
				boolean isEvent = notification.notification_type == 301 
						|| notification.notification_type == 302;
				
				int circleColor = ViewUtils.getColor(controller.getMainActivity(), 
						isEvent ?  R.color.red /*UserEvent*/:
						/* normal */R.color.orange);
				
				String titleText = NotificationsPage.getUserNotificationTitleText(controller.getMainActivity(), notification);
				String descriptionText = NotificationsPage.getUserNotificationText(controller.getMainActivity(), notification).toString();
				String hintText = RETimeFormatter.pastMessageTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromUnixSeconds(notification.content_updated_time_epoch));
				
				mainListAdapter.add(new UIBHomeItem.Params(controller.getMainActivity())
						.setCircleColor(circleColor)
						.setTitleText(titleText)
						.setDescriptionText(descriptionText)
						.setHintText(hintText)
						.setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
							@Override
							public void onClickImpl(View view, ClickCallback actionListener) {
								NotificationsPage.onItemClickImpl(controller, notification);
							}
						}));
			}
			mainListAdapter.add(new UIBHorizontalSeparator3dp.Params(controller.getMainActivity()));
		}
		
		mainListAdapter.notifyDataSetChanged();
	}
	
	@UiThread
	private void addTodaysScheduleToListAdapter() {
		mainListAdapter.add(new UIBListSectionTitle.Params(controller.getMainActivity())
				.setTitleTextResId(R.string.todays_schedule)
				.setActionButtonText(R.string.view_all)
				.setActionButtonAction(new ClickListener(AnalyticsEvent2.VIEW_ALL_SCHEDULE) {
					@Override
					public void onClickImpl(View view, ClickCallback actionListener) {
						openPage(new TimetablePage(mainView));
						actionListener.complete();
					}
				}));

		// A null list means results are not loaded or a sync is still running, so the wait
		// indicator shows. An empty list shows the "nothing scheduled" placeholder.
		if (scheduledEventInfoList == null) {
			mainListAdapter.add(new UIBWaitIndicator.Params(controller.getMainActivity()));
		} else if (!scheduledEventInfoList.isEmpty()) {
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			
			// Rebuilds today's local midnight and the next midnight as the window passed to
			// getTimeInMillis for event time text. DATE set to day + 1 rolls over month ends.
			calendar.clear();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DATE, day);
			final long startOfDayMillis = calendar.getTimeInMillis();
			calendar.set(Calendar.DATE, day + 1);
			final long endOfDayMillis = calendar.getTimeInMillis();
			
			for (int i = 0; i < scheduledEventInfoList.size() && i < MAX_ITEMS_COUNT_PER_SUBLIST; i++) {
				final ScheduledEventInfo sei = scheduledEventInfoList.get(i);
				
				String hintText = CalendarEventViewHolder.getTimeTextForEvent(controller.getMainActivity(), sei, startOfDayMillis, endOfDayMillis, true);
				int circleColor = LayoutUtils.getCalendarColor(controller.getMainActivity(), sei.associatedUserCalendar);
				
				mainListAdapter.add(new UIBHomeItem.Params(controller.getMainActivity())
						.setCircleColor(circleColor)
						.setTitleText(sei.eventName)
						.setHintText(hintText)
						.setOnClickListener(new ClickListener(AnalyticsEvent2.HOME_TODAY_EVENT_CLICK) {
							@Override
							public void onClickImpl(View view, ClickCallback actionListener) {
								Runnable clickListener = SnapshotDate.createScheduledEventInfoClickListener(mainView, sei);
								// When there is no click listener for this event, the method
								// returns early and onUIActionCompleted is never called.
								if (clickListener == null) {return;}
								clickListener.run();
								actionListener.complete();
							}
						}));
			}
		} else {
			mainListAdapter.add(new UIBEmptyListPlaceHolder.Params(controller.getMainActivity())
					.setTitleTextResId(R.string.nothing_scheduled)
					.setActionButtonText(R.string.add)
					.setActionButtonAction(new ClickListener(AnalyticsEvent2.HOME_EMPTY_ADD_NEW_EVENT) {
						@Override
						public void onClickImpl(View view, ClickCallback actionListener) {
							openPage(new UserEventEditPage(mainView, null));
							actionListener.complete();
						}
					}));
		}
		mainListAdapter.add(new UIBHorizontalSeparator3dp.Params(controller.getMainActivity()));
	}
	
	@UiThread
	private void addDueDatesToListAdapter() {
		mainListAdapter.add(new UIBListSectionTitle.Params(controller.getMainActivity())
				.setTitleTextResId(R.string.due_dates)
				.setActionButtonText(R.string.view_all)
				.setActionButtonAction(new ClickListener(AnalyticsEvent2.VIEW_ALL_DEADLINES) {
					@Override
					public void onClickImpl(View view, ClickCallback actionListener) {
						openPage(new DueDatesPage(mainView));
						actionListener.complete();
					}
				}));
		
		if (todoEventInfoList == null) {
			mainListAdapter.add(new UIBWaitIndicator.Params(controller.getMainActivity()));
		} else if (!todoEventInfoList.isEmpty()) {
			long currentTimeMillis = System.currentTimeMillis();
			for (int i = 0; i < todoEventInfoList.size() && i < MAX_ITEMS_COUNT_PER_SUBLIST; i ++) {
				final CourseUserEvent tei = todoEventInfoList.get(i);
				
				int circleColor = LayoutUtils.getCalendarColor(controller.getMainActivity(), tei.getAssociatedUserCalendar());
				UIBHomeItem.Params params = new UIBHomeItem.Params(controller.getMainActivity())
						.setCircleColor(circleColor)
						.setTitleText(tei.getTodoTitle())
						.setOnClickListener(new ClickListener(AnalyticsEvent2.HOME_DUE_DATE_CLICK) {
							@Override
							public void onClickImpl(View view, ClickCallback actionListener) {
								openPage(new StorePage(mainView, tei.getEventId(), 13));
								actionListener.complete();
							}
						});
				
				// A due time earlier than now is shown as overdue in red. The filter removes these
				// only when results are fetched, so items can become overdue while the page stays
				// open.
				if (tei.getTodoTimeMillis() < currentTimeMillis) {
					params.setHintText(controller.getMainActivity().getString(R.string.overdue));
					params.setHintTextColorRes(R.color.red);
				} else {
					params.setHintText(RETimeFormatter.readyHomeDueDateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromMillis(tei.getTodoTimeMillis())));
				}
				
				mainListAdapter.add(params);
			}
		} else {
			mainListAdapter.add(new UIBEmptyListPlaceHolder.Params(controller.getMainActivity())
					.setTitleTextResId(R.string.no_due_dates)
					.setActionButtonText(R.string.add)
					.setActionButtonAction(new ClickListener(AnalyticsEvent2.HOME_EMPTY_ADD_NEW_DUE_DATE) {
						@Override
						public void onClickImpl(View view, ClickCallback actionListener) {
							openPage(new UserEventEditPage(mainView, null, 13, null));
							actionListener.complete();
						}
					}));
		}
		mainListAdapter.add(new UIBHorizontalSeparator3dp.Params(controller.getMainActivity()));
	}

	@UiThread
	private void addSchoolCoursesToListAdapter() {
		// The course section, including its title, is hidden while the list is null or empty.
		// There is no wait indicator or placeholder for courses.
		if (schoolCourseInfoList != null && !schoolCourseInfoList.isEmpty()) {
			mainListAdapter.add(new UIBListSectionTitle.Params(controller.getMainActivity())
					.setTitleTextResId(R.string.my_courses)
					.setActionButtonText(R.string.view_all)
					.setActionButtonAction(new ClickListener(AnalyticsEvent2.VIEW_ALL_COURSES) {
						@Override
						public void onClickImpl(View view, ClickCallback actionListener) {
							openPage(new CoursesPage(mainView));
							actionListener.complete();
						}
					}));
	
			for (CourseCalendarEntry sci : schoolCourseInfoList) {
				final SchoolCourse sc = sci.course;
				// filterSchoolCourses already drops entries with a null course, so this check only
				// guards the loop.
				if (sc == null) {continue;}
				
				int calColor = LayoutUtils.getCalendarColor(controller.getMainActivity(), sci.calendar);
				
				int icon = sc.isOnGoing() ? R.drawable.ic_globe : R.drawable.ic_profile_courses;
				
				mainListAdapter.add(new UIBHomeCourseItem.Params(controller.getMainActivity())
						.setIconResId(icon)
						.setIconColor(calColor)
						.setTitleText(sc.course_name)
						.setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
							@Override
							public void onClickImpl(View view, ClickCallback actionListener) {
								mainView.showPage(new CourseMaterialDetailPage(mainView, sc.id));
								actionListener.complete();
							}
						}));
			}
			mainListAdapter.add(new UIBHorizontalSeparator3dp.Params(controller.getMainActivity()));
		}
	}
		
	private void updateScanAndSecurityButtonStates() {
		boolean isScanFeatureAvailable = AppController.isFeatureEnabled(controller);
		boolean isCampusSecurityFeatureAvailable = AppController.hasFeaturedSecurityTile(controller);
		
		setQRButtonVisible(isScanFeatureAvailable);
		setSecurityButtonVisible(isCampusSecurityFeatureAvailable);
					
		headerViewHolder.setLeftRightSpace(isScanFeatureAvailable, isCampusSecurityFeatureAvailable);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		startDataRefresh();
	}
	
	private void startDataRefresh() {
		// sync status 2: schedule is currently syncing
		final boolean isSyncingSchedule = controller.getScheduleManager().getSyncingStatus() == 2;
		// This first refresh shows cached lists, or wait indicators for null ones, before any of
		// the three asynchronous results come back. Each result then calls refreshUIRun again on
		// the UI thread.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only empty lists are reset to null so the wait indicator shows during a sync.
				// Non-empty lists keep showing their last content until fresh results replace
				// them.
				if (isSyncingSchedule) {
					if (scheduledEventInfoList != null && scheduledEventInfoList.isEmpty()) {
						scheduledEventInfoList = null;
					}
					if (todoEventInfoList != null && todoEventInfoList.isEmpty()) {
						todoEventInfoList = null;
					}
				}
				refreshUIRun();
			}
		});
		
		final SnapshotDate day  = controller.getScheduleManager().getTodaysDay();
		
		controller.getScheduleManager().getUserEvents(day, view, new ResultCallback2<List<ScheduledEventInfo>>() {
			@Override
			public void result(@NonNull final List<ScheduledEventInfo> scheduledEventInfos) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The list is copied before filtering because filterEvents removes
						// elements in place, and the callback's list may belong to the schedule
						// manager.
						scheduledEventInfoList = filterEvents(day, new ArrayList<>(scheduledEventInfos));
						// While a sync is running, an empty result may just mean data has not
						// arrived yet. Setting it to null shows the wait indicator instead of
						// "nothing scheduled". The status is checked again here because a sync may
						// have started after the request was made.
						if (isSyncingSchedule || controller.getScheduleManager().getSyncingStatus() == 2) {
							if (scheduledEventInfoList.isEmpty()) {
								scheduledEventInfoList = null;
							}
						}
						refreshUIRun();
					}
				});
			}
		});
		
		controller.getScheduleManager().getTodosList(new ResultCallback2<List<CourseUserEvent>>() {
			@Override
			public void result(@NonNull final List<CourseUserEvent> todoEventInfos) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						todoEventInfoList = filterDeadlines(todoEventInfos);
						if (isSyncingSchedule || controller.getScheduleManager().getSyncingStatus() == 2) {
							if (todoEventInfoList.isEmpty()) {
								todoEventInfoList = null;
							}
						}
						refreshUIRun();
					}
				});
			}
		});
		controller.getScheduleManager().getSchoolCoursesList(new ResultCallback<List<CourseCalendarEntry>>() {
			@Override
			public void result(@Nullable final List<CourseCalendarEntry> schoolCourseInfos) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						schoolCourseInfoList = filterSchoolCourses(schoolCourseInfos);
						if (isSyncingSchedule || controller.getScheduleManager().getSyncingStatus() == 2) {
							if (schoolCourseInfoList.isEmpty()) {
								schoolCourseInfoList = null;
							}
						}
						refreshUIRun();
					}
				});
			}
		});
	}
	
	private @NonNull List<ScheduledEventInfo> filterEvents(@NonNull SnapshotDate day, @NonNull List<ScheduledEventInfo> scheduledEventInfoList) {
		GregorianCalendar gc = day.getGregorianCalendar();
	 	long startTimeMs = gc.getTimeInMillis();
	 	// The end of the window is the next day's midnight, built from the day's date fields.
	 	// Events that start exactly there count as outside the day.
	 	long endTimeMs = new GregorianCalendar(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DATE) + 1).getTimeInMillis();
	 	
	 	List<ScheduledEventInfo> eeList = new ArrayList<>();
	 	// Walks backwards so remove(i) never shifts an element that has not been visited yet.
	 	for(int i = scheduledEventInfoList.size() - 1; i >= 0; i --) {
			ScheduledEventInfo se = scheduledEventInfoList.get(i);
			// todos are dropped, all-day events are moved to the front list
			if(se.isTodo() || ScheduledEventInfo.isSEIAllDay(se, startTimeMs, endTimeMs)) {
				scheduledEventInfoList.remove(i);
				if (!se.isTodo()) {
					eeList.add(se);
				}
			}
		}
		// With three or more all-day events the timed events are dropped entirely, so the home
		// list shows all-day events only.
		if (eeList.size() >= MAX_ITEMS_COUNT_PER_SUBLIST) {
			return eeList;
		} else {
			long currentTimeMillis = System.currentTimeMillis();
			// Trims past events only while the combined count exceeds MAX_ITEMS_COUNT_PER_SUBLIST,
			// so ended events stay when there is room. Example: 1 all-day event and 4 timed
			// events, 2 of them ended, gives 1 + 2 = 3 items and stops removing. The index only
			// advances when nothing is removed, because remove(i) shifts the next element into
			// slot i.
			for (int i = 0; i < scheduledEventInfoList.size() && eeList.size() + scheduledEventInfoList.size() > MAX_ITEMS_COUNT_PER_SUBLIST;) {
				if (scheduledEventInfoList.get(i).eventEndTimeMillis < currentTimeMillis) {
					scheduledEventInfoList.remove(i);
				} else {
					i ++;
				}
			}
			eeList.addAll(scheduledEventInfoList);
			return eeList;
		}
	}
	
	/**
	 * Keeps to-dos due from now until midnight seven days after today's midnight, both ends
	 * inclusive. The list passed in is modified and returned, not copied.
	 */
	private static @NonNull List<CourseUserEvent> filterDeadlines(@NonNull List<CourseUserEvent> todoEventInfoList) {
		GregorianCalendar calendar = new GregorianCalendar();
		long currentTimeMillis = System.currentTimeMillis();
		calendar.setTimeInMillis(currentTimeMillis);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		
		// clear() resets the hour, minute, second and millisecond fields, so the rebuilt calendar
		// points at local midnight of the same date.
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DATE, day);
		
		GregorianCalendar todayCalendar = new GregorianCalendar();
		todayCalendar.clear();
		todayCalendar.set(Calendar.YEAR, year);
		todayCalendar.set(Calendar.MONTH, month);
		// Setting DATE to day + 7 relies on lenient GregorianCalendar to roll into the next month
		// or year. Example: from the 28th of a 30-day month, day 35 becomes the 5th of the next
		// month.
		todayCalendar.set(Calendar.DATE, day + 7);
		
		long dateInMillis = todayCalendar.getTimeInMillis();
		
		for(int i = todoEventInfoList.size() - 1; i >= 0; i --) {
			if(shouldFilterDeadline(todoEventInfoList.get(i), currentTimeMillis, dateInMillis)) {
				todoEventInfoList.remove(i);
			}
		}
		
		return todoEventInfoList;
	}
	
	private @NonNull List<CourseCalendarEntry> filterSchoolCourses(@Nullable List<CourseCalendarEntry> schoolCourseInfoList) {
		List<CourseCalendarEntry> filteredSCIList = new ArrayList<>();
		if (schoolCourseInfoList == null) {return filteredSCIList;}
		// The list passed in is sorted in place. After sorting, only the first entry for each
		// course id is kept, and later duplicates are skipped through loadedCourseIds.
		Collections.sort(schoolCourseInfoList, CoursesListingDisplay.SCI_COMPARATOR);
		//iterating the sorted list of schoolCourseInfoList, the first occurrence of a given class is active
		Set<Integer> loadedCourseIds = new TreeSet<>(); 
		// The calendar bounds are compared in epoch seconds, so the current time is converted from
		// milliseconds.
		long currentEpoch = System.currentTimeMillis() / 1000;
		for (CourseCalendarEntry sci : schoolCourseInfoList) {
			if (sci.course == null || sci.calendar == null || loadedCourseIds.contains(sci.course.id)) {continue;}
			
			// -1 means no bound
			if ((sci.calendar.active_from == -1L && sci.calendar.active_until == -1L)
					|| (sci.calendar.active_from == -1L && sci.calendar.active_until > currentEpoch)
					|| (sci.calendar.active_from < currentEpoch && sci.calendar.active_until == -1L)
					|| (sci.calendar.active_from < currentEpoch && sci.calendar.active_until > currentEpoch)) {
				
				filteredSCIList.add(sci);
				loadedCourseIds.add(sci.course.id);
			}
		}
		
		return filteredSCIList;
	}
	
	private static boolean shouldFilterDeadline(@NonNull CourseUserEvent todoEventInfo, long currentTimeMillis, long weekEndMillis) {
		long todoTimeMillis = todoEventInfo.getTodoTimeMillis();
		return todoTimeMillis > weekEndMillis || todoTimeMillis < currentTimeMillis;
	}
	
	
	private final View.OnClickListener onSearchBoxClickListener = new ClickListener(AnalyticsEvent2.OPEN_SEARCH_CLICK) {
		@Override
		public void onClickImpl(View view, ClickCallback actionListener) {
			// The scroll is posted so it runs after the rebuild below has updated the list.
			mainListView.post(new Runnable() {
				@Override
				public void run() {
					mainListView.smoothScrollToPosition(0);
				}
			});
			
			isSearchOpen = true;
			refreshUIRun();
			openPage(new SearchResultsPage(mainView) {
				@Override
				protected boolean isSystemBarColorLight() {return HomePage.this.isSystemBarColorLight();}
				
				@Override
				protected int getSystemBarColor() {return HomePage.this.getSystemBarColor();}

				// Closing search clears the flag and rebuilds the header so it leaves the search
				// state.
				@Override
				public void closeSubPage() {
					super.closeSubPage();
					isSearchOpen = false;
					refreshUIRun();
				}

				@Override
				@NonNull
				protected AbstractUIBSearchField createSearchField() {
					return UIBlocksContainer.createUIBlock(HomePage.this.controller.getMainActivity(), UIBSearchHeaderHome.class);
				}
			});
			
			actionListener.complete();
		}
	};
}
