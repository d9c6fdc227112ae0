/*
 * Shows the details of one occurrence of a school course, given the course id and the start and
 * end times of the tapped occurrence. refreshUIImpl fetches the semester calendars and then the
 * course info asynchronously, and hands both to refreshUIRun on the UI thread. refreshUIRun uses
 * getMatchingSchoolCourseTime to pick the course time closest to the start time and fills the UI
 * blocks created in initComponents. When the course or a matching time is missing, it closes the
 * page instead. A button opens the full course details page.
 */
package com.jalladex.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import app.branding.BrandingStore;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.RERippleTouchFeedbackView;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.schoolcourse.examtimes.CourseMaterialDetailPage;
import com.jalladex.view.uicomponents.uiblock.UIBButton;
import com.jalladex.view.uicomponents.uiblock.UIBCalendar;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBLocation;
import com.jalladex.view.uicomponents.uiblock.UIBPerson;
import com.jalladex.view.uicomponents.uiblock.UIBTimeTwoLines;
import com.jalladex.view.uicomponents.uiblock.UIBTitle;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SchoolCourseTimeDisplaySubPage extends SubPage {
	
	private final int schoolCourseId;
	/**
	 * Used both to choose the matching course time and as the start shown in the time block.
	 */
	private final long startTimeMillis;
	/**
	 * Only displayed in the time block; the matching never uses it.
	 */
	private final long endTimeMillis;
	
	private UIBTitle titleItem;
	private UIBTimeTwoLines timeItem;
	private UIBLocation locationItem;
	private UIBCalendar calendarItem;
	private UIBPerson instructorItem;
	private UIBDescription descriptionItem;
	
	public SchoolCourseTimeDisplaySubPage(@NonNull MainViewController mainView, int schoolCourseId) {
		this(mainView, schoolCourseId, null, null);
	}

	public SchoolCourseTimeDisplaySubPage(@NonNull MainViewController mainView, int schoolCourseId, 
			@Nullable Long firstClickOccurInstanceStartTimeMillis, @Nullable Long scheduleEndTimeMillis) {
		super(mainView);
		
		this.schoolCourseId = schoolCourseId;
		long currentTimeMillis = System.currentTimeMillis();
		// Each time falls back to the moment of construction when not supplied, so the
		// one-argument constructor matches the course time nearest to now.
		this.startTimeMillis = firstClickOccurInstanceStartTimeMillis == null ? currentTimeMillis : firstClickOccurInstanceStartTimeMillis;
		this.endTimeMillis = scheduleEndTimeMillis == null ? currentTimeMillis : scheduleEndTimeMillis;
	}
	
	/**
	 * Finds the course time on the day of startTimeMillis that starts closest to it,
	 * within the active range of the course time or, when unset, of its calendar.
	 */
	private @Nullable Pair<UserCalendar, SchoolCourseTime> getMatchingSchoolCourseTime(@NonNull Map<Integer, UserCalendar> builtCalendars, @NonNull SchoolCourse schoolCourse) {
		GregorianCalendar gregCal = new GregorianCalendar();
		gregCal.setTimeInMillis(startTimeMillis);
		
		// The Calendar weekday constant is converted to the code stored in day_of_week so the two
		// can be compared directly.
		int dayOfWeek = UserEvent.getDayCodeFromGregorianCode(gregCal.get(Calendar.DAY_OF_WEEK));
		long dayStartMillis = GeneralUtils.truncateToDay(gregCal);
		
		// Starts at Long.MAX_VALUE so the first eligible course time always becomes the best
		// candidate.
		long bestAbsTimeDiffWithStartTimeMillis = Long.MAX_VALUE;
		
		UserCalendar matchingCalendar = null;
		SchoolCourseTime matchingSchoolCourseTime = null;
		
		for (SchoolCourseTime schoolCourseTime : schoolCourse.time_info) {
			// A zero difference cannot be beaten, so the search stops early; because a later
			// candidate must be strictly closer, the first of several equally close times wins.
			if (bestAbsTimeDiffWithStartTimeMillis == 0) {
				break;
			}
			
			// Course times whose calendar is not in the map are skipped.
			UserCalendar calendar = builtCalendars.get(schoolCourseTime.calendar_id);
			if (calendar == null) {
				continue;
			}
			
			long calFrom;
			long calUntil;
			
			// Bounds are stored in seconds and scaled to milliseconds; -1 means unbounded, and a
			// course time's own bound takes precedence over its calendar's.
			if (schoolCourseTime.active_from == -1) {
				calFrom = calendar.active_from == -1 ? -1 : 1000L * calendar.active_from;
			}
			else {
				calFrom = 1000L * schoolCourseTime.active_from;
			}
			if (schoolCourseTime.active_until == -1) {
				calUntil = calendar.active_until == -1 ? -1 : 1000L * calendar.active_until;
			}
			else {
				calUntil = 1000L * schoolCourseTime.active_until;
			}
			
			if (dayOfWeek != schoolCourseTime.day_of_week) {
				continue; 
			}
			
			// start_time counts seconds after midnight: 36000 gives 10:00 on that day, and a
			// startTimeMillis of 10:15 then gives a difference of 900000 ms.
			long itemStartTimeMillis = dayStartMillis + 1000L * schoolCourseTime.start_time;
			
			// The active range is checked against this occurrence's start on the same day, not
			// against startTimeMillis itself.
			if ((calFrom != -1 && calFrom > itemStartTimeMillis) || 
				(calUntil != -1 && calUntil < itemStartTimeMillis)) {
				continue;
			}
			
			long absTimeDiffWithStartTimeMillis = Math.abs(itemStartTimeMillis - startTimeMillis);
			if (absTimeDiffWithStartTimeMillis < bestAbsTimeDiffWithStartTimeMillis) {
				bestAbsTimeDiffWithStartTimeMillis = absTimeDiffWithStartTimeMillis;
				matchingCalendar = calendar;
				matchingSchoolCourseTime = schoolCourseTime;
			}
		}
		
		if (matchingCalendar == null) {
			return null;
		}
		
		return new Pair<>(matchingCalendar, matchingSchoolCourseTime);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SCHOOL_COURSE_TIME;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_event_display;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.course_time_details;
	}
	
	@Override
	protected void initComponents(View subPageView) {
		setEditButtonVisible(false);
		
		UIBlocksContainer uibCont = (UIBlocksContainer)subPageView.findViewById(R.id.subpage_user_event_display_uiblock);
		
		titleItem = uibCont.addUIBlockItem(controller.getMainActivity(), UIBTitle.class);
		timeItem = uibCont.addUIBlockItem(controller.getMainActivity(), UIBTimeTwoLines.class);
		locationItem = uibCont.addUIBlockItem(controller.getMainActivity(), UIBLocation.class);
		calendarItem = uibCont.addUIBlockItem(controller.getMainActivity(), UIBCalendar.class);
		instructorItem = uibCont.addUIBlockItem(controller.getMainActivity(), UIBPerson.class);
		descriptionItem = uibCont.addUIBlockItem(controller.getMainActivity(), UIBDescription.class);
		UIBButton openEventDetailsButton = uibCont.addUIBlockItem(controller.getMainActivity(), UIBButton.class);

		// Both blocks start hidden; refreshUIRun shows the instructor block only when an
		// instructor name exists.
		instructorItem.setVisible(false);
		descriptionItem.setVisible(false);
		
		openEventDetailsButton.setText(R.string.open_course_details);

		RERippleTouchFeedbackView.Attrs attrs = new RERippleTouchFeedbackView.Attrs(controller.getMainActivity(), null, 13);
		attrs.backgroundColor = BrandingStore.getBrandingColor(controller.getMainActivity());
		openEventDetailsButton.setOllStyle(attrs);
		openEventDetailsButton.setTextColor(0xFFFFFFFF);
		// Opens the course detail page for the same course id and then completes the analytics
		// callback.
		openEventDetailsButton.setOnClickListener(new ClickListener(AnalyticsEvent2.OPEN_COURSE_DETAILS) {
			@Override
			public void onClickImpl(View v, ClickCallback ollActionCompletedCallback) {
				openPage(new CourseMaterialDetailPage(mainView, schoolCourseId));
				ollActionCompletedCallback.complete();
			}
		});
		
		// The first data load runs only after all blocks exist, because refreshUIRun writes into
		// each of them.
		refreshUI();
	}

	@Override
	public synchronized void kill() {
		super.kill();
		// Besides the base teardown, the location block is passed to UIBLocation.kill.
		UIBLocation.kill(locationItem);
	}
	
	@Override
	protected void refreshUIImpl(final Runnable refreshEndRunnable) {
		controller.getScheduleManager().getSemestersList(new ResultCallback2<List<UserCalendar>>() {
			@Override
			public void result(@NonNull final List<UserCalendar> builtCalendars) {
				controller.getScheduleManager().getSchoolCourseInfo(schoolCourseId, new ResultCallback<CourseCalendarEntry>() {
					@Override
					public void result(@Nullable final CourseCalendarEntry schoolCourse) {
						// View updates are posted to the UI thread; refreshEndRunnable is called
						// right after posting, without waiting for refreshUIRun to finish.
						controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshUIRun(builtCalendars, schoolCourse);
							}
						});
						refreshEndRunnable.run();
					}
				});
			}
		});
	}
	
	private void refreshUIRun(@NonNull List<UserCalendar> builtCalendars, @Nullable CourseCalendarEntry schoolCourseInfo) {
		// A missing course closes the page rather than leaving empty blocks on screen.
		if (schoolCourseInfo == null || schoolCourseInfo.course == null) {
			closeSubPage();
			return;
		}
		
		// Calendars are keyed by local_id, and getMatchingSchoolCourseTime looks them up with each
		// course time's calendar_id.
		TreeMap<Integer, UserCalendar> sortedMap = new TreeMap<>();
		for (UserCalendar calendar : builtCalendars) {
			sortedMap.put(calendar.local_id, calendar);
		}
		
		Pair<UserCalendar, SchoolCourseTime> matchingSchoolCourseTime = getMatchingSchoolCourseTime(sortedMap, schoolCourseInfo.course);
		
		if (matchingSchoolCourseTime == null) {
			closeSubPage();
			return;
		}
		
		String calendarName = matchingSchoolCourseTime.getFirst().name;
		
		StringBuilder sb = new StringBuilder();
		// Name and description are joined with a blank line only when both are non-empty;
		// otherwise the one that is present is used alone, or the string stays empty.
		if (GeneralUtils.isEmpty(schoolCourseInfo.course.course_name) || GeneralUtils.isEmpty(schoolCourseInfo.course.course_description)) {
			if (!GeneralUtils.isEmpty(schoolCourseInfo.course.course_name)) {
				sb.append(schoolCourseInfo.course.course_name);
			}
			if (!GeneralUtils.isEmpty(schoolCourseInfo.course.course_description)) {
				sb.append(schoolCourseInfo.course.course_description);
			}
		}
		else {
			sb.append(schoolCourseInfo.course.course_name);
			sb.append("\n\n");
			sb.append(schoolCourseInfo.course.course_description);
		}
		String descriptionStr = sb.toString();
		
		String location = matchingSchoolCourseTime.getSecond().location;
		double latitude = matchingSchoolCourseTime.getSecond().latitude;
		double longitude = matchingSchoolCourseTime.getSecond().longitude;
		
		// The title shows the course code, and the time block shows the constructor times, not the
		// matched course time's own hours.
		titleItem.setText(schoolCourseInfo.course.course_code);
		timeItem.setParams(new UIBTimeTwoLines.Params(controller.getMainActivity())
				.setStartTime(RETimeFormatter.Timestamp.fromMillis(startTimeMillis))
				.setEndTime(RETimeFormatter.Timestamp.fromMillis(endTimeMillis)));
		
		locationItem.setLocationInfo(controller, location, latitude, longitude);
		
		calendarItem.setText(calendarName);

		if (GeneralUtils.isEmpty(matchingSchoolCourseTime.getSecond().instructor_name)) {
			instructorItem.setVisible(false);
		}
		else {
			instructorItem.setVisible(true);
			instructorItem.setText(matchingSchoolCourseTime.getSecond().instructor_name);
		}
		
		descriptionItem.setText(descriptionStr);

		// The waiting indicator is hidden only on this success path; the early returns close the
		// page instead.
		setWaitViewVisible(false);
	}
}
