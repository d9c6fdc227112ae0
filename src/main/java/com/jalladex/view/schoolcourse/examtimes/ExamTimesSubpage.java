/*
 * Shows a course's exam times in a list and lets the user add each one to, or remove it from,
 * their schedule as a user event. The row adapter takes the exam's id as the key into
 * addedEventIds, which holds the extra ids of the user's loaded events. It uses that set to choose
 * between the add and remove buttons. Adding or removing an exam calls refreshUI, which reloads
 * the user events, refills the set on the UI thread and rebinds the rows. initComponents must run
 * before refreshUI because the reload callback uses examAdapter.
 */
package com.jalladex.view.schoolcourse.examtimes;

import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.schedule.events.api.requests.CreateEventRequest;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.imaging.ViewUtils;

/**
 * Subpage in which exam times are displayed (added to schedule, if any).
 */
public class ExamTimesSubpage extends SubPage {

    /**
     * Extra ids of the user's events from the last load. It is a set, so events that share an
     * extra id collapse into one entry. It is only read and written through isAdded and the
     * UI-thread runnable in refreshUI.
     */
    private final Set<Integer> addedEventIds = new TreeSet<>();

    private ItemListAdapter<SchoolCourseExamTime> examAdapter;
    @NonNull
    private final List<SchoolCourseExamTime> examTimes;

    public ExamTimesSubpage(MainViewController mainViewController, @NonNull List<SchoolCourseExamTime> examTimes) {
        super(mainViewController);
        this.examTimes = examTimes;
    }

