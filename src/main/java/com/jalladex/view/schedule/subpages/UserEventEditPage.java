/*
 * Drives a schedule sub-page that creates a new user event or edits an existing one, covering
 * to-dos, course-linked items, all-day events and repeating events. initComponents wires the views
 * and listeners and seeds the start and end pickers. It then calls loadEvent, which chains
 * asynchronous lookups of the event, its calendar and its course; each result feeds the next step
 * until bindEvent fills the controls on the UI thread. refreshControlVisibility uses eventType,
 * readOnly, the event's user_id and whether the calendar is an integration calendar to decide
 * which rows show and which can be edited. The validate action turns the picker, recurrence,
 * reminder, location and course state into a create or update request. The killed flag keeps late
 * callbacks from binding after kill.
 */
package com.jalladex.view.schedule.subpages;

import android.content.res.Resources;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.spinners.LabeledValueSpinner;
import com.jalladex.androidutils.view.background.ViewBackgrounds;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.NotificationHelper.NotificationType;
import com.jalladex.controller.service.schedule.events.api.requests.CreateEventRequest;
import com.jalladex.controller.service.schedule.events.api.requests.UpdateUserEventRequest;
import com.jalladex.controller.service.schedule.model.dates.RecurringPattern;
import com.jalladex.controller.service.schedule.model.dates.SnapshotDate;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.edit.LocationPicker;
import com.jalladex.view.edit.datetime.DateRangeController;
import com.jalladex.view.edit.datetime.DateTimePicker;
import com.jalladex.view.edit.datetime.EndDateTimePicker;
import com.jalladex.view.page.SubPage;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * State shared across the asynchronous load chain. The fields event, calendar and selectedCourseId
 * fill in as lookups return, while eventId, startTime, courseId and readOnly are fixed at
 * construction.
 */
public class UserEventEditPage extends com.jalladex.view.page.SubPage {

    private EditText titleEditText;

    private View descriptionContainer;
    private TextView descriptionTextView;

    private View allDayContainer;
    private OnOffOptionView allDayToggle;
    private DateTimePicker startPicker;
    private EndDateTimePicker endPicker;
    private DateRangeController dateRangeController;
    /**
     * Built in initComponents, so it is null until then, and attached to allDayToggle by
     * refreshControlVisibility only when the all-day row is shown.
     */
    private CheckedChangeListener allDayToggleListener = null;

    private View recurringContainer;
    private TextView recurringTextView;
    /**
     * Null means the event does not repeat. applyRecurring is the only method that changes it, and
     * it updates the recurring text and the end picker to match.
     */
    private RecurringPattern recurringPattern = null;

    private View reminderContainer;
    private LabeledValueSpinner reminderSpinner;

    private Button associateCourseButton;
    
    private LocationPicker locationSelector;
    
    /**
     * Calendar of the loaded event, set by loadCalendarThenBind. It stays null for a new event,
     * and through isIntegrationCalendar it decides whether controls are locked.
     */
    @Nullable
    private UserCalendar calendar;
    /**
     * Null for a new event. When set, the page fetches that event and uses the edit headings.
     */
    @Nullable
    private final Integer eventId;
    /**
     * The bound event; bindEvent replaces it with the fetched one.
     */
    @Nullable
    private UserEvent event;
    /**
     * Start time in milliseconds for a new event; when null, initComponents falls back to the
     * schedule's selected date.
     */
    private final Long startTime;
    /**
     * Drives the visibility rules and the request type. bindEvent overwrites it with the loaded
     * event's type.
     */
    private int eventType;
    private View locationContainer;
    private View associatedCourseContainer;
    private View endTimeContainer;
    /**
     * Course fixed by the caller. When set, canAssociate is false, so the course cannot be changed
     * from this page.
     */
    private final @Nullable Integer courseId;

    private Button endDayButton;

    private View deleteButton;

    private ClickListener descriptionClickListener;

    /**
     * Hides the reminder row, the validate button and the delete button, and makes a description
     * click do nothing.
     */
    private final boolean readOnly;
    
    /**
     * Raised only while bindEvent pushes loaded values into the controls, so the all-day listener
     * does not complete its effect callback for those programmatic changes.
     */
    private boolean suppressChanges = false;
    
	/**
	 * 0 means no course. It is updated by the course picker and by updateTitleAndCourse, and it
	 * must be non-zero to save types 8 and 12.
	 */
	private @Nullable Integer selectedCourseId;

    /**
     * Set by kill. bindEventIfActive checks it to drop late asynchronous results, and the validate
     * action returns at once when it is set.
     */
    private boolean killed = false;
	
	/**
	 * Edit an existing user event and display it at the page
	 * @param userEventId The UserEvent we would like to edit
	 */
	UserEventEditPage(MainViewController mainView, int userEventId, int eventType) {
		// Edit mode: the event itself is fetched later by loadEvent, and its type replaces
		// eventType once it is bound.
		this(mainView, userEventId, null, null, eventType, null, false);
	}
    
    private UserEventEditPage(MainViewController mainView, @Nullable Integer eventId, @Nullable UserEvent event, Long startTime, int eventType, @Nullable Integer courseId, boolean readOnly) {
        super(mainView);
        this.eventId = eventId;
        this.event = event;
        this.startTime = startTime;
        this.eventType = eventType;
        this.courseId = courseId;
        // A missing course is stored as 0, so later checks compare against 0.
        this.selectedCourseId = courseId != null ? courseId : 0;
        this.readOnly = readOnly;
    }

