/*
 * Lists the exam times of one course, each row showing an add or a remove button depending on
 * whether that exam time is already in the user's schedule. refreshUI loads all exam-time events
 * from the schedule manager, rebuilds a set of their extra_id values on the UI thread, then
 * notifies the adapter so every row re-binds and checks the set through isExamTimeInSchedule. The
 * add and remove actions call the schedule manager, show a toast and call refreshUI, so the tapped
 * row swaps buttons once the set is reloaded. The page title uses the first exam time's
 * course_code.
 */
package com.jalladex.view.page.schedule.subpage.courses.details;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.listview.REArrayAdapter;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.CallbackNN;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SchoolCourseExamTimesSubPage extends AbstractSubPage {
	
	/**
	 * Backs the adapter directly and supplies the title's course code from its first element.
	 */
	@NonNull private final List<SchoolCourseExamTime> examTimesList;
	/**
	 * IDs of exam times already in the schedule; rebuilt only inside refreshUI's UI-thread
	 * runnable and read while rows are bound.
	 */
	private final Set<Integer> currentDBExamTimesIdSet = new TreeSet<Integer>();

	private REArrayAdapter<SchoolCourseExamTime> timesListAdapter;
	
	public SchoolCourseExamTimesSubPage(MainView mainView, @NonNull List<SchoolCourseExamTime> examTimesList) {
		super(mainView);
		this.examTimesList = examTimesList;
	}
	
	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.SCHOOL_COURSE_EXAM_TIMES;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_course_exam_times;
	}

	@Override
	public void initComponents(View rootView) {
		// An empty list gives an empty string to the formatted title.
		String titleString = examTimesList.isEmpty() ? "" : examTimesList.get(0).course_code;
		setTitleComponentText(controller.getMainActivity().getString(R.string.x_exams, titleString));

		final ListView timesListView = (ListView) rootView.findViewById(R.id.subpage_school_course_exam_times_listview);
		
		timesListAdapter = createSchoolCourseExamTimesAdapter();
		timesListView.setAdapter(timesListAdapter);
		
		// Must come after the adapter is assigned, because refreshUI's result calls
		// notifyDataSetChanged on it.
		refreshUI();
	}
	
	@Override
	public void refreshUI() {
		// Stays visible until the schedule's exam times have been read and the rows re-bound.
		setWaitViewVisible(true);
		controller.getScheduleManager().getAllExamTimes(new CallbackNN<List<UserEvent>>() {
			@Override
			public void result(final @NonNull List<UserEvent> result) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Clearing before re-adding ensures an exam time removed from the schedule
						// no longer counts as present.
						currentDBExamTimesIdSet.clear();
						for (UserEvent ci : result) {
							// An event's extra_id is compared with SchoolCourseExamTime.id, so
							// this is how rows are matched to schedule entries.
							currentDBExamTimesIdSet.add(ci.extra_id);
						}
						timesListAdapter.notifyDataSetChanged();
						setWaitViewVisible(false);
					}
				});
			}
		});
	}
	
	private boolean isExamTimeInSchedule(int courseDetailId) {
		return currentDBExamTimesIdSet.contains(courseDetailId);
	}
	
	private void actionAddExamTimeToSchedule(SchoolCourseExamTime courseDetailItemToAdd) {
		// For section "A1" this builds the section label, a space, "A1", " | ", then the
		// instructor and name-range text from getExamTimeDescriptionString.
		String eventDescription = controller.getMainActivity().getString(R.string.section) + " " + courseDetailItemToAdd.section_name 
				+ " | " + getExamTimeDescriptionString(courseDetailItemToAdd);
		
		// The event title uses the same x_exams format as this page's title.
		controller.getScheduleManager().applySchoolCourseExamTimeAdd(courseDetailItemToAdd, 
				controller.getMainActivity().getString(R.string.x_exams, courseDetailItemToAdd.course_code), eventDescription);
		
		AndroidUtils.showShortToastMessage(controller.getMainActivity(), R.string.added_to_schedule);
		
		// Reloads the schedule so the row re-binds with the remove button.
		refreshUI();
	}
	
	private void actionRemoveExamTimeFromSchedule(SchoolCourseExamTime courseDetailItemToRemove) {
		controller.getScheduleManager().applySchoolCourseExamTimeRemove(courseDetailItemToRemove.id);
			
		AndroidUtils.showShortToastMessage(controller.getMainActivity(), R.string.removed_from_schedule);
		
		refreshUI();
	}
	
	private REArrayAdapter<SchoolCourseExamTime> createSchoolCourseExamTimesAdapter() {
		// The layout passed here is not used for rows; ollGetView always inflates its own list
		// element layout.
		return new REArrayAdapter<SchoolCourseExamTime>(controller.getMainActivity(), android.R.layout.simple_list_item_1, examTimesList) {
			@Override
			@NonNull
			public View ollGetView(final int position, View row, ViewGroup parent) {
				final SchoolCourseExamTime courseDetailListElement = getItem(position);

				SchoolCourseExamTimeViewHolder holder;
				// New rows are inflated once and tagged with a holder; recycled rows reuse the
				// holder and skip the view lookups.
				if(row == null) {
					row = AndroidUtils.getLayoutInflaterFromContext(controller.getMainActivity()).inflate(R.layout.subpage_school_course_exam_time_list_element,
							parent, false);
					holder = new SchoolCourseExamTimeViewHolder(row);
					row.setTag(holder);
				}else {
					holder = (SchoolCourseExamTimeViewHolder) row.getTag();
				}

				holder.titleTextView.setText(courseDetailListElement.course_name);
				holder.sectionTextView.setText(controller.getMainActivity().getString(R.string.section_x_exam, courseDetailListElement.section_name));
				holder.detailsTextView.setText(getExamTimeDescriptionString(courseDetailListElement));

				// An end_time of -1 means no end is shown; otherwise the time of day is appended
				// after " - " to the start's date and time.
				String endTimeString = courseDetailListElement.end_time == -1 ? "" : " - " + RETimeFormatter.timeOfDayToString(controller.getMainActivity(), courseDetailListElement.end_time);
				holder.timeTextView.setText(RETimeFormatter.dateTimeToString(controller.getMainActivity(), 
						RETimeFormatter.REDate.fromEpochSeconds(courseDetailListElement.start_time)) + endTimeString);
				if (Utils.isStringNullOrEmpty(courseDetailListElement.location)) {
					holder.locationTextView.setText(controller.getMainActivity().getString(R.string.location_not_available));
				}else {
					holder.locationTextView.setText(courseDetailListElement.location);
				}
				
				// Both branches set the visibility of both buttons because rows are recycled;
				// skipping one would let a reused row keep the previous item's button state.
				if (isExamTimeInSchedule(courseDetailListElement.id)) {
					holder.addButton.setVisibility(View.GONE);
					holder.removeButton.setVisibility(View.VISIBLE);
					holder.removeButton.setOnClickListener(new REAOnClickListener(AppAction.REMOVE_BUTTON) {
						@Override
						public void onClickImpl(View view, REAUIActionListenerCallback callback) {
							actionRemoveExamTimeFromSchedule(courseDetailListElement);
							// The action completes synchronously here, so the UI action is
							// reported done right after the call.
							callback.onUIActionCompleted();
						}
					});
				}else {
					holder.addButton.setVisibility(View.VISIBLE);
					holder.addButton.setOnClickListener(new REAOnClickListener(AppAction.EXAM_TIME_ADD_BUTTON) {
						@Override
						public void onClickImpl(View view, REAUIActionListenerCallback callback) {
							actionAddExamTimeToSchedule(courseDetailListElement);
							callback.onUIActionCompleted();
						}
					});
					holder.removeButton.setVisibility(View.GONE);
				}
				
				return row;
			}
		};
	}
	
	/**
	 * Shared by the row details text and the schedule event description, so both show the same
	 * instructor and name range.
	 */
	private String getExamTimeDescriptionString(SchoolCourseExamTime timeItem) {
		return controller.getMainActivity().getString(R.string.instructor_x_names_y_z, timeItem.instructor_name, timeItem.name_start, timeItem.name_end);
	}
	
	/**
	 * Caches one row's child views so each bind avoids repeated findViewById calls.
	 */
	private static final class SchoolCourseExamTimeViewHolder {
		
		final TextView titleTextView;
		final TextView sectionTextView;
		final TextView detailsTextView;
		final TextView timeTextView;
		final TextView locationTextView;
		
		final View addButton;
		final View removeButton;
		
		SchoolCourseExamTimeViewHolder(View row) {
			this.titleTextView = (TextView) row.findViewById(R.id.subpage_school_course_exam_time_list_element_title_text);
			this.sectionTextView = (TextView) row.findViewById(R.id.subpage_school_course_exam_time_list_element_section_text);
			this.detailsTextView = (TextView) row.findViewById(R.id.subpage_school_course_exam_time_list_element_details_text);
			this.timeTextView = (TextView) row.findViewById(R.id.subpage_school_course_exam_time_list_element_time_text);
			this.locationTextView = (TextView) row.findViewById(R.id.subpage_school_course_exam_time_list_element_location_text);
			this.addButton = row.findViewById(R.id.subpage_school_course_exam_time_list_element_add_button);
			this.removeButton = row.findViewById(R.id.subpage_school_course_exam_time_list_element_remove_button);
		}
	}
}