    /**
     * Builds a CreateEventRequest from the exam's course, section, instructor, time and location,
     * and stores the exam id as the extra id. A later load can then match the event back to this
     * row.
     */
    private void addToSchedule(SchoolCourseExamTime exam) {
        String examEventName = controller.getMainActivity().getString(R.string.x_exams, exam.course_code);
        String examDetails = controller.getMainActivity().getString(R.string.section) + " "  + exam.section_name + " | " + buildDetails(exam);
        // Exam times are Unix seconds and the request takes milliseconds, so each value is
        // multiplied by SECOND_IN_MILLIS.
        long startMillis = (long) exam.start_time * DateUtils.SECOND_IN_MILLIS;
        // Without an end time, the event ends 60 seconds after the start
        long endTime = exam.end_time == -1 ? exam.start_time + 60 : exam.end_time;

        // For example, start_time 1000 with end_time -1 gives endTime 1060 and endMillis
        // 1,060,000.
        long endMillis = endTime * DateUtils.SECOND_IN_MILLIS;
        controller.getModel().getUserEventsManager().createUserEvent(new CreateEventRequest(36, examEventName, startMillis, endMillis)
                .setDescription(examDetails)
                .setLocationName(exam.location)
                .setLatitude(exam.latitude)
                .setLongitude(exam.longitude)
                .setExtraId(exam.id)
                .setCourseId(exam.school_course_id));

        ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.added_to_schedule);
        // Reloads the user events so this exam's row switches to the remove button once the new
        // event appears in the loaded list.
        refreshUI();
    }

    /**
     * True when a loaded user event carries this exam id as its extra id.
     */
    private boolean isAdded(int ready_id) {
        return addedEventIds.contains(ready_id);
    }

    /**
     * Each row is inflated once per recycled view, and its view holder is stored as the view tag
     * so later bindings skip the findViewById lookups.
     */
    private ItemListAdapter<SchoolCourseExamTime> createAdapter() {
        return new ItemListAdapter<SchoolCourseExamTime>(controller.getMainActivity(), android.R.layout.simple_list_item_1, examTimes) {
            @Override
            @NonNull
            public View getItemView(int position, View __, ViewGroup parent) {
                final SchoolCourseExamTime exam = getItem(position);
                View listItemView = __;
                if (__ == null) {
                    listItemView = ViewUtils.getLayoutInflater(controller.getMainActivity()).inflate(R.layout.subpage_school_course_exam_time_list_element, parent, false);
                    listItemView.setTag(new ExamTimeViewHolder(listItemView));
                }

                // A recycled view may still show another exam, so every text, visibility and
                // listener below is set again on each bind.
                ExamTimeViewHolder h = (ExamTimeViewHolder) listItemView.getTag();
                h.titleText.setText(exam.course_name);
                h.sectionText.setText(controller.getMainActivity().getString(R.string.section_x_exam, exam.section_name));
                h.detailsText.setText(buildDetails(exam));
                // The time shows as the full start date-time, followed by " - " and the end time
                // of day when end_time is not -1.
                String timeAndDuration = RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromUnixSeconds(exam.start_time));
                timeAndDuration += exam.end_time == -1 ? "" : " - " + RETimeFormatter.timeOfDayToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromUnixSeconds(exam.end_time));
                h.timeText.setText(timeAndDuration);
                if (GeneralUtils.isEmpty(exam.location)) {
                    h.locationText.setText(controller.getMainActivity().getString(R.string.location_not_available));
                } else {
                    h.locationText.setText(exam.location);
                }

                // Only one of the two buttons is visible. Each branch sets the listener of the
                // button it shows and hides the other button.
                if (isAdded(exam.id)) {
                    h.addButton.setVisibility(View.GONE);
                    h.removeButton.setVisibility(View.VISIBLE);
                    h.removeButton.setOnClickListener(new ClickListener(AnalyticsEvent2.REMOVE_BUTTON) {
                        @Override
                        public void onClickImpl(View v, @NonNull ClickCallback clickedCallback) {
                            removeFromSchedule(exam);
                            clickedCallback.complete();
                        }
                    });
                } else {
                    h.addButton.setVisibility(View.VISIBLE);
                    h.addButton.setOnClickListener(new ClickListener(AnalyticsEvent2.EXAM_TIME_ADD_BUTTON) {
                        @Override
                        public void onClickImpl(View v, @NonNull ClickCallback clickedCallback) {
                            addToSchedule(exam);

                            clickedCallback.complete();
                        }
                    });
                    h.removeButton.setVisibility(View.GONE);
                }

                return listItemView;
            }
        };
    }

    /**
     * Asks the user events manager to remove the event keyed by exam.id, then reloads so the row
     * goes back to the add button.
     */
    private void removeFromSchedule(SchoolCourseExamTime exam) {
        controller.getModel().getUserEventsManager().removeUserEvent(exam.id);
        ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.removed_from_schedule);
        refreshUI();
    }

    /**
     * Shared by the row details text and the added event's description, so both show the same
     * instructor and name-range text.
     */
    private String buildDetails(SchoolCourseExamTime exam) {
        return controller.getMainActivity().getString(R.string.instructor_x_names_y_z,
                exam.instructor_name,
                exam.name_start,
                exam.name_end);
    }

    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.SCHOOL_COURSE_EXAM_TIMES;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_school_course_exam_times;
    }

    @Override
    public void initComponents(View parent) {
        // With no exam times, the title gets an empty course code. Otherwise the first exam's code
        // is used for the whole list.
        String courseCode = examTimes.isEmpty() ? "" : examTimes.get(0).course_code;
        setTitleComponentText(controller.getMainActivity().getString(R.string.x_exams, courseCode));

        ListView lv = parent.findViewById(R.id.subpage_school_course_exam_times_listview);
        examAdapter = createAdapter();
        lv.setAdapter(examAdapter);

        refreshUI();
    }

    @Override
    public void refreshUI() {
        // The wait view stays visible until the reload callback has refilled the set and rebound
        // the rows.
        this.setWaitViewVisible(true);

        controller.getScheduleManager().loadUserEvents(new ResultCallback2<List<UserEvent>>() {
            @Override
            public void result(@NonNull final List<UserEvent> result) {
                // The set and the adapter are only changed on the UI thread, where the list also
                // reads them while binding.
                controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first makes events removed since the last load stop marking
                        // their exam as added.
                        addedEventIds.clear();
                        for (UserEvent e : result) {
                            addedEventIds.add(e.extra_id);
                        }
                        examAdapter.notifyDataSetChanged();
                        setWaitViewVisible(false);
                    }
                });
            }
        });
    }

    /**
     * Caches the row's five text views and two buttons for one inflated exam row.
     */
    private static final class ExamTimeViewHolder {
        final TextView titleText;
        final TextView sectionText;
        final TextView detailsText;
        final TextView timeText;
        final TextView locationText;
        final View addButton;
        final View removeButton;

        ExamTimeViewHolder(View v) {
            this.titleText = v.findViewById(R.id.subpage_school_course_exam_time_list_element_title_text);
            this.sectionText = v.findViewById(R.id.subpage_school_course_exam_time_list_element_section_text);
            this.detailsText = v.findViewById(R.id.subpage_school_course_exam_time_list_element_details_text);
            this.timeText = v.findViewById(R.id.subpage_school_course_exam_time_list_element_time_text);
            this.locationText = v.findViewById(R.id.subpage_school_course_exam_time_list_element_location_text);
            this.addButton = v.findViewById(R.id.subpage_school_course_exam_time_list_element_add_button);
            this.removeButton = v.findViewById(R.id.subpage_school_course_exam_time_list_element_remove_button);
        }
    }


}