    /**
     * Create a new user event an display it in the page
     * @param startTime The startTime of the new user event, in ms
     */
    public UserEventEditPage(MainViewController mainView, Long startTime) {
        // A plain new event with type 0 and no fixed course.
        this(mainView, null, null, startTime, 0, null, false);
    }

    /**
     * Create a new user event an display it in the page
     * @param startTime The startTime of the new user event, in ms
     */
    public UserEventEditPage(MainViewController mainView, Long startTime, int eventType, @Nullable Integer courseId) {
        this(mainView, null, null, startTime, eventType, courseId, false);
    }
    
	/**
	 * For an all-day event, the time is cut by GeneralUtils.truncateToDay and then 1000 ms (one
	 * second) is added; any other time passes through unchanged. The validate action applies this
	 * to both the start and the end.
	 */
	private static long getAdjustedTime(long utc_time_to_offset, boolean isAllDay) {
		return isAllDay ? GeneralUtils.truncateToDay(utc_time_to_offset) + 1000 : utc_time_to_offset; 
	}

	// converts date info to milliseconds. If snapshotDate is null, the current date and hour are used.
	public static long dateInfoToMillis(SnapshotDate snapshotDate) {
		// Both branches feed the same calendar build. Null uses the current date and hour, while a
		// snapshot uses its date with hour 7. The hour is then raised by one, so a snapshot yields
		// 8:00 on its day and null yields the start of the next hour today.
		int year, month, day, hour;
		if (snapshotDate == null) {
			GregorianCalendar gc = new GregorianCalendar();
			year = gc.get(Calendar.YEAR);
			month = gc.get(Calendar.MONTH);
			day = gc.get(Calendar.DAY_OF_MONTH);
			hour = gc.get(Calendar.HOUR_OF_DAY);
		}
		else {
			year = snapshotDate.year;
			month = snapshotDate.month;
			day = snapshotDate.day;
			hour = 7;
		}
		GregorianCalendar dtpCal = new GregorianCalendar(year, month, day);
		// GregorianCalendar is lenient by default, so during hour 23 the value 24 rolls over to
		// 0:00 on the next day.
		dtpCal.set(Calendar.HOUR_OF_DAY, hour + 1);
		return dtpCal.getTimeInMillis();
	}

	/**
	 * The argument is in seconds, like the event start and end fields passed in by bindEvent, so
	 * it is multiplied by 1000 for setTimeInMillis.
	 */
	private GregorianCalendar toCalendar(long utc_epoch_seconds) {
		GregorianCalendar startGC = new GregorianCalendar();
		startGC.setTimeInMillis(utc_epoch_seconds * 1000L);
		return startGC;
	}

