/*
 * Builds the screen that creates, edits or just shows one user event: a title, description,
 * all-day switch, start and end times, recurrence, reminder, location and an attached school
 * course. initComponents binds the widgets and starts a load chain. If an event id was given, it
 * fetches the event, then its calendar, then the attached course's code and, for events with
 * user_id 0, a separately stored reminder. Each asynchronous step hops back to the UI thread
 * before the fields are filled. updateFieldsEditabilityRun then decides what is shown and editable
 * from the event type, ownership and calendar, and actionValidateButton turns the fields into a
 * create, modify or reminder-only call on the schedule manager.
 */
package com.jalladex.view.page.schedule.subpage;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.view.drawables.RERFBGDrawable;
import com.jalladex.androidutils.view.listeners.REAOnCheckListener;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.androidutils.view.uidatainfo.UIMultiIntegerChoiceFromSpinnerInfo;
import com.jalladex.controller.service.RENotificationsManager;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.controller.service.schedule.Day;
import com.jalladex.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.jalladex.controller.service.schedule.timeobjects.RecurringTimeInformationList;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.jalladex.utils.Callback;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.Utils;
import com.jalladex.utils.tuple.Tuple2NN;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.uidatainfo.UIMapLocationInfo;
import com.jalladex.view.uidatainfo.time.UIDateEndTimeInfo;
import com.jalladex.view.uidatainfo.time.UIDateIntervalInfo;
import com.jalladex.view.uidatainfo.time.UIDateStartTimeInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * This class is used to actually create and modify UserEvents (manually)
 */
public class UserEventEditSubPage extends AbstractSubPage {
    /**
     * When true, the reminder row, validate button and delete button are hidden and clicks on the
     * description open no edit dialog; every constructor shown passes false.
     */
    final private boolean viewOnlyMode;

    @Nullable
    final private Integer lockedForcedExtraId;

    /**
     * Local id of the school course the event is attached to, with 0 meaning none. It starts from
     * lockedForcedExtraId, is overwritten once the load chain works out the extra id, and is
     * changed by the course picker. Validation and the create and modify calls read it.
     */
    private Integer forcedExtraId;

    /**
     * Filled asynchronously from the event's calendar_id; while null, the event is treated as not
     * coming from an integration calendar.
     */
    @Nullable
    private UserCalendar associatedUserCalendar;

    /**
     * Null means the screen creates a new event; otherwise the event with this id is loaded and
     * edited.
     */
    @Nullable
    final private Integer originalUserEventId;

    /**
     * Loaded from originalUserEventId when not given up front, and replaced when fields are
     * filled; while null, validation takes the create path.
     */
    @Nullable
    private UserEvent originalUserEvent;

    /**
     * Type code that selects titles, hints, visible rows, validation rules and the analytics
     * context; it is replaced by the loaded event's type once that event is filled in.
     */
    private int userEventType;

    /**
     * Start time for a new event; null makes initComponents pick the next hour of today instead.
     */
    final private Long initialIntervalStartMillis;

    private EditText titleEditText;
    private TextView descriptionTextView;
    /**
     * Kept as a field so updateFieldsEditabilityRun can attach it to the description container
     * only when the description may be edited, and detach it otherwise.
     */
    private REAOnClickListener descriptionContainerClickListener;
    private View descriptionContainer;
    private View allDayContainer;
    private OnOffOptionView allDayOnOffOptionView;
    /**
     * Null until initComponents builds it, and only attached to the switch when the all-day row is
     * shown.
     */
    private REAOnCheckListener allDayCheckedChangeListener = null;
    private View recurringContainer;
    private TextView recurringTextView;
    private Button endDateButton;
    /**
     * Null means a one-off event; when set, the end date button is hidden and the saved end is
     * taken from this list's end day.
     */
    private RecurringTimeInformationList recurringTimeInformationList = null;
    private View reminderContainer;
    private UIMultiIntegerChoiceFromSpinnerInfo reminderInfo;
    private View mapLocationContainer;
    private UIMapLocationInfo mapLocationInfo;
    private UIDateStartTimeInfo startTimeInfo;
    private UIDateEndTimeInfo endTimeInfo;
    private UIDateIntervalInfo timeIntervalInfo;
    private View endTimeContainer;
    private View associatedSchoolCourseContainer;
    private Button associateSchoolCourseButton;
    private View deleteButton;

    /**
     * Set by kill so that validation and late asynchronous callbacks stop touching the widgets.
     */
    private boolean killed = false;

    /**
     * Edit a specific UserEvent
     */
    UserEventEditSubPage(MainView _mainView, int _originalUserEventId, int userEventType) {
        // Opens an existing event by id; the event itself, the start time and the course lock are
        // left null so they come from the loaded event.
        this(_mainView, _originalUserEventId, null, null, userEventType, null, false);
    }

    /**
     * All public and package constructors end here; widgets are not touched because initComponents
     * has not run yet.
     */
    private UserEventEditSubPage(MainView _mainView, @Nullable Integer _originalUserEventId, @Nullable UserEvent _originalUserEvent, Long _initialIntervalStartMillis, int userEventType, @Nullable Integer _lockedForcedExtraId, boolean _viewOnlyMode) {
        super(_mainView);

        originalUserEventId = _originalUserEventId;
        originalUserEvent = _originalUserEvent;

        initialIntervalStartMillis = _initialIntervalStartMillis;
        this.userEventType = userEventType;

        lockedForcedExtraId = _lockedForcedExtraId;
        // Without a lock the course id starts at 0, which every check in this class reads as no
        // course attached.
        forcedExtraId = _lockedForcedExtraId != null ? _lockedForcedExtraId : 0;
        viewOnlyMode = _viewOnlyMode;
    }

    /**
     * Add a new UserEvent, at a specific time
     */
    public UserEventEditSubPage(MainView _mainView, Long _initialIntervalStartMillis) {
        // New event of type 0 with no course lock, starting at the given time.
        this(_mainView, null, null, _initialIntervalStartMillis, 0, null, false);
    }

    /**
     * New event of a chosen type, optionally tied to a course that the user then cannot change.
     */
    public UserEventEditSubPage(MainView _mainView, Long _initialIntervalStartMillis, int userEventType, Integer lockedForcedExtraId) {
        this(_mainView, null, null, _initialIntervalStartMillis, userEventType, lockedForcedExtraId, false);
    }

    static void actionDeleteButton(@NonNull MainView _mainView, @NonNull final AbstractSubPage _parentPage, @Nullable Integer originalUserEventId, @Nullable final UserEvent _userEvent, @Nullable UserCalendar l_associatedUserCalendar) {
        // The delete rule is evaluated again at click time with the current values, so a click
        // does nothing when the event does not qualify.
        if (shouldDeleteButtonBeVisible(originalUserEventId, _userEvent, l_associatedUserCalendar)) {
            actionDeleteEvent(_mainView, _parentPage, _userEvent);
        }
    }

