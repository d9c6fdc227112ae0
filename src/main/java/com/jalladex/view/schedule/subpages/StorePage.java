/*
 * Shows the details of one user event as a vertical stack of UI blocks, loaded by its id.
 * refreshUIImpl looks the event up in the local schedule and falls back to the web service if that
 * fails. It then loads the event's calendar and school course and fills every block in
 * refreshUIRun on the UI thread. The fields currentEvent, currentCalendar and currentSchoolCourse
 * are shared between these callbacks and the reminder, delete and edit handlers. Schedule changes
 * and attendance updates trigger the same refresh again. Edit, delete and the reminder stay hidden
 * until refreshUIRun decides the event can be edited.
 */
package com.jalladex.view.schedule.subpages;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.RERippleTouchFeedbackView.Attrs;
import com.jalladex.controller.service.NotificationHelper.NotificationType;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.controller.service.schedule.model.dates.RecurringPattern;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.UserEvent.UserEventType;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.RETimeFormatter.Timestamp;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBAttendance.EventAttendanceController;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceFeedback;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceTimeSpent;
import com.jalladex.view.uicomponents.uiblock.UIBButton;
import com.jalladex.view.uicomponents.uiblock.UIBCalendar;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBImageBanner;
import com.jalladex.view.uicomponents.uiblock.UIBLocation;
import com.jalladex.view.uicomponents.uiblock.UIBReminder;
import com.jalladex.view.uicomponents.uiblock.UIBTimeTwoLines;
import com.jalladex.view.uicomponents.uiblock.UIBTitle;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.Calendar;
import java.util.List;

public class StorePage extends SubPage {
	
	/**
	 * Id used for every lookup, the delete action and the viewed-notification keys; the third
	 * constructor takes it from the given event's local_id.
	 */
	private final int userEventId;
	
	/**
	 * Set only by the third constructor. A non-null value makes the page read-only in refreshUIRun
	 * and supplies a fallback currentEvent before loading finishes.
	 */
	@Nullable private final UserEvent initialDisplayOnlyUserEvent;
	/**
	 * Null when the first constructor is used; only getAnalyticsCurrentContext reads it.
	 */
	@Nullable private final Integer userEventType;
	
	private UIBImageBanner imageBannerItem;
	private UIBTitle titleItem;
	private UIBAttendanceTimeSpent attendanceTimeSpentItem;
	private UIBAttendanceFeedback attendanceFeedbackItem;
	private UIBTimeTwoLines timeItem;
	private UIBLocation locationItem;
	private UIBCalendar calendarItem;
	private UIBReminder reminderItem;
	private UIBDescription descriptionItem;
	private UIBButton actionButtonItem;
	
	/**
	 * Written from asynchronous callbacks and read by the click handlers; null until the first
	 * load completes or the display-only event is assigned.
	 */
	@Nullable private UserEvent currentEvent;
	@Nullable private UserCalendar currentCalendar;
	@Nullable private SchoolCourse currentSchoolCourse = null;
	
	public StorePage(@NonNull MainViewController _mainView, int _userEventId) {
		super(_mainView);
		
		userEventId = _userEventId;
		userEventType = null;
		initialDisplayOnlyUserEvent = null;
	}
	public StorePage(@NonNull MainViewController _mainView, int _userEventId, int _userEventType) {
		super(_mainView);
		
		userEventId = _userEventId;
		userEventType = _userEventType;
		initialDisplayOnlyUserEvent = null;
	}
	public StorePage(MainViewController mainView, @NonNull UserEvent initialDisplayOnlyUserEvent) {
		super(mainView);
		
		this.userEventId = initialDisplayOnlyUserEvent.local_id;
		this.userEventType = initialDisplayOnlyUserEvent.type;
		this.initialDisplayOnlyUserEvent = initialDisplayOnlyUserEvent;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.loading;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_event_display;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		// Order matters: the isTodo check runs first, so a type it accepts reports TO_DO_DETAILS
		// even if a later branch would also match. Types 12 and 36 report EXAM_DETAILS, 15 reports
		// STUDY_SESSION, and anything else, including null, reports USER_EVENT_DISPLAY.
		if (userEventType == null) {
			return AnalyticsContext.USER_EVENT_DISPLAY;
		}else if (UserEventType.isTodo(userEventType)){
			return AnalyticsContext.TO_DO_DETAILS;
		}else if (userEventType == 12 || userEventType == 36){
			return AnalyticsContext.EXAM_DETAILS;
		}else if (userEventType == 15){
			return AnalyticsContext.STUDY_SESSION;
		}else {
			return AnalyticsContext.USER_EVENT_DISPLAY;
		}
	}
	