	private void applyRecurring(@Nullable RecurringPattern recurringPattern) {
        // True only when repetition is switched on or off; replacing one pattern with another
        // leaves the end picker alone. For example, onRangeChanged passes the current pattern back
        // in, so this is false and only the text is refreshed.
        boolean recurringChanged = ((recurringPattern == null && this.recurringPattern != null) || (recurringPattern != null && this.recurringPattern == null));
		this.recurringPattern = recurringPattern;
        Resources r = mainView.getController().getMainActivity().getResources();
		if (this.recurringPattern == null) {
            recurringTextView.setText(r.getText(R.string.set_recurring));
            endDayButton.setVisibility(View.VISIBLE);
            // Turning repetition off puts the end on the start's day, one hour after the start
            // hour at the start minute; a 14:30 start gives a 15:30 end.
            if (recurringChanged) {
                int hour = this.startPicker.getHourOfDay();
                int min = this.startPicker.getMinute();

                GregorianCalendar end = new GregorianCalendar();
                end.setTimeInMillis(this.startPicker.getTimeInMillis());
                end.set(Calendar.DATE, this.startPicker.getDayOfMonth());
                end.set(Calendar.HOUR_OF_DAY, hour + 1);
                end.set(Calendar.MINUTE, min);

                this.endPicker.setCalendar(end);
            }
		} else {
            // A start later than the pattern's endTime cannot repeat. The user is told, and the
            // method recurses with null, which clears the pattern and resets the end picker
            // through the branch above.
            if (startPicker.getTimeInMillis() > recurringPattern.endTime) {
                ViewUtils.DialogBuilder db = new ViewUtils.DialogBuilder(controller.getMainActivity());
                db.setMessageRes(R.string.date_change_removed_repetition);
                ViewUtils.showDialogAsync(db);
                applyRecurring((RecurringPattern) null);
                return;
            }
            // INVISIBLE rather than GONE, so the button keeps its place in the layout.
            endDayButton.setVisibility(View.INVISIBLE);
            // Turning repetition on keeps the end picker's time but moves it to the day after the
            // end picker's day, within the start's month and year. A start on day 10 and an end on
            // day 10 at 15:30 give day 11 at 15:30; lenient fields roll past the month's last day.
            if (recurringChanged) {
                int hour = this.endPicker.getHourOfDay();
                int min = this.endPicker.getMinute();

                GregorianCalendar end = new GregorianCalendar();
                end.setTimeInMillis(this.startPicker.getTimeInMillis());
                end.set(Calendar.DATE, this.endPicker.getDayOfMonth() +1);
                end.set(Calendar.HOUR_OF_DAY, hour);
                end.set(Calendar.MINUTE, min);

                this.endPicker.setCalendar(end);
            }
            // The text shows the start date, a dash and the pattern's end date, then, on a new
            // line, the repeat days formatted by RETimeFormatter.
            String daysOfWeekText = recurringPattern == null ? "" : RETimeFormatter.getDaysListToString(r, recurringPattern.days);
            String timesText = RETimeFormatter.dateToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromMillis(startPicker.getTimeInMillis())) + " - " + (recurringPattern != null ? RETimeFormatter.dateToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromMillis(recurringPattern.endTime)): "");
            timesText += "\n" + r.getText(R.string.repeats_every) + " " + daysOfWeekText;
            recurringTextView.setText(timesText);
		}
	}

    /**
	 * Loads the specified calendar object and binds the event.
	 */
	private void loadCalendarThenBind(@Nullable final UserEvent event) {
		// A null event skips the calendar lookup but still goes through postBindEvent, so the
		// headings and the course text are set.
		if (event == null) {
            postBindEvent(null);
            return;
        } 
    	// The calendar must be known before binding, because refreshControlVisibility locks
    	// controls for integration calendars.
    	controller.getScheduleManager().getCalendar(event.calendar_id, new ResultCallback<UserCalendar>() {
			@Override
			public void result(@Nullable UserCalendar calendar) {
				UserEventEditPage.this.calendar = calendar;
				postBindEvent(event);
			}
		});
	}
	
	/**
	 * The course text is set even when newEvent is null, so a new page still shows a course name
	 * or the default text. For a loaded event, suppressChanges is raised around the updates and
	 * the times are converted from seconds. applyRecurring and refreshControlVisibility run last
	 * so they see the bound values before the wait view is hidden.
	 */
	private void bindEvent(final UserEvent newEvent, long reminderTime, String courseName) {
        associateCourseButton.setText(courseName);
		if (newEvent == null) return;
        suppressChanges = true;
        event = newEvent;
        this.eventType = newEvent.type;

        allDayToggle.setChecked(newEvent.is_all_day);

        this.startPicker.setCalendar(toCalendar(newEvent.start));
		this.endPicker.setCalendar(toCalendar(newEvent.end));

		this.titleEditText.setText(newEvent.title);
		this.descriptionTextView.setText(GeneralUtils.isEmpty(newEvent.description) ? "" : newEvent.description);
        reminderSpinner.selectIndexForValue((int) reminderTime);
        
        locationSelector.setLocation(newEvent.location, newEvent.latitude, newEvent.longitude);

        applyRecurring(buildRecurringPattern(newEvent));
        refreshControlVisibility();
        setWaitViewVisible(false);
        suppressChanges = false;
    }

    /**
     * Every binding path ends here, and once kill has run, later results are dropped. alert_time
     * is in seconds and becomes milliseconds, so 3600 gives 3600000, the one-hour value; -1 is
     * used when there is no event.
     */
    private void bindEventIfActive(UserEvent newEvent, String courseName) {
        if (killed) return;
        bindEvent(newEvent, newEvent == null ? -1L : newEvent.alert_time * 1000L, courseName);
    }

    /**
     * Runs the same test as canDelete before asking for confirmation, so a click is checked again
     * against the current event and calendar.
     */
    static void deleteEventIfAllowed(@NonNull MainViewController mainView, @NonNull SubPage subPage, @Nullable Integer eventId, @Nullable UserEvent event, @Nullable UserCalendar calendar) {
        if (eventId != null && event != null && (event.user_id != 0 || event.calendar_id != 0) && event.user_id != 0
                && (calendar == null || ! UserCalendar.isIntegrationCalendar(calendar.type)))
            confirmDelete(mainView, subPage, event);
    }

    /**
     * True only for a loaded event (eventId and event both non-null) with a non-zero user_id whose
     * calendar is unknown or is not an integration calendar. An event with user_id 0 can never be
     * deleted from here.
     */
    static boolean canDelete(@Nullable Integer eventId, @Nullable UserEvent event, @Nullable UserCalendar calendar) {
         return eventId != null && event != null && (event.user_id != 0 || event.calendar_id != 0) && event.user_id != 0
                 && (calendar == null || ! UserCalendar.isIntegrationCalendar(calendar.type));
    }

    /**
     * The delete request is sent only from the dialog's yes action. The wait view stays up until
     * the manager answers, and the page closes only when success is true.
     */
    private static void confirmDelete(@NonNull MainViewController mainView, @NonNull SubPage subPage, @Nullable UserEvent event) {
        if (event == null) return;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                subPage.setWaitViewVisible(true);
                mainView.getController().getScheduleManager().getUserEventsManager().deleteUserEvent(event.id, new ResultCallback2<Boolean>() {
                    @Override
                    public void result(@NonNull Boolean success) {
                        subPage.setWaitViewVisible(false);
                        if (success) subPage.closeSubPage();
                    }
                });
            }
        };

        ViewUtils.DialogBuilder db = new ViewUtils.DialogBuilder(mainView.getController().getMainActivity());
        db.setMessageRes(R.string.delete_question);
        db.setYesText(R.string.delete);
        db.setNoText(R.string.no);
        db.setYesRunnable(runnable);
        ViewUtils.showDialogAsync(db);
    }
	
	/**
	 * Three paths. With no eventId, the wait view is hidden and control falls through to bind the
	 * held event, which is null for a new page. With an eventId but no event, the event is fetched
	 * first and bound in the callback. With both, the held event is bound directly.
	 */
	private void loadEvent() {
		if (eventId == null) {
            setWaitViewVisible(false);
        } else if (event == null) {
            controller.getScheduleManager().getUserEventFromId(eventId, new ResultCallback<UserEvent>() {
                @Override
                public void result(@Nullable UserEvent newEvent) {
                    // A failed lookup passes null along, which leaves the generic event_details
                    // heading.
                    loadCalendarThenBind(newEvent);
                }
            });
            return;
        }

        loadCalendarThenBind(event);
    }
	
	/**
	 * updateTitleAndCourse touches views, so it is posted to the UI thread whatever thread the
	 * lookup callback runs on.
	 */
	private void postBindEvent(@Nullable final UserEvent event) {
        controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        updateTitleAndCourse(event);
			}
		});
    }
	
	private void refreshControlVisibility() {
        // Integration calendars lock editing: most of the enable flags below are gated on
        // !isAligned.
        boolean isAligned = calendar != null && UserCalendar.isIntegrationCalendar(calendar.type);
        
        boolean showReminderContainer = ! readOnly;
        boolean enableReminderContainer = ! isAligned;

        // A location counts when either coordinate is non-zero or the location text is not blank;
        // some branches below override this.
        boolean hasLocation = event != null && (event.latitude != 0 || event.longitude != 0 || ! GeneralUtils.isBlank(event.location) );
        boolean isDescriptionEmpty = GeneralUtils.isEmpty(descriptionTextView.getText().toString());
        boolean showModeButtons = ! readOnly && ! isAligned;

        boolean isAllDay = false;
        boolean hasEndTime = false;
        boolean hasDescription = false;
        boolean hasAssociate = false;
        boolean hasRecurring = false;
        boolean canAssociate = false;
        boolean isAllDayToggleEnabled = false;
        boolean isLocationControlEnabled = false;
        // Start time & end time pickers
        boolean isPickersEnabled = false;
        boolean isTitleEditable = false;

        // Branches are tried in order, so the user_id 0 case wins over any eventType. Such events
        // get no editable field and only show what they already hold.
        if (event != null && event.user_id == 0) {
            // Event not created by the user
            isAllDay = ! UserEvent.UserEventType.isTodo(eventType) && event.is_all_day;
            hasEndTime = ! UserEvent.UserEventType.isTodo(eventType);
            hasDescription = ! isDescriptionEmpty;
        } else if (eventType == 12) {
            hasAssociate = true;
            isTitleEditable = ! isAligned;
            isAllDayToggleEnabled = ! isAligned;
            hasEndTime = true;
            canAssociate = ! isAligned && courseId == null;
            isAllDay = true;
            hasLocation = true;
            isLocationControlEnabled = ! isAligned;
            isPickersEnabled = ! isAligned;
            hasDescription = ! isDescriptionEmpty || ! isAligned;
        } else if (eventType == 36) {
            hasDescription = ! isDescriptionEmpty;
            hasAssociate = true;
            isAllDay = true;
            hasEndTime = true;
        } else if (eventType == 3) {
            hasDescription = ! isDescriptionEmpty;
            isAllDay = true;
            hasEndTime = true;
        } else if (UserEvent.UserEventType.isTodo(eventType)) {
            hasAssociate = event == null || event.type == 8;
            canAssociate = ! isAligned && courseId == null;
            hasLocation = false;
            isTitleEditable = ! isAligned;
            isPickersEnabled = ! isAligned;
            hasDescription = ! isDescriptionEmpty || ! isAligned;
        } else if (eventType == 15) {
            hasAssociate = true;
            showReminderContainer = false;
            showModeButtons = false;
            hasLocation = false;
            hasEndTime = true;
        } else {
            isTitleEditable = ! isAligned;
            hasEndTime = true;
            isPickersEnabled = ! isAligned;
            isAllDayToggleEnabled = ! isAligned;
            isAllDay = true;
            hasRecurring = ! isAligned;
            hasLocation = true;
            isLocationControlEnabled = ! isAligned;
            hasDescription = ! isDescriptionEmpty || ! isAligned;
        }

        // Title
        ViewGroup.LayoutParams titleEtLp = titleEditText.getLayoutParams();
        if (isTitleEditable) {
            titleEditText.setEnabled(true); 
            titleEditText.setSingleLine(true);
            titleEtLp.height = controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.default_square_button_size);
        } else {
            titleEditText.setEnabled(false); 
            titleEditText.setSingleLine(false);
            titleEtLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        titleEditText.setLayoutParams(titleEtLp);
        
        // Reminder
        reminderContainer.setVisibility(showReminderContainer ? View.VISIBLE : View.GONE);
        reminderSpinner.setEnabled(enableReminderContainer);
        
        // Recurring
        recurringContainer.setVisibility(hasRecurring ? View.VISIBLE : View.GONE );
        
        // Associated course
        associatedCourseContainer.setVisibility(
        		hasAssociate && (canAssociate || ! Integer.valueOf(0).equals(selectedCourseId)) ? View.VISIBLE : View.GONE);
        associateCourseButton.setEnabled(canAssociate);
        
        // Location
        if (hasLocation) {
            locationContainer.setVisibility(View.VISIBLE);
            locationSelector.setSelectionEnabled(isLocationControlEnabled);
        } else {
            locationContainer.setVisibility(View.GONE);
        }

        // All day
        if (isAllDay) {
            allDayContainer.setVisibility(View.VISIBLE);
            allDayToggle.setEnabled(isAllDayToggleEnabled);
            allDayToggle.setOnCheckedChangeListener(allDayToggleListener);
        } else {
            allDayContainer.setVisibility(View.GONE);
        }
        
        // Pickers
        startPicker.setPickersEnabled(isPickersEnabled);
        endPicker.setPickersEnabled(isPickersEnabled);
        endTimeContainer.setVisibility(hasEndTime ? View.VISIBLE : View.GONE);
        
        // Description
        descriptionContainer.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
        // The description opens its edit dialog only when the title is editable. Otherwise the
        // container gets a transparent background and no click listener.
        if (hasDescription) {
            if (isTitleEditable) {
                ViewBackgrounds.setClickableBackground(descriptionContainer);
            } else {
                descriptionContainer.setBackgroundResource(R.color.transparent);
            }
            descriptionContainer.setOnClickListener(isTitleEditable ? descriptionClickListener : null);
        }
        
        // Delete button
        deleteButton.setVisibility(! readOnly && canDelete(eventId, event, calendar) ? View.VISIBLE : View.GONE);

        // Validate button
        setValidateButtonVisible(showModeButtons);
	}
	
	/**
	 * Chooses the headings from eventId (edit versus new) and the type, then settles the course id
	 * and binds. Existing events use their own type, and new ones use eventType.
	 */
	private void updateTitleAndCourse(@Nullable UserEvent event) {
		if (eventId != null) {
	        if (event == null) {
	            setTitleComponentText(R.string.event_details);
				titleEditText.setHint(R.string.event_title);
				startPicker.setLabel(R.string.start_time);
	        } else {
	            switch(event.type) {
		            case 8:
		            	setTitleComponentText(R.string.edit_assignment);
		    			titleEditText.setHint(R.string.assignment_title);
		    			startPicker.setLabel(R.string.due_date);
		    			break;
		            case 13:
		            	setTitleComponentText(R.string.edit_due_date);
		    			titleEditText.setHint(R.string.due_date_title);
		    			startPicker.setLabel(R.string.due_date);
		    			break;
		            case 12:
		            	setTitleComponentText(R.string.edit_exam_and_quiz);
						titleEditText.setHint(R.string.exam_and_quiz_title);
		    			startPicker.setLabel(R.string.start_time);
		    			break;
	    			default:
	    	            setTitleComponentText(R.string.edit_event);
	    				titleEditText.setHint(R.string.event_title);
	    				startPicker.setLabel(R.string.start_time);
	            }
	        }
		} else {
            switch(eventType) {
	        	case 8:
	            	setTitleComponentText(R.string.new_assignment);
					titleEditText.setHint(R.string.assignment_title);
	    			startPicker.setLabel(R.string.due_date);
	    			break;
	            case 13:
	            	setTitleComponentText(R.string.new_due_date);
					titleEditText.setHint(R.string.due_date_title);
	    			startPicker.setLabel(R.string.due_date);
	    			break;
	            case 12:
	            	setTitleComponentText(R.string.new_exam_and_quiz);
					titleEditText.setHint(R.string.exam_and_quiz_title);
	    			startPicker.setLabel(R.string.start_time);
	    			break;
    			default:
    	            setTitleComponentText(R.string.new_event);
    				titleEditText.setHint(R.string.event_title);
    				startPicker.setLabel(R.string.start_time);
            }
		}

		// Set associated course
		int course_id = 0;
        if (event == null) {
        	if (UserEvent.UserEventType.isTodo(eventType) || eventType == 12) { 
	            if (selectedCourseId != null && selectedCourseId != 0) {
	            	course_id = selectedCourseId;
				}
			}
        } else {
        	if ((UserEvent.UserEventType.isTodo(event.type) || event.type == 12 || event.type == 15) && event.extra_id != 0) {
            	course_id = event.extra_id;
            } else if (event.type == 36) {
            	if (event.ref_id != 0) course_id = event.ref_id;
            }
        }
        selectedCourseId = course_id;
        String defaultAssociateCourseText = controller.getMainActivity().getString(R.string.associate_school_course);
        // With no course, the bind happens at once with the default button text. Otherwise it
        // waits for the course lookup so the button can show the course code.
        if (course_id == 0) {
            bindEventIfActive(event, defaultAssociateCourseText);
        } else {
            controller.getScheduleManager().getSchoolCourse(course_id, new CourseLookupCallback(this, defaultAssociateCourseText, event));
        }
	}
	
	/**
	 * Returns null for no event or an empty day list. Each entry's day code is mapped to a
	 * Calendar weekday constant, which sets the matching flag; duplicates set the same flag again,
	 * and codes that map to no weekday are ignored.
	 */
	private RecurringPattern buildRecurringPattern(UserEvent event) {
        if (event == null) return null;
		List<RecurringTimeInformation> recurring_time_info = event.recurring_time_info;
        if (recurring_time_info.isEmpty()) return null;
        
        // The event end, in seconds, becomes the pattern's end in milliseconds.
        long validUntilTimeMillis =  event.end * 1000L;
        boolean mon = false;
        boolean tue = false;
        boolean wed = false;
        boolean thu = false;
        boolean fri = false;
        boolean sat = false;
        boolean sun = false;
        for (RecurringTimeInformation recurringTimeInformation : recurring_time_info) {
            if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == Calendar.MONDAY) {
                mon = true;
            } else if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == Calendar.TUESDAY) {
                tue = true;
            } else if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == Calendar.WEDNESDAY) {
                wed = true;
            } else if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == Calendar.THURSDAY) {
                thu = true;
            } else if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == Calendar.FRIDAY) {
                fri = true;
            } else if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == Calendar.SATURDAY) {
                sat = true;
            } else if (UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == Calendar.SUNDAY) {
                sun = true;
            }
        }
        return new RecurringPattern(validUntilTimeMillis, mon, tue, wed, thu, fri, sat, sun);
    }

    /**
     * Wires every view and listener and seeds the pickers with default times. It then starts
     * loadEvent and runs a first visibility pass, which bindEvent repeats once data arrives.
     */
    @Override
    public void initComponents(final View rootView) {
        titleEditText = (EditText)rootView.findViewById(R.id.subpage_user_event_title_edittext);

        descriptionTextView = (TextView)rootView.findViewById(R.id.subpage_user_event_description_edittext);
        descriptionContainer = rootView.findViewById(R.id.subpage_user_event_description_container);
        // Built once here; refreshControlVisibility attaches or removes it depending on whether
        // the title is editable.
        descriptionClickListener = new ClickListener(AnalyticsEvent2.USER_EVENT_DESCRIPTION_CLICK) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback onEffectEndCallback) {
                if (UserEventEditPage.this.readOnly) { onEffectEndCallback.complete(); return; }

                ViewUtils.DialogBuilder db = new ViewUtils.DialogBuilder(UserEventEditPage.this.controller.getMainActivity());
                db.setYesText(R.string.ok);
                db.setNoText(R.string.cancel);
                db.setTitleRes(R.string.edit_description);
                db.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                db.setInputHint(R.string.add_notes);
                db.setInputText(UserEventEditPage.this.descriptionTextView.getText().toString());
                // A null result leaves the description unchanged.
                db.setInputCallback(new ResultCallback<String>() {
                    @Override
                    public void result(@Nullable String res) {
                        if (res != null)
                            UserEventEditPage.this.descriptionTextView.setText(res);
                    }
                });
                ViewUtils.showDialogAsync(db);

                // The click effect completes right after the dialog is shown, not when the dialog
                // is answered.
                onEffectEndCallback.complete();
            }
        };


        allDayContainer = rootView.findViewById(R.id.subpage_user_event_all_day_container);
        allDayToggle = (OnOffOptionView) rootView.findViewById(R.id.subpage_user_event_all_day_onoffoptionview);

        View recurringButtonContainer = rootView.findViewById(R.id.subpage_user_event_set_recuring_button_container);
        recurringTextView = (TextView)rootView.findViewById(R.id.subpage_user_event_set_recuring_button);

        recurringContainer = rootView.findViewById(R.id.subpage_user_event_recurring_container);
        reminderContainer = rootView.findViewById(R.id.subpage_user_event_reminder_container);
        associatedCourseContainer = rootView.findViewById(R.id.subpage_user_event_associated_school_course_container);
        associateCourseButton = (Button)rootView.findViewById(R.id.new_todo_associate_school_course_button);
        associateCourseButton.setText(R.string.associate_school_course);
        associateCourseButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ASSOCIATE_SCHOOL_COURSE_BUTTON) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback onEffectEndCallback) {
                // Choosing no course resets the id to 0 and restores the default text; choosing a
                // course stores its id and shows its course_code.
                openPage(new SelectClassPage(mainView) {
                    @Override
                    protected void onCourseSelected(SchoolCourse course) {
                        if (course == null) {
                            selectedCourseId = 0;
                            associateCourseButton.setText(R.string.associate_school_course);
                        } else {
                        	selectedCourseId = course.id;
                        	associateCourseButton.setText(course.course_code);
                        }
                    }
                });
                onEffectEndCallback.complete();
            }
        });
        
        
        reminderSpinner = new LabeledValueSpinner(controller.getMainActivity(), rootView, R.id.subpage_user_event_reminder_spinner_container, R.id.subpage_user_event_reminder_spinner, R.array.eventReminderTimeStrings, R.array.eventReminderTimeValues, AnalyticsEvent2.REMINDER_VALUE_SELECTED);
        if (eventId == null) {
            // one day for to-dos and exams, one hour otherwise
            int defaultReminder = UserEvent.UserEventType.isTodo(eventType) || eventType == 12 ? 86400000 : 3600000;
            reminderSpinner.selectIndexForValue(defaultReminder);
        }
        
        locationContainer = rootView.findViewById(R.id.subpage_user_event_select_location_container);
        locationSelector = new LocationPicker(mainView, this, rootView, R.id.subpage_user_event_select_location_view, null, null, null);
        
        recurringButtonContainer.setOnClickListener(new ClickListener(AnalyticsEvent2.RECURRING_OPTIONS_BUTTON)  {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback onEffectEndCallback) {
                ViewUtils.hideKeyboard(controller.getMainActivity(), rootView);

                // The recurrence page receives the current start time and pattern. Its choice goes
                // through applyRecurring, which rejects it if the start is after the pattern's
                // end.
                openPage(new RecurringTimePage(mainView, startPicker.getTimeInMillis(), recurringPattern) {
                    @Override
                    protected void onRecurrenceSelected(RecurringPattern recurPatt) {
                        applyRecurring(recurPatt);
                    }
                });
                onEffectEndCallback.complete();
            }
        });

        deleteButton = rootView.findViewById(R.id.subpage_user_event_delete_button);
        // The button's visibility is refreshed with the other controls once the event is loaded.
        if (!readOnly) {
            deleteButton.setOnClickListener(new ClickListener(AnalyticsEvent2.DELETE_USER_EVENT_BUTTON) {
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback onEffectEndCallback) {
                    UserEventEditPage.deleteEventIfAllowed(mainView, UserEventEditPage.this, eventId, event, calendar);
                    onEffectEndCallback.complete();
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        GregorianCalendar startCal;
        GregorianCalendar endCal;

		// With a start time, the end is one hour later on the same day at the same minute, so
		// 14:30 gives 15:30; lenient fields carry 23:30 to 0:30 on the next day.
		if (startTime != null) {
	        startCal = new GregorianCalendar();
	        startCal.setTimeInMillis(startTime);
	        
	        endCal = new GregorianCalendar(startCal.get(GregorianCalendar.YEAR), startCal.get(GregorianCalendar.MONTH), startCal.get(GregorianCalendar.DAY_OF_MONTH));
	        endCal.set(GregorianCalendar.HOUR_OF_DAY, startCal.get(GregorianCalendar.HOUR_OF_DAY) + 1);
	        endCal.set(GregorianCalendar.MINUTE, startCal.get(GregorianCalendar.MINUTE));
	        
	    } 
		else {
			// Without a start time, the schedule's selected date is used. Both calendars start at
			// that day's midnight and get the current hour plus one and plus two, with minutes at
			// 0; at 14:20 they become 15:00 and 16:00.
			int eventStartHours;
			int eventEndHours;
        	GregorianCalendar start = new GregorianCalendar();
    		eventStartHours = start.get(GregorianCalendar.HOUR_OF_DAY) + 1;
    		start = new GregorianCalendar();
    		eventEndHours = start.get(GregorianCalendar.HOUR_OF_DAY) + 2;

    		SnapshotDate dtpDate = controller.getScheduleManager().getSelectedDate();
        	startCal = new GregorianCalendar(dtpDate.year, dtpDate.month, dtpDate.day);
        	startCal.set(GregorianCalendar.HOUR, eventStartHours);
        	
        	endCal = new GregorianCalendar(dtpDate.year, dtpDate.month, dtpDate.day);
        	endCal.set(GregorianCalendar.HOUR, eventEndHours);

        }
        // Initializing start & end date pickers
        startPicker = new DateTimePicker(controller.getMainActivity(), startCal, rootView);
        endDayButton = (Button)rootView.findViewById(R.id.component_date_selector_end_day_button);
        endPicker = new EndDateTimePicker(controller.getMainActivity(), endCal, rootView);
		
		// The range controller links the two pickers. On a range change, the current pattern is
		// applied again so its text and its start-after-end check stay current.
		dateRangeController = new DateRangeController(startPicker, endPicker);
		dateRangeController.setListener(new DateRangeController.DateRangeListener() {
			@Override
			public void onRangeChanged() {
                if (recurringPattern != null) applyRecurring(recurringPattern);
			}

			@Override
			public void onStartChanged() {
			}
		});
		

        endTimeContainer = rootView.findViewById(R.id.subpage_user_event_end_time_container);

        // Turning all-day on disables the time parts of both pickers and of the range controller.
        // The effect callback is not completed while bindEvent is setting values.
        allDayToggleListener = new CheckedChangeListener(AnalyticsEvent2.USER_EVENT_ALL_DAY_TOGGLE) {
            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback onEffectEndCallback) {
                UserEventEditPage.this.startPicker.setTimeEnabled(! isChecked);
                UserEventEditPage.this.endPicker.setTimeEnabled(! isChecked);
                dateRangeController.setTimeEnabled(! isChecked);
                if (! suppressChanges) onEffectEndCallback.complete();
            }
        };

		// The refresh below sets control states right away, before any asynchronous binding
		// finishes and runs it again.
		loadEvent();

        refreshControlVisibility();
    }
	
	/**
	 * An existing event marks its reminder notifications of all three types as viewed, each keyed
	 * by the same eventId.
	 */
	@Override
	protected void getViewedNotification(List<Pair<NotificationType, Integer>> notification) {
        if (eventId != null) {
            notification.add(new Pair<>(NotificationType.APP_REMINDER_EVENT, eventId));
            notification.add(new Pair<>(NotificationType.APP_REMINDER_TODO, eventId));
            notification.add(new Pair<>(NotificationType.APP_REMINDER_EXAM, eventId));
        }
    }

    @Override
	public int getLayoutID() {
		return R.layout.subpage_user_event_edit;
	}

    /**
     * Placeholder heading until updateTitleAndCourse sets the real one.
     */
    @Override
    protected int getTitleStringResId() {
        return R.string.loading;
    }


    /**
     * Sets killed first so pending callbacks stop binding. The location is cleared only if
     * initComponents has already created the selector.
     */
    @Override
    public void kill() {
        killed = true;
        if (locationSelector == null) return;
        locationSelector.clearLocation();
    }

    /**
     * New pages report add contexts for to-dos and for types 12 or 36. Among other types, a new
     * page reports ADD_USER_EVENT only for type 0; any other new type reports USER_EVENT_EDIT.
     */
    @NonNull
    @Override
    public AnalyticsContext getAnalyticsCurrentContext() {
        if (UserEvent.UserEventType.isTodo(eventType)) return eventId == null ? AnalyticsContext.ADD_TO_DO : AnalyticsContext.DUE_DATE_EDIT;
        if (eventType == 12 || eventType == 36) return eventId == null ? AnalyticsContext.NEW_EXAM : AnalyticsContext.EXAM_EDIT;
        return eventId == null && eventType == 0 ? AnalyticsContext.ADD_USER_EVENT : AnalyticsContext.USER_EVENT_EDIT;
    }
    /**
     * Validates the input and computes the times, then sends a create, a full update or a
     * reminder-only update, depending on whether the event exists and on its user_id.
     */
    @Override
    protected void actionValidateButton(final @NonNull ClickCallback onEffectEndCallback) {
    	if (killed) return;
    	
        if (titleEditText.getText().length() == 0) {
            ViewUtils.DialogBuilder db = new ViewUtils.DialogBuilder(controller.getMainActivity());
            db.setMessageRes(R.string.title_cannot_be_empty);
            ViewUtils.showDialogAsync(db);
            return;
        }

        // Types 8 and 12 cannot be saved without a course.
        if ((eventType == 8 || eventType == 12) 
        		&& (selectedCourseId == null || selectedCourseId == 0)) {

        	ViewUtils.DialogBuilder db = new ViewUtils.DialogBuilder(controller.getMainActivity());
            db.setMessageRes(R.string.you_must_select_a_course);
            ViewUtils.showDialogAsync(db);
        	return;
        }
        // Both the start and the end go through getAdjustedTime, so an all-day event saves each at
        // its day cut plus one second.
        boolean isAllDay = allDayToggle.isChecked();
        long startTimeMillis = getAdjustedTime(startPicker.getTimeInMillis(), isAllDay);
        
        long endTimeMillis;
        List<RecurringTimeInformation> timeInfoList = null;
        // A to-do saves with its end equal to its start. A repeating event ends on the pattern's
        // end date at the end picker's time, and its recurrence entries get the start and end as
        // seconds of the day.
        if (UserEvent.UserEventType.isTodo(eventType)) {
            endTimeMillis = startTimeMillis;
        } else if (recurringPattern == null) {
            endTimeMillis = endPicker.getTimeInMillis();
        } else {
            GregorianCalendar endCal = new GregorianCalendar();
            endCal.setTimeInMillis(recurringPattern.endTime);
            endCal.set(Calendar.HOUR_OF_DAY, endPicker.getHourOfDay());
            endCal.set(Calendar.MINUTE, endPicker.getMinute());
            endTimeMillis = endCal.getTimeInMillis();
            timeInfoList = recurringPattern.toRecurringTimeInfo(
                    GeneralUtils.timeOfDaySeconds(startTimeMillis),
                    GeneralUtils.timeOfDaySeconds(endPicker.getTimeInMillis()));
        }
        
    	endTimeMillis = getAdjustedTime(endTimeMillis, isAllDay);

        // Events with user_id 0 take the final branch: only the reminder is sent, with no
        // callback, and the page closes at once.
        if (event == null || event.user_id != 0) {
            setWaitViewVisible(true);

            if (event == null) {
                // The page closes only when a non-null event comes back; a null result hides the
                // wait view and keeps the edits on screen.
                controller.getScheduleManager().getUserEventsManager().createUserEvent(
                        new CreateEventRequest(eventType, titleEditText.getText().toString(), startTimeMillis, endTimeMillis)
                                .setAllDay(isAllDay)
                                .setDescription(descriptionTextView.getText().toString())
                                .setRecurringTimeInfo(timeInfoList)
                                .setAlertTime(reminderSpinner.getSelectedValue())
                                .setLocationName(locationSelector.getLocationName())
                                .setLatitude(locationSelector.getLatitude())
                                .setLongitude(locationSelector.getLongitude())
                                .setCourseId(selectedCourseId)
                                .setCallback(new ResultCallback<UserEvent>() {
                                    @Override
                                    public void result(@Nullable UserEvent userEvent) {
                                        setWaitViewVisible(false);
                                        if (userEvent == null) return;
                                        closeSubPage();
                                    }
                                }));
            } else {
            	// Types 36 and 3 pass null to setCourseId; every other type passes
            	// selectedCourseId, or 0 when it is null.
            	controller.getScheduleManager().getUserEventsManager().updateUserEvent(new UpdateUserEventRequest(event.id)
            			.setTitle(titleEditText.getText().toString())
            	        .setDescription(descriptionTextView.getText().toString())
	                    .setAllDay(isAllDay)
	                    .setStartTime(startTimeMillis)
	                    .setEndTime(endTimeMillis)
	                    .setAlertTime(reminderSpinner.getSelectedValue())
	                    .setRecurringTimeInfo(timeInfoList)
	                    .setLocationName(locationSelector.getLocationName())
	                    .setLatitude(locationSelector.getLatitude())
	                    .setLongitude(locationSelector.getLongitude())
                        .setCourseId(! (eventType == 36 || eventType == 3) ? (selectedCourseId == null ? 0 : selectedCourseId) : null)
	                    .setCallback(new ResultCallback<UserEvent>() {
	                            @Override
	                            public void result(@Nullable UserEvent userEvent) {
	                                setWaitViewVisible(false);
	                                if (userEvent == null) return;
	                                closeSubPage();
	                            }
	                        }));
            }
        } else {
            // Only the reminder can be changed on events not created by the user
            if (eventId != null) {
                controller.getScheduleManager().getUserEventsManager().updateUserEvent(new UpdateUserEventRequest(eventId)
                        .setAlertTime(reminderSpinner.getSelectedValue()));
            }
            closeSubPage();
        }
        // The effect completes as soon as the request is sent, before any answer arrives.
        onEffectEndCallback.complete();
    }

    @Override
    public void viewAdded() {
        // Only a brand-new page focuses the title and resets its text.
        super.viewAdded();
        if (event == null && eventId == null) {
            ViewUtils.focusAndResetText(controller.getMainActivity(), titleEditText);
        }
    }

    /** Binds the event once its course is known, named by its code (or the default text when the course is gone) */
    private static final class CourseLookupCallback implements ResultCallback<SchoolCourse> {
        private final UserEventEditPage page;
        private final String defaultText;
        private final UserEvent event;

        CourseLookupCallback(UserEventEditPage page, String defaultText, UserEvent event) {
            this.page = page;
            this.defaultText = defaultText;
            this.event = event;
        }

        /**
         * Runs the bind on the UI thread; a null course falls back to the default text so the page
         * still binds.
         */
        @Override
        public void result(@Nullable final SchoolCourse course) {
            page.controller.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    page.bindEventIfActive(event, course == null ? defaultText : course.course_code);
                }
            });
        }
    }
}