    private static void actionDeleteEvent(@NonNull final MainView _mainView, @NonNull final AbstractSubPage _parentPage, @Nullable final UserEvent _userEvent) {
        // The explicit return also keeps the Runnable below from dereferencing a null event.
        if (_userEvent == null) {
            return; // for integrity (should not happen because of shouldDeleteButtonBeVisible())
        }
        // Runs only when the user confirms. It deletes by the event's local_id through the
        // schedule manager and then closes the page that asked.
        final Runnable deleteRunnable = new Runnable() {
            @Override
            public void run() {
                _mainView.getController().getScheduleManager().applyUserEventDelete(_userEvent.local_id);
                _parentPage.closeSubPage(); // close subpage once deletion is done
            }
        };

        // Nothing is deleted until the yes option runs deleteRunnable; the no option just
        // dismisses the dialog.
        AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(_mainView.getController().getMainActivity())
                .setMessage(R.string.delete_question)
                .setYesOptionText(R.string.delete)
                .setNoOptionText(R.string.no)
                .setYesActionRunnable(deleteRunnable)
        );

    }

    public static long createNextHourStartTimeMillis(Day day) {
        int year;
        int month;
        int dayOfMonth;
        int hour;

        // With no day, the current date and hour are used, so a call at 14:40 gives today at
        // 15:00.
        if (day == null) {
            GregorianCalendar calendar = new GregorianCalendar();
            year = calendar.get(GregorianCalendar.YEAR);
            month = calendar.get(GregorianCalendar.MONTH);
            dayOfMonth = calendar.get(GregorianCalendar.DAY_OF_MONTH);
            hour = calendar.get(GregorianCalendar.HOUR_OF_DAY);
        } else {
            year = day.year;
            month = day.month;
            dayOfMonth = day.dayOfMonth;
            // With a given day the hour is fixed at 7, so the result is always 08:00 on that day.
            hour = 7;
        }

        // This constructor sets the time to midnight, which is why minutes, seconds and
        // milliseconds come out as zero.
        GregorianCalendar currentCalendar = new GregorianCalendar(year, month, dayOfMonth);

        // GregorianCalendar is lenient by default, so hour 23 + 1 = 24 rolls over to 00:00 on the
        // next day instead of failing.
        currentCalendar.set(GregorianCalendar.HOUR_OF_DAY, hour + 1);

        return currentCalendar.getTimeInMillis();
    }

    ////////////////////////////////////////////////////////////////////////////////////////

    private void fillFieldsWithUserEventInfoRun(UserEvent _originalUserEvent, long reminderTimeMillis, String associateSchoolCourseCodeButtonText) {
        // The course button text is set before the null check so that new events, which stop at
        // the next return, still get it.
        associateSchoolCourseButton.setText(associateSchoolCourseCodeButtonText); // do this first, here

        // A null event only happens in create mode or when a load returned nothing; the defaults
        // from initComponents then stay in place.
        if (_originalUserEvent == null) {
            return; // done here
        }

        // Main value
        originalUserEvent = _originalUserEvent; // in case it changed context
        // Taking the type from the loaded event means the editability rules below follow the
        // stored event rather than the constructor argument.
        userEventType = originalUserEvent.type;

        // All day related
        allDayOnOffOptionView.setChecked(_originalUserEvent.is_all_day);
        // The stored start and end are in epoch seconds; timeEpochToGregorianCalendar multiplies
        // them by 1000.
        startTimeInfo.setTime(timeEpochToGregorianCalendar(_originalUserEvent.start));
        endTimeInfo.setTime(timeEpochToGregorianCalendar(_originalUserEvent.end));

        titleEditText.setText(_originalUserEvent.title);
        descriptionTextView.setText(Utils.isStringNullOrEmpty(_originalUserEvent.description) ? "" : _originalUserEvent.description);

        // The reminder spinner is keyed by int milliseconds, so the long is narrowed; -1 selects
        // the value for no known reminder.
        reminderInfo.selectIndexForValue((int) reminderTimeMillis);

        mapLocationInfo.setSelectedLocation(_originalUserEvent.location, _originalUserEvent.latitude, _originalUserEvent.longitude);

        // A null list, for an event with no recurring entries, resets the row to its set-recurring
        // text.
        setCurrentRecurringTimeInformationList(userEventToRecurringTimeInformationList(_originalUserEvent));

        // Runs after all fields hold their loaded values, because several visibility rules read
        // the event, its type and the description text.
        updateFieldsEditabilityRun();

        // The wait view is hidden only on this path for loaded events; create mode hides it in
        // startUpdateUIWithEventRun.
        setWaitViewVisible(false);
    }

    /**
     * Last step of the load chain before filling fields: it works out the reminder time and then
     * calls the three-argument overload on the UI thread.
     */
    private void fillFieldsWithUserEventInfoRun(final UserEvent _userEvent, final String _associateSchoolCourseCodeButtonText) {
        // A killed page may still receive this call from a pending course-info callback, so it
        // stops here before touching widgets.
        if (killed) {
            return;
        }

        // For events with user_id 0, alert_time is not used; the reminder is fetched
        // asynchronously from the schedule manager by local id and type.
        if (_userEvent != null && _userEvent.user_id == 0) { // Reminder in that case
            controller.getScheduleManager().getUserEventReminderTimeMillis(_userEvent.local_id, _userEvent.type, new Callback<Long>() {
                @Override
                public void result(@Nullable final Long _result) {
                    // A null result becomes -1, the same value used when there is no event at all.
                    final long reminderTimeMillis = _result == null ? -1 : _result;
                    controller.getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fillFieldsWithUserEventInfoRun(_userEvent, reminderTimeMillis, _associateSchoolCourseCodeButtonText);
                        }
                    });
                }
            });
        } else {
            // alert_time is in seconds, so for example 900 becomes 900_000 ms before being matched
            // in the spinner.
            fillFieldsWithUserEventInfoRun(_userEvent, _userEvent == null ? -1 : _userEvent.alert_time * 1_000L, _associateSchoolCourseCodeButtonText);
        }

    }

    /**
     * Both start and end go through this before saving. All-day times lose their clock part and
     * become the value of Utils.getDayStartMillis plus 1000 ms, so 14:30 and 09:00 on the same day
     * give the same result.
     */
    private static long getTimeInMillis(long timeMillis, boolean isAllDay) {
        return isAllDay ? Utils.getDayStartMillis(timeMillis) + 1000L : timeMillis; // when all day, the saved time starts 1 sec after midnight
    }

    /**
     * Stores the recurrence choice and updates the recurrence label, the end date button and, when
     * switching between one-off and recurring, the end time.
     */
    private void setCurrentRecurringTimeInformationList(@Nullable RecurringTimeInformationList recurringTimeInformationList) {
        // hasChanges is true only when switching between null and non-null, so replacing one list
        // with another keeps the end time the user set.
        boolean hasChanges = ((recurringTimeInformationList == null && this.recurringTimeInformationList != null) || (recurringTimeInformationList != null && this.recurringTimeInformationList == null));

        this.recurringTimeInformationList = recurringTimeInformationList;

        Resources res = mainView.getController().getMainActivity().getResources();

        // One-off event: the end date button is shown again, because the end date is no longer
        // taken from the recurrence.
        if (this.recurringTimeInformationList == null) {
            recurringTextView.setText(res.getText(R.string.set_recurring));
            endDateButton.setVisibility(View.VISIBLE);
            if (hasChanges) {
                // When recurrence is removed, the end is reset to one hour after the start on the
                // same day, so a start at 09:15 gives an end at 10:15.
                int hourOfDay = startTimeInfo.getHourOfDay();
                int minute = startTimeInfo.getMinute();

                GregorianCalendar end = new GregorianCalendar();
                end.setTimeInMillis(startTimeInfo.getTimeInMillis());
                end.set(GregorianCalendar.DAY_OF_MONTH, startTimeInfo.getDayOfMonth());
                end.set(GregorianCalendar.HOUR_OF_DAY, hourOfDay + 1);
                end.set(GregorianCalendar.MINUTE, minute);
                endTimeInfo.setTime(end);
            }
        } else {
            // A start later than the recurrence end day cannot be kept; the user is told and the
            // method calls itself with null. The field is still non-null then, so hasChanges is
            // true and the one-hour end is applied.
            if (startTimeInfo.getTimeInMillis() > recurringTimeInformationList.endDayStartTimeMillis) {
                AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity())
                        .setMessage(R.string.date_change_removed_repetition));
                setCurrentRecurringTimeInformationList(null);
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the layout while the
                // recurrence end day decides the end date.
                endDateButton.setVisibility(View.INVISIBLE);
                if (hasChanges) {
                    int hourOfDay = endTimeInfo.getHourOfDay();
                    int minute = endTimeInfo.getMinute();

                    GregorianCalendar end = new GregorianCalendar();
                    end.setTimeInMillis(startTimeInfo.getTimeInMillis());
                    // When recurrence is switched on, the end takes the start's month and year,
                    // the end picker's day plus one, and the end picker's hour and minute. For
                    // example, a start on the 10th at 09:00 and an end on the 10th at 10:00 give
                    // an end on the 11th at 10:00.
                    end.set(GregorianCalendar.DAY_OF_MONTH, endTimeInfo.getDayOfMonth() + 1);
                    end.set(GregorianCalendar.HOUR_OF_DAY, hourOfDay);
                    end.set(GregorianCalendar.MINUTE, minute);

                    endTimeInfo.setTime(end);
                }

                String daysToString = recurringTimeInformationList == null ? "" :
                        RETimeFormatter.getDaysListToString(res, recurringTimeInformationList.selectedDaysOfWeek);
                String dateToString = RETimeFormatter.dateToString(controller.getMainActivity(), RETimeFormatter.REDate.fromEpochMillis(startTimeInfo.getTimeInMillis())) + " - "
                        + (recurringTimeInformationList == null ? "" :
                        RETimeFormatter.dateToString(controller.getMainActivity(), RETimeFormatter.REDate.fromEpochMillis(recurringTimeInformationList.endDayStartTimeMillis)));
                String textRepeat = res.getText(R.string.repeats_every) + " " + daysToString;

                // Two-line label: the date range from the start to the recurrence end day, then
                // the repeat text followed by the selected weekdays.
                recurringTextView.setText(dateToString + "\n" + textRepeat);
            }
        }
    }

    static boolean shouldDeleteButtonBeVisible(@Nullable Integer _originalUserEventId, @Nullable UserEvent _userEvent, @Nullable UserCalendar _associatedUserCalendar) {
        // Deletion requires a loaded event with a non-zero user_id, so an event with user_id 0
        // never qualifies whatever its calendar_id. A null calendar passes the last check; only a
        // known integration calendar blocks deletion.
        return _originalUserEventId != null && _userEvent != null         // userEvent exist
                && (_userEvent.user_id != 0 || _userEvent.calendar_id != 0) && _userEvent.user_id != 0 // user event must belong to the user
                && (_associatedUserCalendar == null || !UserCalendar.isIntegrationCalendar(_associatedUserCalendar.type)); // and must not come from an integration calendar
    }

    private void startUpdateUIWithEvent(@Nullable final UserEvent _userEvent) {
        // Without an event there is no calendar to look up, so the UI step runs directly.
        if (_userEvent == null) {
            startUpdateUIWithEvent2(null);
        } else {
            // The calendar is stored before the UI step because updateFieldsEditabilityRun and the
            // delete rule read it.
            controller.getScheduleManager().getCalendar(_userEvent.calendar_id, new Callback<UserCalendar>() {
                @Override
                public void result(@Nullable UserCalendar _result) {
                    associatedUserCalendar = _result;
                    startUpdateUIWithEvent2(_userEvent);
                }
            });
        }
    }

    private void startUpdateUIWithEvent2(@Nullable final UserEvent _userEvent) {
        // Callbacks from the schedule manager are not assumed to be on the UI thread, so every
        // widget update is posted to it.
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startUpdateUIWithEventRun(_userEvent);
            }
        });
    }

    /**
     * Entry point of the load chain, called from initComponents.
     */
    private void startUpdateUIWithEventRun() {
        // In create mode the wait view is hidden at once, and the code falls through to the final
        // call with the event still null.
        if (originalUserEventId == null) {
            setWaitViewVisible(false);
        } else if (originalUserEvent == null) {
            // For an existing id the event is fetched first; a null result still goes through the
            // chain and shows the details title.
            controller.getScheduleManager().getUserEventFromId(originalUserEventId, new Callback<UserEvent>() {
                @Override
                public void result(@Nullable UserEvent _result) {
                    startUpdateUIWithEvent(_result);
                }
            });
            return; // next is done asynchronously
        }

        // Otherwise the already known originalUserEvent is used
        startUpdateUIWithEvent(originalUserEvent);
    }

    private void startUpdateUIWithEventRun(@Nullable final UserEvent _userEvent) {
        //// Titles and hints depending on the event type
        if (originalUserEventId == null) { // Create new event
            // For new events, type codes 12, 13 and 8 each get their own title and hint strings,
            // and any other code gets the generic new-event strings. The start picker's hint
            // switches between start time and due date in the same way.
            if (userEventType == 12) {
                setTitleComponentText(R.string.new_exam_and_quiz);
                titleEditText.setHint(R.string.exam_and_quiz_title);
                startTimeInfo.setHintText(R.string.start_time);
            } else if (userEventType == 13) {
                setTitleComponentText(R.string.new_due_date);
                titleEditText.setHint(R.string.due_date_title);
                startTimeInfo.setHintText(R.string.due_date);
            } else if (userEventType == 8) {
                setTitleComponentText(R.string.new_assignment);
                titleEditText.setHint(R.string.assignment_title);
                startTimeInfo.setHintText(R.string.due_date);
            } else {
                setTitleComponentText(R.string.new_event);
                titleEditText.setHint(R.string.event_title);
                startTimeInfo.setHintText(R.string.start_time);
            }
        } else if (_userEvent == null) { // User event view
            // An id was given but no event came back, so a neutral details title is shown.
            setTitleComponentText(R.string.event_details);
            titleEditText.setHint(R.string.event_title);
            startTimeInfo.setHintText(R.string.start_time);
        } else if (_userEvent.type == 12) {
            setTitleComponentText(R.string.edit_exam_and_quiz);
            titleEditText.setHint(R.string.exam_and_quiz_title);
            startTimeInfo.setHintText(R.string.start_time);
        } else if (_userEvent.type == 13) {
            setTitleComponentText(R.string.edit_due_date);
            titleEditText.setHint(R.string.due_date_title);
            startTimeInfo.setHintText(R.string.due_date);
        } else if (_userEvent.type == 8) {
            setTitleComponentText(R.string.edit_assignment);
            titleEditText.setHint(R.string.assignment_title);
            startTimeInfo.setHintText(R.string.due_date);
        } else {
            setTitleComponentText(R.string.edit_event);
            titleEditText.setHint(R.string.event_title);
            startTimeInfo.setHintText(R.string.start_time);
        }

        //// Extra id determination
        int extraId;
        if (_userEvent == null) {
            if ((UserEvent.UserEventType.isTodo(userEventType) || userEventType == 12) && forcedExtraId != null && forcedExtraId != 0) {
                extraId = forcedExtraId; // in this case, extra id is actually forced to a given value
            } else {
                extraId = 0;
            }
        } else if ((UserEvent.UserEventType.isTodo(_userEvent.type)
                || _userEvent.type == 12
                || _userEvent.type == 15) && _userEvent.extra_id != 0) {
            // Example: a type 12 event with extra_id 42 gives extraId 42, which is later fetched
            // for its course code.
            extraId = _userEvent.extra_id;
        } else if (_userEvent.type == 36 && _userEvent.ref_id != 0) {
            // Type 36 events carry their course in ref_id rather than extra_id.
            extraId = _userEvent.ref_id;
        } else {
            extraId = 0;
        }
        // Written back so that validation, the course container's visibility and the save calls
        // use the same id as the button text.
        forcedExtraId = extraId; // for next
        ////

        final String associateSchoolCourseCodeButtonTextNone = controller.getMainActivity().getString(R.string.associate_school_course);

        // With no course the default button text is used straight away, with no lookup.
        if (extraId == 0) {
            fillFieldsWithUserEventInfoRun(_userEvent, associateSchoolCourseCodeButtonTextNone);
        } else {
            // The course lookup is asynchronous, so filling the fields waits for its result.
            controller.getScheduleManager().getSchoolCourseInfo(extraId, new Callback<SchoolCourseInfo>() {
                @Override
                public void result(@Nullable final SchoolCourseInfo _result) {
                    controller.getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A missing course info or course falls back to the default text
                            // instead of showing an empty button.
                            String associateSchoolCourseCodeButtonText = _result == null || _result.course == null ? associateSchoolCourseCodeButtonTextNone : _result.course.course_code;
                            fillFieldsWithUserEventInfoRun(_userEvent, associateSchoolCourseCodeButtonText);
                        }
                    });
                }
            });
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////

    private GregorianCalendar timeEpochToGregorianCalendar(long epochTimeSeconds) {
        // Converts stored epoch seconds into a calendar in the default time zone.
        GregorianCalendar res = new GregorianCalendar();
        // Seconds are scaled to milliseconds, so 1_000 seconds become 1_000_000 ms.
        res.setTimeInMillis(epochTimeSeconds * 1000L);
        return res;
    }

    /**
     * Works out the visible and enabled state of every row from the view-only flag, the
     * integration-calendar flag, ownership and the type, then applies it to the widgets in one
     * pass. It runs at the end of initComponents and again after an event is filled in.
     */
    private void updateFieldsEditabilityRun() {
        // A calendar that is not loaded yet counts as a non-integration calendar.
        boolean isIntegrationCalendar = associatedUserCalendar != null && UserCalendar.isIntegrationCalendar(associatedUserCalendar.type);

        ////
        boolean reminderVisible = true;
        // Every row starts hidden and locked, except the reminder, which starts visible and
        // enabled; the branches below only open things up.
        boolean isReminderEnabled = true;
        boolean isLocationVisible = false;
        boolean isLocationEnabled = false;
        boolean isDescriptionVisible = false;
        boolean isDescriptionEnabled = false;
        boolean isRecurringVisible = false;
        boolean isAssociatedSchoolCourseVisible = false;
        boolean isEndTimeVisible = false;
        boolean isTitleEnabled = false;
        boolean isAllDayVisible = false;
        boolean isAllDayEnabled = false;
        boolean isTimeEditEnabled = false;
        boolean isAssociateSchoolCourseEnabled = false;
        boolean isValidateButtonVisible = false;
        {

            // Reminders stay editable in every branch unless the calendar is an integration
            // calendar.
            isReminderEnabled = !isIntegrationCalendar;
            // View-only mode hides the reminder and keeps the validate button hidden; otherwise
            // validation is offered unless the calendar is an integration one. The type 15 branch
            // later hides both again.
            if (viewOnlyMode) {
                reminderVisible = false;
            } else {
                isValidateButtonVisible = !isIntegrationCalendar;
            }

            // Before any branch, location shows only when the loaded event has coordinates or a
            // location that is not blank after trimming.
            isLocationVisible = originalUserEvent != null && (originalUserEvent.latitude != 0 || originalUserEvent.longitude != 0
                    || !Utils.isTrimmedStringNullOrEmpty(originalUserEvent.location));

            // Read from the widget, so this call must come after the description has been filled
            // in for empty descriptions to be hidden where the rules say so.
            boolean isDescriptionEmpty = Utils.isStringNullOrEmpty(descriptionTextView.getText().toString());
            // Events being created, or events with a non-zero user_id, follow the per-type rules;
            // events with user_id 0 go to the reminder-only branch.
            if (originalUserEvent == null || originalUserEvent.user_id != 0) {
                // Type 12 is fully editable outside integration calendars, including location,
                // all-day and end time, and shows the course row.
                if (userEventType == 12) {
                    isTitleEnabled = !isIntegrationCalendar;

                    // A course lock from the opener disables the picker even when everything else
                    // is editable.
                    isAssociateSchoolCourseEnabled = !isIntegrationCalendar && lockedForcedExtraId == null;

                    isDescriptionVisible = !isDescriptionEmpty || !isIntegrationCalendar;
                    isDescriptionEnabled = !isIntegrationCalendar;

                    isLocationVisible = true;
                    isLocationEnabled = !isIntegrationCalendar;
                    isAllDayVisible = true;
                    isAllDayEnabled = !isIntegrationCalendar;

                    isTimeEditEnabled = !isIntegrationCalendar;
                    isEndTimeVisible = true;

                    isAssociatedSchoolCourseVisible = true;
                } else if (userEventType == 36) {
                    // Type 36 shows times, the all-day row and the course row but leaves
                    // everything locked; the description is shown only when it has text.
                    isDescriptionVisible = !isDescriptionEmpty;

                    isEndTimeVisible = true;
                    isAllDayVisible = true;

                    isAssociatedSchoolCourseVisible = true;
                } else if (userEventType == 3) {
                    // Type 3 is like type 36 but without the course row.
                    isDescriptionVisible = !isDescriptionEmpty;

                    isEndTimeVisible = true;
                    isAllDayVisible = true;
                } else if (UserEvent.UserEventType.isTodo(userEventType)) {
                    isTitleEnabled = !isIntegrationCalendar;

                    isAssociatedSchoolCourseVisible = originalUserEvent == null || originalUserEvent.type == 8;
                    isAssociateSchoolCourseEnabled = !isIntegrationCalendar && lockedForcedExtraId == null;

                    isDescriptionVisible = !isDescriptionEmpty || !isIntegrationCalendar;
                    isDescriptionEnabled = !isIntegrationCalendar;

                    isLocationVisible = false;
                    isLocationEnabled = false;
                    isAllDayVisible = false;
                    isAllDayEnabled = false;

                    isEndTimeVisible = false;
                    isTimeEditEnabled = !isIntegrationCalendar;
                } else if (userEventType == 15) {
                    // Type 15 is fully read-only: reminder and validate button are hidden and only
                    // the times and course row are shown.
                    isDescriptionVisible = false;
                    isLocationVisible = false;
                    isEndTimeVisible = true;

                    isTitleEnabled = false;
                    isAssociatedSchoolCourseVisible = true;
                    reminderVisible = false;

                    isValidateButtonVisible = false;
                } else {
                    // All other types get the general event layout, which is the only one with the
                    // recurrence row.
                    isTitleEnabled = !isIntegrationCalendar;

                    // Recurrence is offered only outside integration calendars.
                    isRecurringVisible = !isIntegrationCalendar;
                    isAllDayVisible = true;
                    isAllDayEnabled = !isIntegrationCalendar;
                    isEndTimeVisible = true;
                    isTimeEditEnabled = !isIntegrationCalendar;

                    isDescriptionVisible = !isDescriptionEmpty || !isIntegrationCalendar;
                    isDescriptionEnabled = !isIntegrationCalendar;

                    isLocationVisible = true;
                    isLocationEnabled = !isIntegrationCalendar;
                }
            } else { // event not created by the user -> only the reminder can be edited
                // Events with user_id 0 show their times and all-day state but keep every field
                // locked, leaving only the reminder.
                isEndTimeVisible = !UserEvent.UserEventType.isTodo(userEventType);
                isAllDayVisible = !UserEvent.UserEventType.isTodo(userEventType) && originalUserEvent.is_all_day;
                isDescriptionVisible = !isDescriptionEmpty;
            }

        }

        //// Locks & change visibility
        ////// Title frame depending on isEditable
        ViewGroup.LayoutParams layoutParams = titleEditText.getLayoutParams();
        // An editable title is a fixed-height single line; a locked title wraps and grows so long
        // titles can still be read in full.
        if (isTitleEnabled) {
            titleEditText.setEnabled(true);
            titleEditText.setSingleLine(true);
            layoutParams.height = controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.default_square_button_size);
        } else {
            // Disabling the field also blocks typing, so a locked title cannot change the saved
            // value.
            titleEditText.setEnabled(false);
            titleEditText.setSingleLine(false);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        titleEditText.setLayoutParams(layoutParams);
        //////
        reminderContainer.setVisibility(reminderVisible ? View.VISIBLE : View.GONE);
        reminderInfo.setEnabled(isReminderEnabled);
        //////
        recurringContainer.setVisibility(isRecurringVisible ? View.VISIBLE : View.GONE);

        // The course row is shown only if the type allows it and the user can pick a course or one
        // is already attached, so read-only events without a course hide it.
        associatedSchoolCourseContainer.setVisibility(isAssociatedSchoolCourseVisible && (isAssociateSchoolCourseEnabled || forcedExtraId != 0) ? View.VISIBLE : View.GONE);
        associateSchoolCourseButton.setEnabled(isAssociateSchoolCourseEnabled);
        //////
        if (isLocationVisible) {
            mapLocationContainer.setVisibility(View.VISIBLE);
            // The location row may be visible but locked, as for the initial location check when
            // no type branch enables it.
            mapLocationInfo.setSelectionButtonEnabled(isLocationEnabled);
        } else {
            mapLocationContainer.setVisibility(View.GONE);
        }
        //////
        if (isAllDayVisible) {
            allDayContainer.setVisibility(View.VISIBLE);
            allDayOnOffOptionView.setEnabled(isAllDayEnabled);
            // The all-day listener is attached here rather than in initComponents, and only when
            // the row is shown.
            allDayOnOffOptionView.setOnCheckedChangeListener(allDayCheckedChangeListener);
        } else {
            allDayContainer.setVisibility(View.GONE);
        }
        //////
        startTimeInfo.setButtonsEnabled(isTimeEditEnabled);
        // Start and end pickers are locked and unlocked together, so the start can never be edited
        // alone.
        endTimeInfo.setButtonsEnabled(isTimeEditEnabled);
        endTimeContainer.setVisibility(isEndTimeVisible ? View.VISIBLE : View.GONE);
        //////
        descriptionContainer.setVisibility(isDescriptionVisible ? View.VISIBLE : View.GONE);
        // An editable description gets a light background and the edit click listener; a read-only
        // one is transparent and its click listener is cleared.
        if (isDescriptionVisible) {
            if (isDescriptionEnabled) {
                RERFBGDrawable.createSquareLightBgNoBorder(descriptionContainer);
            } else {
                descriptionContainer.setBackgroundResource(R.color.transparent);
            }
            // Clearing the listener matters when a later call locks a description that an earlier
            // call had made editable.
            descriptionContainer.setOnClickListener(isDescriptionEnabled ? descriptionContainerClickListener : null);
        }
        //////
        setValidateButtonVisible(isValidateButtonVisible);
        // Delete is shown only outside view-only mode and when shouldDeleteButtonBeVisible accepts
        // the current event and calendar, so it appears once both are loaded.
        deleteButton.setVisibility(viewOnlyMode || !shouldDeleteButtonBeVisible(originalUserEventId, originalUserEvent, associatedUserCalendar) ? View.GONE : View.VISIBLE);
    }

    private RecurringTimeInformationList userEventToRecurringTimeInformationList(UserEvent userEvent) {
        // Null for no event and null for an event with no recurring entries; null is this class's
        // marker for a one-off event.
        if (userEvent == null) {
            return null;
        }
        List<RecurringTimeInformation> recurringTimeInfos = userEvent.recurring_time_info;
        // An empty recurring list returns early, so an event with no entries is treated as
        // one-off.
        if (recurringTimeInfos.isEmpty()) {
            return null;
        }

        // The event's end, in epoch seconds, is taken as the end day of the recurrence.
        long endDayStartTimeMillis = userEvent.end * 1000L;
        boolean hasMonday = false;
        boolean hasTuesday = false;
        boolean hasWednesday = false;
        boolean hasThursday = false;
        boolean hasFriday = false;
        boolean hasSaturday = false;
        boolean hasSunday = false;

        // Each entry's day code is mapped to a java.util.Calendar weekday, and the matching flag
        // is set. Repeated days set the same flag again, and codes that map to no weekday are
        // ignored.
        for (RecurringTimeInformation info : recurringTimeInfos) {
            if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == Calendar.MONDAY) {
                hasMonday = true;
            } else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == Calendar.TUESDAY) {
                hasTuesday = true;
            } else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == Calendar.WEDNESDAY) {
                hasWednesday = true;
            } else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == Calendar.THURSDAY) {
                hasThursday = true;
            } else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == Calendar.FRIDAY) {
                hasFriday = true;
            } else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == Calendar.SATURDAY) {
                hasSaturday = true;
            } else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == Calendar.SUNDAY) {
                hasSunday = true;
            }
        }

        // Only the end day and the weekday flags are kept; the per-entry times come back from the
        // start and end pickers when saving.
        return new RecurringTimeInformationList(endDayStartTimeMillis, hasMonday, hasTuesday, hasWednesday, hasThursday, hasFriday, hasSaturday, hasSunday);
    }

    ////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public int getLayoutID() {
        // Layout that initComponents expects to contain every view id it looks up.
        return R.layout.subpage_user_event_edit;
    }

    @Override
    protected int getTitleStringResId() {
        // The loading title shows until the load chain sets a title for the event type.
        return R.string.loading;
    }

    @Override
    protected void getViewedNotification(List<Tuple2NN<RENotificationsManager.NotificationsTag, Integer>> _notificationsOutput) {
        if (originalUserEventId != null) { // reminders of this specific event are marked as viewed
            _notificationsOutput.add(new Tuple2NN<>(RENotificationsManager.NotificationsTag.APP_REMINDER_EVENT, originalUserEventId));
            _notificationsOutput.add(new Tuple2NN<>(RENotificationsManager.NotificationsTag.APP_REMINDER_TODO, originalUserEventId));
            _notificationsOutput.add(new Tuple2NN<>(RENotificationsManager.NotificationsTag.APP_REMINDER_EXAM, originalUserEventId));
        }
    }

    @Override
    protected void actionValidateButton(REAUIActionListenerCallback actionCallback) {
        // Once killed, pressing validate does nothing.
        if (killed) {
            return;
        }

        // An empty title shows a message and leaves the page open with its input intact.
        if (titleEditText.getText().length() == 0) {
            AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity()).setMessage(R.string.title_cannot_be_empty));
            return;
        }
        // Types 8 and 12 cannot be saved without a course, so a value of 0 shows the
        // must-select-a-course message.
        if ((userEventType == 8 || userEventType == 12)
                && (forcedExtraId == null || forcedExtraId == 0)) {
            AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity()).setMessage(R.string.you_must_select_a_course));
            return;
        }

        boolean isAllDay = allDayOnOffOptionView.isChecked();
        // The start is saved with the all-day adjustment from getTimeInMillis.
        long userEventStartMillis = getTimeInMillis(startTimeInfo.getTimeInMillis(), isAllDay);

        long endTime;
        List<com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation> userEventRecurringTimeInformation;
        if (recurringTimeInformationList == null) {
            // A one-off event saves the end picker's value directly, with no recurrence list.
            endTime = endTimeInfo.getTimeInMillis();
            userEventRecurringTimeInformation = null;
        } else {
            GregorianCalendar recurringEndTimeCal = new GregorianCalendar();
            // For a recurring event the end is the recurrence end day at the end picker's hour and
            // minute. An end day at midnight and an end picker at 10:30 give that day at 10:30.
            recurringEndTimeCal.setTimeInMillis(recurringTimeInformationList.endDayStartTimeMillis);
            recurringEndTimeCal.set(GregorianCalendar.HOUR_OF_DAY, endTimeInfo.getHourOfDay());
            recurringEndTimeCal.set(GregorianCalendar.MINUTE, endTimeInfo.getMinute());
            endTime = recurringEndTimeCal.getTimeInMillis();
            // Each weekday entry gets its start and end times as offsets from the start of their
            // own days, taken from the adjusted start and the raw end picker time.
            userEventRecurringTimeInformation = recurringTimeInformationList.toUserEventRecuringTimeInformationList(Utils.timeMillisToSecondsFromDayStart(userEventStartMillis), Utils.timeMillisToSecondsFromDayStart(endTimeInfo.getTimeInMillis()));
        }
        // The end gets the same all-day adjustment as the start, so an all-day event saves both
        // ends one second after their days' starts.
        long userEventEndMillis = getTimeInMillis(endTime, isAllDay);

        // Events with user_id 0 only get their reminder saved; every other field change is
        // dropped.
        if (originalUserEvent != null && originalUserEvent.user_id == 0) {
            if (originalUserEventId != null) {
                controller.getScheduleManager().applyUserEventModifyReminder(originalUserEventId, reminderInfo.getSelectedValue());
            }
        } else if (userEventType == 36 || userEventType == 3) {
            // Types 36 and 3 can only be modified; without a loaded event the method returns and
            // the page stays open.
            if (originalUserEvent == null) {
                return;
            }
            // The extra id is passed as null here, unlike the general modify call below.
            controller.getScheduleManager().applyUserEventModify(
                    originalUserEvent.local_id,
                    titleEditText.getText().toString(),
                    descriptionTextView.getText().toString(),
                    isAllDay,
                    userEventStartMillis,
                    userEventEndMillis,
                    reminderInfo.getSelectedValue(),
                    userEventRecurringTimeInformation,
                    mapLocationInfo.getSelectedLocationDescription(),
                    mapLocationInfo.getSelectedLocationLatitude(),
                    mapLocationInfo.getSelectedLocationLongitude(),
                    null
            );
        } else {
            if (originalUserEvent == null) {
                if (UserEvent.UserEventType.isTodo(userEventType)) {
                    controller.getScheduleManager().applyTodoCreate(
                            titleEditText.getText().toString(),
                            descriptionTextView.getText().toString(),
                            userEventStartMillis,
                            reminderInfo.getSelectedValue(),
                            forcedExtraId == null ? 0 : forcedExtraId
                    );
                } else {
                    // Any other new event is created with every field and the current course id, 0
                    // meaning none.
                    controller.getScheduleManager().applyUserEventCreate(
                            userEventType,
                            titleEditText.getText().toString(),
                            descriptionTextView.getText().toString(),
                            isAllDay,
                            userEventStartMillis,
                            userEventEndMillis,
                            reminderInfo.getSelectedValue(),
                            userEventRecurringTimeInformation,
                            mapLocationInfo.getSelectedLocationDescription(),
                            mapLocationInfo.getSelectedLocationLatitude(),
                            mapLocationInfo.getSelectedLocationLongitude(),
                            forcedExtraId != null ? forcedExtraId : 0
                    );
                }

            } else { // update
                // Existing events are modified by local_id with all fields and the current course
                // id.
                controller.getScheduleManager().applyUserEventModify(
                        originalUserEvent.local_id,
                        titleEditText.getText().toString(),
                        descriptionTextView.getText().toString(),
                        isAllDay,
                        userEventStartMillis,
                        userEventEndMillis,
                        reminderInfo.getSelectedValue(),
                        userEventRecurringTimeInformation,
                        mapLocationInfo.getSelectedLocationDescription(),
                        mapLocationInfo.getSelectedLocationLatitude(),
                        mapLocationInfo.getSelectedLocationLongitude(),
                        forcedExtraId != null ? forcedExtraId : 0
                );
            }
        }

        // The page is closed before the UI action is reported complete, and only on the paths that
        // reach this point.
        closeSubPage();
        actionCallback.onUIActionCompleted();
    }

    @Override
    @NonNull
    public AppContext getAnalyticsCurrentContext() {
        if (UserEvent.UserEventType.isTodo(userEventType)) {
            return originalUserEventId == null ? AppContext.ADD_TO_DO : AppContext.DUE_DATE_EDIT;
        } else if (userEventType == 12 || userEventType == 36) {
            return originalUserEventId == null ? AppContext.NEW_EXAM : AppContext.EXAM_EDIT;
        } else {
            // The add context is used only for new events of type 0; a new event of any other
            // unmatched type is reported as an edit.
            return originalUserEventId == null && userEventType == 0 ? AppContext.ADD_USER_EVENT : AppContext.USER_EVENT_EDIT;
        }
    }

    @Override
    public void initComponents(final View _inflatedView) {
        // Widgets are bound here, the listeners and time pickers are set up, and the load chain
        // and first editability pass run at the end.
        titleEditText = (EditText) _inflatedView.findViewById(R.id.subpage_user_event_title_edittext);
        descriptionTextView = (TextView) _inflatedView.findViewById(R.id.subpage_user_event_description_edittext);

        //
        descriptionContainer = _inflatedView.findViewById(R.id.subpage_user_event_description_container);
        // Created once and attached or detached later by updateFieldsEditabilityRun.
        descriptionContainerClickListener = new REAOnClickListener(AppAction.USER_EVENT_DESCRIPTION_CLICK) {
            @Override
            public void onClickImpl(View inflatedView, REAUIActionListenerCallback customCallback) {
                // In view-only mode the click only reports completion and opens no dialog.
                if (!viewOnlyMode) {
                    AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity())
                            .setYesOptionText(R.string.ok).setNoOptionText(R.string.cancel)
                            .setTitle(R.string.edit_description)
                            .setTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                            .setInputTextHint(R.string.add_notes).setInitialInputText(descriptionTextView.getText().toString())
                            .setOutputTextCallback(new Callback<String>() {
                                @Override
                                public void result(@Nullable String result) {
                                    // A null result, as from cancel, leaves the description as it
                                    // was.
                                    if (result != null) {
                                        descriptionTextView.setText(result);
                                    }
                                }
                            }));
                }
                customCallback.onUIActionCompleted();
            }
        };

        allDayContainer = _inflatedView.findViewById(R.id.subpage_user_event_all_day_container);
        allDayOnOffOptionView = (OnOffOptionView) _inflatedView.findViewById(R.id.subpage_user_event_all_day_onoffoptionview);
        View recurringChooseLinearLayout = _inflatedView.findViewById(R.id.subpage_user_event_set_recuring_button_container);
        recurringTextView = (TextView) _inflatedView.findViewById(R.id.subpage_user_event_set_recuring_button);
        recurringContainer = _inflatedView.findViewById(R.id.subpage_user_event_recurring_container);
        reminderContainer = _inflatedView.findViewById(R.id.subpage_user_event_reminder_container);

        associatedSchoolCourseContainer = _inflatedView.findViewById(R.id.subpage_user_event_associated_school_course_container);
        associateSchoolCourseButton = (Button) _inflatedView.findViewById(R.id.new_todo_associate_school_course_button);
        // Default text until the load chain sets the course code.
        associateSchoolCourseButton.setText(R.string.associate_school_course);
        associateSchoolCourseButton.setOnClickListener(new REAOnClickListener(AppAction.ASSOCIATE_SCHOOL_COURSE_BUTTON) {
            @Override
            public void onClickImpl(View v, REAUIActionListenerCallback callback) {
                // Choosing no course resets the id to 0; choosing one stores its local_id and
                // shows its course code.
                openPage(new SelectClassSubPage(mainView) {
                    @Override
                    protected void schoolCourseSelected(SchoolCourse schoolCourse) {
                        // The editability pass is not rerun here, so row visibility stays as it
                        // was until the next pass.
                        if (schoolCourse == null) {
                            forcedExtraId = 0;
                            associateSchoolCourseButton.setText(R.string.associate_school_course);
                        } else {
                            forcedExtraId = schoolCourse.local_id;
                            associateSchoolCourseButton.setText(schoolCourse.course_code);
                        }
                    }
                });
                callback.onUIActionCompleted();
            }
        });

        reminderInfo = new UIMultiIntegerChoiceFromSpinnerInfo(controller.getMainActivity(), _inflatedView,
                R.id.subpage_user_event_reminder_spinner, R.array.eventReminderTimeStrings, R.array.eventReminderTimeValues,
                AppAction.REMINDER_VALUE_SELECTED
        );
        if (originalUserEventId == null) {
            if (UserEvent.UserEventType.isTodo(userEventType) || userEventType == 12) {
                reminderInfo.selectIndexForValue(1 * 86_400_000); // 1 day
            } else {
                reminderInfo.selectIndexForValue(60 * 60_000); // 1 hour
            }
        }

        mapLocationContainer = _inflatedView.findViewById(R.id.subpage_user_event_select_location_container);
        // Keeps a reference so kill can release it.
        mapLocationInfo = new UIMapLocationInfo(mainView, this, _inflatedView,
                R.id.subpage_user_event_select_location_view, null, null, null);


        recurringChooseLinearLayout.setOnClickListener(new REAOnClickListener(AppAction.RECURRING_OPTIONS_BUTTON) {
            @Override
            public void onClickImpl(View v, REAUIActionListenerCallback callback) {
                // The keyboard is hidden before the recurrence page opens over this one.
                AndroidUtils.hideSoftKeyboard(controller.getMainActivity(), _inflatedView);
                // The recurrence page gets the current start time and list, and its result goes
                // through setCurrentRecurringTimeInformationList so the label and end time stay in
                // step.
                openPage(new SelectRecurringTimeSubPage(mainView, startTimeInfo.getTimeInMillis(), recurringTimeInformationList) {
                    @Override
                    protected void recurringTimeInformationListSelected(RecurringTimeInformationList _newRecurringTimeInformationList) {
                        setCurrentRecurringTimeInformationList(_newRecurringTimeInformationList);
                    }
                });

                callback.onUIActionCompleted();
            }
        });

        deleteButton = _inflatedView.findViewById(R.id.subpage_user_event_delete_button);
        // The delete button visibility is decided each time the editability is updated, so it
        // follows the event and calendar once they are loaded.
        deleteButton.setOnClickListener(new REAOnClickListener(AppAction.DELETE_USER_EVENT_BUTTON) {
            @Override
            public void onClickImpl(View v, REAUIActionListenerCallback customCallback) {
                // Passes the current field values, which the load chain may have updated since
                // this listener was created.
                actionDeleteButton(mainView, UserEventEditSubPage.this, originalUserEventId, originalUserEvent, associatedUserCalendar);
                customCallback.onUIActionCompleted();
            }
        });

        //////
        GregorianCalendar startGregTime;
        GregorianCalendar endGregTime;

        // Without a given start, the default is today, from the schedule manager, one hour after
        // the current hour, with the end one hour later.
        if (initialIntervalStartMillis == null) {
            // The current hour is read twice from two separate calendars to get the start and end
            // hours.
            int nextHourPlusOne = new GregorianCalendar().get(GregorianCalendar.HOUR_OF_DAY) + 1;
            int nextHourPlusTwo = new GregorianCalendar().get(GregorianCalendar.HOUR_OF_DAY) + 2;
            GregorianCalendar dayDate = controller.getScheduleManager().getTodaysDay().getGregorianCalendar();
            startGregTime = new GregorianCalendar(dayDate.get(GregorianCalendar.YEAR), dayDate.get(GregorianCalendar.MONTH), dayDate.get(GregorianCalendar.DAY_OF_MONTH));
            startGregTime.set(GregorianCalendar.HOUR, nextHourPlusOne);
            endGregTime = new GregorianCalendar(dayDate.get(GregorianCalendar.YEAR), dayDate.get(GregorianCalendar.MONTH), dayDate.get(GregorianCalendar.DAY_OF_MONTH));
            endGregTime.set(GregorianCalendar.HOUR, nextHourPlusTwo);
        } else {
            startGregTime = new GregorianCalendar();
            startGregTime.setTimeInMillis(initialIntervalStartMillis);
            endGregTime = new GregorianCalendar(startGregTime.get(GregorianCalendar.YEAR), startGregTime.get(GregorianCalendar.MONTH), startGregTime.get(GregorianCalendar.DAY_OF_MONTH));
            // With a given start, the end is one hour later at the same minute, so 14:20 gives
            // 15:20, and 23:20 rolls over to 00:20 the next day.
            endGregTime.set(GregorianCalendar.HOUR_OF_DAY, startGregTime.get(GregorianCalendar.HOUR_OF_DAY) + 1);
            endGregTime.set(GregorianCalendar.MINUTE, startGregTime.get(GregorianCalendar.MINUTE));
        }

        startTimeInfo = new UIDateStartTimeInfo(controller.getMainActivity(), startGregTime, _inflatedView);
        endDateButton = (Button) _inflatedView.findViewById(R.id.component_date_selector_end_day_button);
        endTimeInfo = new UIDateEndTimeInfo(controller.getMainActivity(), endGregTime, _inflatedView);
        // Links the start and end pickers so that interval changes are reported through the
        // listener below.
        timeIntervalInfo = new UIDateIntervalInfo(startTimeInfo, endTimeInfo);
        timeIntervalInfo.setUiDateIntervalInfoListener(new UIDateIntervalInfo.UIDateIntervalInfoListener() {
            @Override
            public void startDateChanged() {
                // Reapplying the same list leaves hasChanges false, so this only checks the new
                // start against the recurrence end day and refreshes the label.
                if (recurringTimeInformationList != null) {
                    setCurrentRecurringTimeInformationList(recurringTimeInformationList);
                }
            }

            @Override
            public void endDateChanged() {
            }
        });

        endTimeContainer = _inflatedView.findViewById(R.id.subpage_user_event_end_time_container);
        //////


        //////
        allDayCheckedChangeListener = new REAOnCheckListener(AppAction.USER_EVENT_ALL_DAY_TOGGLE) {
            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, REAUIActionListenerCallback customCallback) {
                startTimeInfo.setTimeButtonVisible(!isChecked);
                endTimeInfo.setTimeButtonVisible(!isChecked);
                // All-day events hide the clock buttons and turn off the start/end consistency
                // checks.
                timeIntervalInfo.setConsistencyEnforced(!isChecked);
                customCallback.onUIActionCompleted();
            }
        };
        //////

        startUpdateUIWithEventRun();
        // This first pass uses the state known now; the load chain calls it again once an event is
        // filled in.
        updateFieldsEditabilityRun();
    }

    @Override
    public void kill() {
        // Set before anything else so pending callbacks see it even if the map component was never
        // created.
        killed = true;
        // kill can come before initComponents, when the map component does not exist yet.
        if (mapLocationInfo == null) {
            return;
        }

        mapLocationInfo.kill();

    }


    @Override
    public void viewAdded() {
        // The keyboard opens on the title only in create mode, with the cursor at the end of any
        // text.
        super.viewAdded();

        if (originalUserEvent == null && originalUserEventId == null) {
            AndroidUtils.showSoftKeyboardWithCursorAtTheEnd(controller.getMainActivity(), titleEditText);
        }
    }

}