	@Override
	protected void getViewedNotification(List<Pair<NotificationType, Integer>> list) {
		// Registers the event id under all three reminder notification kinds, so viewing the page
		// matches whichever kind was raised for it.
		list.add(new Pair<>(NotificationType.APP_REMINDER_EVENT, userEventId));
		list.add(new Pair<>(NotificationType.APP_REMINDER_TODO, userEventId));
		list.add(new Pair<>(NotificationType.APP_REMINDER_EXAM, userEventId));
	}
	
	@Override
	protected void initComponents(View rootView) {
		// Hidden until refreshUIRun has decided whether the event is editable.
		setEditButtonVisible(false);
		
		final UIBlocksContainer uiBlockContainer = rootView.findViewById(R.id.subpage_user_event_display_uiblock);
		
		imageBannerItem = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBImageBanner.class);
		
		titleItem       = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBTitle.class);
		
		attendanceTimeSpentItem = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBAttendanceTimeSpent.class);
		attendanceFeedbackItem = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBAttendanceFeedback.class);
		
		timeItem        = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBTimeTwoLines.class);
		
		locationItem    = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBLocation.class);
		
		calendarItem    = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBCalendar.class);
		
		reminderItem    = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBReminder.class);
		reminderItem.setOnReminderValueChangedRunnable(new Runnable() {
			@Override
			public void run() {
				// Changes made before any event is known are dropped.
				if (currentEvent == null) {
					return;
				}
					
				final Integer reminderValue = reminderItem.reminderInfo.getSelectedValue();
				
				// When the event belongs to another user, only its reminder is changed. For the
				// owner, the full modify call resends every field unchanged except the reminder.
				// Start and end are cast to long before multiplying so that seconds such as
				// 1,700,000,000 do not overflow int when converted to milliseconds.
				if (currentEvent.user_id != controller.getUserId()) {
					controller.getScheduleManager().applyUserEventModifyReminder(
							currentEvent.local_id, reminderItem.getSelectedValue());
				} else {
					controller.getScheduleManager().applyUserEventModify(
							currentEvent.local_id,
							currentEvent.title,
							currentEvent.description,
							currentEvent.is_all_day,
							((long) currentEvent.start) * 1000,
							((long) currentEvent.end) * 1000,
							reminderValue,
							currentEvent.recurring_time_info,
							currentEvent.location,
							currentEvent.latitude,
							currentEvent.longitude,
							currentEvent.extra_id
							);
				}
			}
		});
		
		descriptionItem = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBDescription.class);
		
		actionButtonItem = uiBlockContainer.addUIBlockItem(controller.getMainActivity(), UIBButton.class);
		// Button style built from the activity theme with a white background.
		final Attrs ollStyle = new Attrs(controller.getMainActivity(), null, 14);
		ollStyle.backgroundColor = Color.WHITE;
		actionButtonItem.setOllStyle(ollStyle);
		
		actionButtonItem.setText(R.string.delete);
		actionButtonItem.setTextColor(ViewUtils.getColor(controller.getMainActivity(), R.color.red));
		
		actionButtonItem.setOnClickListener(new ClickListener(AnalyticsEvent2.DELETE_USER_EVENT_BUTTON) {
			@Override
			public void onClickImpl(View v, ClickCallback actionCallback) {
				// Deletion, including any permission check, is left to UserEventEditPage, and the
				// click is completed right away.
				UserEventEditPage.deleteEventIfAllowed(mainView, StorePage.this, userEventId, currentEvent, currentCalendar);
				actionCallback.complete();
			}
		});
		// Shown only after refreshUIRun finds the event editable and deletable.
		actionButtonItem.setVisible(false);
		
		// Any schedule change reloads the event, so edits made elsewhere show up here.
		addScheduleListener(new ScheduleListener() {
			@Override
			public void onScheduleChanged() {
				refreshUI();
			}
		});
		// the event is loaded once the page is built
		refreshUI();
	}
	

	@Override
	public synchronized void kill() {
		super.kill();
		
		// The location block is released through its static kill helper after the base page is
		// torn down.
		UIBLocation.kill(locationItem);
	}
	
	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
		// Falls back to the display-only event so the handlers have an event while the fetch is in
		// flight; the fetch still runs and replaces it.
		if (currentEvent == null) {
			currentEvent = initialDisplayOnlyUserEvent;
		}
		
		fetchUserEvent(new ResultCallback<UserEvent>() {
			@Override public void result(@Nullable UserEvent _userEvent) {
				// An event found neither locally nor remotely closes the page.
				if (_userEvent == null) {
					closeSubPage();
					return;
				}
				
				currentEvent = _userEvent;
				fetchUserEventRelatedData(_userEvent, new ResultCallback2<Pair<UserCalendar, SchoolCourse>>() {
					@Override public void result(@NonNull Pair<UserCalendar, SchoolCourse> _pair) {
						currentCalendar   = _pair.getFirst();
						currentSchoolCourse = _pair.getSecond();
						
						// The related-data callbacks may arrive off the UI thread, so the blocks
						// are filled via runOnUiThread. The end runnable runs before the blocks
						// are updated.
						controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_refreshEndRunnable.run();
								refreshUIRun(currentCalendar, currentEvent, currentSchoolCourse);
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * Local schedule first; any null from it, including no signed-in user, falls through to the
	 * web service request.
	 */
	private void fetchUserEvent(@NonNull final ResultCallback<UserEvent> _userEventCallback) {
		fetchUserEventFromLocal(new ResultCallback<UserEvent>() {
			@Override public void result(@Nullable UserEvent _userEvent) {
				if (_userEvent == null) {
					fetchUserEventFromWS(_userEventCallback);
				}else {
					_userEventCallback.result(_userEvent);
				}
			}
		});
	}
	
	private void fetchUserEventFromLocal(@NonNull final ResultCallback<UserEvent> _userEventCallback) {
		// Without a signed-in user the local schedule is skipped and null is returned, which sends
		// fetchUserEvent to the web service.
		if (controller.getSessionManager().getCurrentUser() == null){
			_userEventCallback.result(null);
			return;
		}
		controller.getScheduleManager().getUserEventFromId(userEventId, new ResultCallback<UserEvent>() {
			@Override public void result(@Nullable UserEvent _userEvent) {
				_userEventCallback.result(_userEvent);
			}
		});
	}
	
	private void fetchUserEventFromWS(@NonNull final ResultCallback<UserEvent> _userEventCallback) {
		controller.getWebserviceAPISubController().getUserEvent(userEventId, new GetRequestCallBack<UserEvent>() {
			@Override protected void requestResult(@Nullable UserEvent _userEvent) {
				_userEventCallback.result(_userEvent);
			}
		});
	}
	
	private void fetchUserEventRelatedData(@NonNull final UserEvent _userEvent,
											final ResultCallback2<Pair<UserCalendar, SchoolCourse>> _userEventRelatedDataCallback) {
		// Without a signed-in user both values are null, so refreshUIRun hides the calendar block.
		if (controller.getSessionManager().getCurrentUser() == null){
			_userEventRelatedDataCallback.result(new Pair<>((UserCalendar)null, (SchoolCourse)null));
			return;
		}
		// Course info is looked up by extra_id, then the calendar by calendar_id; both lookups
		// finish before the pair is delivered.
		controller.getScheduleManager().getSchoolCourseInfo(_userEvent.extra_id, new ResultCallback<CourseCalendarEntry>() {
			@Override public void result(@Nullable final CourseCalendarEntry _schoolCourseInfo) {
				controller.getScheduleManager().getCalendar(_userEvent.calendar_id, new ResultCallback<UserCalendar>() {
					@Override public void result(@Nullable UserCalendar _calendar) {
						
						final SchoolCourse schoolCourse = (_schoolCourseInfo == null ? null : _schoolCourseInfo.course);
						
						_userEventRelatedDataCallback.result(new Pair<>(_calendar, schoolCourse));
					}
				});
			}
		});
	}
	
	@SuppressWarnings("ToJavaTimeMigration")
    private void refreshUIRun(@Nullable final UserCalendar _calendar, @Nullable final UserEvent _userEvent
			, @Nullable final SchoolCourse _schoolCourse) {
		// Guards against a null event even though callers pass the loaded one.
		if (_userEvent == null) {
			return;
		}
		
		final User currentUser = controller.getSessionManager().getCurrentUser();
		
		// The page is read-only for a display-only event, for types 3, 15 and 20, and for a
		// read-only calendar. It is also read-only with no signed-in user or when the event
		// belongs to another user. This one flag hides edit, delete and the reminder.
		boolean calendarIsNotEditable = 	initialDisplayOnlyUserEvent != null || 
											_userEvent.type == 3 ||
											_userEvent.type == 15 ||
											_userEvent.type == 20 ||
                                            (_calendar != null && UserCalendar.isReadOnlyCalendarContent(_calendar)) ||
											currentUser == null ||
											_userEvent.user_id != currentUser.id;
		
		// Title by type: 13 gives due-date details, 8 assignment details, 12 or 36 exam and quiz
		// details, anything else event details.
		setTitleComponentText(_userEvent.type == 13 ? R.string.due_date_details :
			(_userEvent.type == 8 ? R.string.assignment_details : 
				((_userEvent.type == 12 || _userEvent.type == 36) ? R.string.exam_and_quiz_details : R.string.event_details)));
		
		imageBannerItem.setParams(new UIBImageBanner.Params(controller.getMainActivity())
											.setImageUrl(_userEvent.image_url));
		
		titleItem.setText(_userEvent.title);
		
		
		final RecurringPattern recurringTimeInformationList = userEventToRecurringTimeInformationList(_userEvent);
		UIBTimeTwoLines.Params timeParams;

		// A start of -1 marks an ongoing event
		if (_userEvent.start == -1L) {
			final Pair<String, String> timeString = new Pair<>(controller.getMainActivity().getString(R.string.ongoing), "");

			timeParams = new UIBTimeTwoLines.Params(controller.getMainActivity()).setTimeStrings(timeString);
		} else if (UserEventType.isTodo(_userEvent.type)) {
			timeParams = new UIBTimeTwoLines.Params(controller.getMainActivity())
					.setStartTime(Timestamp.fromUnixSeconds(_userEvent.start));
		} else if (recurringTimeInformationList == null) {
			timeParams = new UIBTimeTwoLines.Params(controller.getMainActivity())
					.setStartTime(Timestamp.fromUnixSeconds(_userEvent.start))
					.setEndTime(Timestamp.fromUnixSeconds(_userEvent.end))
					.setAllDay(_userEvent.is_all_day);
		} else {
			final Pair<String, String> timeString = RETimeFormatter.dateTimeWithDurationToTwoString(controller.getMainActivity()
					, Timestamp.fromUnixSeconds(_userEvent.start)
					, Timestamp.fromUnixSeconds(_userEvent.end)
					, _userEvent.is_all_day, recurringTimeInformationList);

			timeParams = new UIBTimeTwoLines.Params(controller.getMainActivity()).setTimeStrings(timeString);
		}

		timeItem.setParams(timeParams);
		
		
		locationItem.setLocationInfo(controller, UserEvent.getLocationString(_userEvent), _userEvent.latitude, _userEvent.longitude);
		
		// A matched school course shows its course code ahead of any calendar. Otherwise a
		// calendar of type 3 shows the my_due_dates label instead of its name, and no calendar
		// hides the block.
		if (_schoolCourse == null) {
			if (_calendar == null) {
				calendarItem.setVisible(false);
			} else {
				calendarItem.setVisible(true);
				calendarItem.setText(_calendar.type == 3 ? controller.getMainActivity().getString(R.string.my_due_dates) : _calendar.name);
			}
		} else {
			calendarItem.setVisible(true);
			calendarItem.setText(_schoolCourse.course_code);
		}
		
		// An alert time of -1 means no alert is selected
		reminderItem.reminderInfo.selectIndexForValue((int) (_userEvent.alert_time == -1L ?
				-1L : ((long)_userEvent.alert_time) * 1000L));
		
		descriptionItem.setText(_userEvent.description);
		
		// Attendance changes replace currentEvent and refresh the page; a null result leaves
		// everything as it was.
		final EventAttendanceController attendanceEventController = new EventAttendanceController(controller, _userEvent, new ResultCallback<UserEvent>() {
            @Override public void result(@Nullable UserEvent newEvent)
            {
	            if (newEvent == null) {
		            return;
	            }
                currentEvent = newEvent;
                refreshUI();
            }
        });
		attendanceTimeSpentItem.locallySetAttendanceDataRun(attendanceEventController);
		attendanceFeedbackItem.locallySetAttendanceDataRun(attendanceEventController);
		
		// The reminder is also hidden once the event has started: start is converted to
		// milliseconds and compared with the current time.
		reminderItem.reminderContainer.setVisibility(calendarIsNotEditable || (_userEvent.start * 1000L < System.currentTimeMillis()) ? View.GONE : View.VISIBLE);
		
		// Delete needs both an editable event and UserEventEditPage.canDelete to agree.
		actionButtonItem.setVisible(!calendarIsNotEditable && UserEventEditPage.canDelete(userEventId, _userEvent, _calendar));
		
		setEditButtonVisible(!calendarIsNotEditable);
		
		setWaitViewVisible(false);
	}
	
	@Override
	protected void actionEditButton(ClickCallback actionCallback) {
		// Does nothing until an event is loaded, and the edit page is given that event's own local
		// id and type.
		if (currentEvent == null) {
			return;
		}
		openPage(new UserEventEditPage(mainView, currentEvent.local_id, currentEvent.type));
		actionCallback.complete();
	}
	
	/**
	 * Turns the event's recurrence entries into a weekday pattern whose end is the event end in
	 * milliseconds. It returns null when there is no event or the list is empty, and
	 * recurring_time_info must not be null. For example, entries for Monday and Thursday with end
	 * 1,800,000 give end 1,800,000,000 ms and those two day flags.
	 */
	private static @Nullable RecurringPattern userEventToRecurringTimeInformationList(@Nullable UserEvent _userEvent) {
		if (_userEvent == null) {
			return null;
		}

		List<RecurringTimeInformation> recurringTimeInformation = _userEvent.recurring_time_info;
		if (recurringTimeInformation.isEmpty()) {
			return null;
		}

		final long recurringEndDateInMillis = ((long) _userEvent.end) * 1000L;
		
		boolean monday = false,
				tuesday = false,
				wednesday = false,
				thursday = false,
				friday = false,
				saturday = false,
				sunday = false;
		
		// Collect the days of the week on which the event recurs
		for (RecurringTimeInformation info : recurringTimeInformation) {
			// Each entry's day code is converted to a Calendar weekday; codes that map to no
			// weekday are skipped, and repeated days just set the same flag again.
			if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == java.util.Calendar.MONDAY) {
				monday = true;
				
			}else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == java.util.Calendar.TUESDAY) {
				tuesday = true;
				
			}else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == Calendar.WEDNESDAY) {
				wednesday = true;
				
			}else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == Calendar.THURSDAY) {
				thursday = true;
				
			}else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == Calendar.FRIDAY) {
				friday = true;
				
			}else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == Calendar.SATURDAY) {
				saturday = true;
				
			}else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == Calendar.SUNDAY) {
				sunday = true;
				
			}
		}
		
		return new RecurringPattern(recurringEndDateInMillis, monday, tuesday, wednesday, thursday, friday, saturday, sunday);
	}
}
