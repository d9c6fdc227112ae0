/*
 * Shows one school course's official class times grouped into sections and lets the user add a
 * section, or chosen times, to a term calendar. A refresh first resolves the course through the
 * calendar service, then reloads calendars and fetches the course from the web service. The
 * loading, fetching and saving flags serialize this work: a refresh asked for while any of them is
 * set is only queued, and refreshIfIdle replays it later. groupSectionTimes fills the model's
 * parallel lists of time groups and time codes, which the add dialog, the section picker and
 * confirmAddSection all read. The static helpers take the page as nullable, so they also work
 * without a live page.
 */
package com.jalladex.view.course.info.time;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.schedule.CalendarService;
import com.jalladex.controller.service.schedule.CreateUserEventRequest;
import com.jalladex.controller.service.schedule.calendar.events.requests.ClassTimesRequest;
import com.jalladex.controller.service.schedule.calendar.events.requests.TimedUserEventRequest;
import com.jalladex.controller.service.schedule.calendar.events.requests.UserCalendarRequest;
import com.jalladex.controller.service.schedule.calendar.events.requests.UserEventRequest;
import com.jalladex.controller.service.schedule.calendar.queries.filters.BooleanFilter;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.edit.CourseTimeGroups;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.SubPage;

import app.imaging.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@SuppressLint("InflateParams")
public class CourseInfoPage extends SubPage {
	
	/**
	 * Shared with CourseInfoViews and SectionTimePage, which read this same instance. courseId and
	 * apiCourseId start equal, and refreshUIRun replaces both with the resolved course's id.
	 */
	final CourseInfoModel model = new CourseInfoModel();
	/**
	 * Set when a refresh is requested while busy, so that refreshIfIdle runs it once the flags
	 * clear.
	 */
	private boolean refreshQueued = false;
	/**
	 * loading and fetching are both set when a refresh starts. fetching is cleared when the course
	 * fetch lands, and saving is set while a section submission is in flight. refreshIfIdle does
	 * nothing until all three are false.
	 */
	boolean loading = false;
	private boolean fetching = false;
	private boolean saving = false;
	
	/**
	 * Last code and name taken from a non-null course in setCalendarsAndCourse. loadCourse falls
	 * back to them when the web fetch returns no course.
	 */
	private String lastCourseCode, lastCourseName;
	private final String lastCourseDescription;
	
	public CourseInfoPage(MainViewController mainView, final int schoolCourseId) {
		super(mainView);
		model.courseId = schoolCourseId;
		model.apiCourseId = schoolCourseId;
		lastCourseCode = null;
		lastCourseName = null;
		lastCourseDescription = null;
	}

	/**
	 * Rebuilds timeGroups and courseTimeCodes as parallel lists, so index i of each belongs to the
	 * same CourseTimeKey, in that key's natural order. A null course, or one without times, leaves
	 * both lists empty. The views are refreshed either way, so views must already exist.
	 */
	private void groupSectionTimes(SchoolCourse course) {
		model.timeGroups.clear();
		model.courseTimeCodes.clear();
		
		final Map<CourseTimeGroups.CourseTimeKey, List<SchoolCourseTime>> temporarySections = new HashMap<>();
		
		if(course != null && !course.time_info.isEmpty()) {
			
			
			for(SchoolCourseTime courseTime : course.time_info) {
				// A non-zero added_user_id marks a time one user added; it gets no group.
				if(courseTime.added_user_id != 0) {
					//only official times are shown, user-added ones are left out
					continue;
				}
				final CourseTimeGroups.CourseTimeKey key = new CourseTimeGroups.CourseTimeKey(courseTime);
				List<SchoolCourseTime> sections = temporarySections.get(key);
				if(sections == null) {
					sections = new ArrayList<>();
					temporarySections.put(key, sections);
				}
				
				sections.add(courseTime);
			}
			
			// HashMap iteration order is unspecified, so the keys are sorted to give the same
			// group order on every refresh.
			final List<CourseTimeGroups.CourseTimeKey> keys = new ArrayList<>(temporarySections.keySet());
			Collections.sort(keys);
			
			for(CourseTimeGroups.CourseTimeKey curKey : keys) {
				final List<SchoolCourseTime> curCourses = temporarySections.get(curKey);
				model.timeGroups.add(curCourses);
				model.courseTimeCodes.add(curKey.courseTimeCode);
			}
			
		}
		
		updateViews();
	}
	
	private CourseInfoViews views;

	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_course_info;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.course_info;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.COURSE_INFO;
	}

	@Override
	public void initComponents(View v) {
		// The add button is hidden whenever the session carries any restriction.
		setAddButtonVisible(controller.getSessionManager().getCurrentRestriction() == null);

		// views must exist before the first refreshUI, because updateViews dereferences it.
		views = new CourseInfoViews(mainView, this, v, model);

		// Any schedule update reruns the whole refresh cycle.
		addScheduleListener(new ScheduleListener() {
			@Override
			public void onScheduleUpdated() {
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	/**
	 * Replaces the calendar list, sorted by ascending start, and replaces the course. A null
	 * course still sets model.course to null but leaves the model's code and name untouched.
	 */
	final void setCalendarsAndCourse(List<UserCalendar> calendars, @Nullable SchoolCourse schoolCourse) {
		model.calendars.clear();
		model.calendars.addAll(calendars);
		Collections.sort(model.calendars, UserCalendar.ASCENDING_START_COMPARATOR);

		model.course = schoolCourse;
		if(schoolCourse != null) {
			String currentCourseCode = model.course.course_code;
			String currentCourseName = model.course.course_name;
			lastCourseCode = currentCourseCode;
			lastCourseName = currentCourseName;
			model.courseCode = currentCourseCode;
			model.courseName = currentCourseName;

		}

		
		updateViews();
	}
	
	@Override
	protected void actionAddButton(@NonNull ClickCallback onCompletion) {
		showAddTimeDialog(mainView, this, model, onCompletion);
	}
	
	/**
	 * Returns the first type 1 calendar with an exactly equal name that isOnGoing. Failing that,
	 * it returns the last such calendar seen, and null if calendars is null or nothing matches.
	 * Example: matches [past, current] give current; [past A, past B] give past B. calendarName
	 * must be non-null.
	 */
	static UserCalendar findCalendar(final String calendarName, @Nullable List<UserCalendar> calendars) {
		if(calendars == null) {
			return null;
		}
		
		UserCalendar fallbackCalendar = null;
		for(UserCalendar curCalendar : calendars) {
			if(calendarName.equals(curCalendar.name) && curCalendar.type == 1) {
				if(curCalendar.isOnGoing()) {
					return curCalendar;
				} else {
					fallbackCalendar = curCalendar;
				}
			}
		}
		
		return fallbackCalendar;
	}
	
	private void updateViews() {
		views.refresh();
	}

	/**
	 * Shows the wait view and sets saving before the asynchronous calendar load, so refreshes
	 * requested meanwhile are only queued. SubmitSectionCallback takes over the times from here.
	 */
	private static void submitSection(final MainViewController mainView, final CourseInfoModel model, @Nullable final CourseInfoPage page, String courseCode, final List<SchoolCourseTime> timesToAdd) {
		if(page != null) {
			page.setWaitViewVisible(true);
			page.saving = true;
		}
		
		final CalendarService calendarService = mainView.getController().getScheduleManager().getCalendarService();
		final BooleanFilter boolFilter = new BooleanFilter();
		boolFilter.setValue(true);
		calendarService.loadCalendars(boolFilter, new SubmitSectionCallback(courseCode, mainView, model, page, timesToAdd));
	}
	
	/**
	 * Silently ignores a null or empty code or section name, and a section with no matching group.
	 * Groups match on their first time's course_time_code and section_name, so a section spread
	 * over several keys gathers all of them. If any gathered id is already in addedTimeIds, only
	 * an informational dialog is shown.
	 */
	static void confirmAddSection(final MainViewController mainView, final CourseInfoModel model, @Nullable final CourseInfoPage page, final String courseCode, final String sectionName) {
		if(courseCode == null || "".equals(courseCode) || sectionName == null || "".equals(sectionName)) {
			return;
		}
		
		final List<SchoolCourseTime> timesToAdd = new ArrayList<>();
		for(List<SchoolCourseTime> curGroup : model.timeGroups) {
			if(curGroup.isEmpty()) {
				continue;
			}
			final SchoolCourseTime firstTime = curGroup.get(0);
			if(courseCode.equals(firstTime.course_time_code) && sectionName.equals(firstTime.section_name)) {
				timesToAdd.addAll(curGroup);
			}
		}
		
		if(timesToAdd.isEmpty()) {
			return;
		}

		final Activity activity = mainView.getController().getMainActivity();
		
		boolean alreadyHasAlreadyAddedTime = false;
		for(SchoolCourseTime curTime : timesToAdd) {
			if(model.addedTimeIds.contains(curTime.id)) {
				alreadyHasAlreadyAddedTime = true;
				break;
			}
		}
		if(alreadyHasAlreadyAddedTime) {
			ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(activity);
			builder.setMessageRes(R.string.section_already_added);
			ViewUtils.showDialogAsync(builder);
			return;
		}
		
		final Runnable onYes = new Runnable() {
			@Override
			public void run() {
				{
					// The section picker is closed only when it is the top page, so confirming
					// from anywhere else leaves the page stack alone.
					final BasePage curPage = mainView.getPagesContainer().getTopPage();
					if(curPage instanceof SectionTimePage) {
						curPage.closeSubPage();
					}
				}
				
				submitSection(mainView, model, page, courseCode, timesToAdd);
			}
		};
		
		final ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(activity);
        final String messageToAsk = activity.getString(R.string.add_section_to_classes_question, mainView.getController().getMainActivity().getString(R.string.section) +  " " + sectionName);
        builder.setMessage(messageToAsk);
        builder.setYesText(activity.getString(R.string.yes));
        builder.setNoText(activity.getString(R.string.no));

        builder.setYesRunnable(onYes);

        ViewUtils.showDialogAsync(builder);

	}
	
	/**
	 * Builds a choice list with one entry per course time code, which opens the section picker. It
	 * adds one entry per calendar whose name is not already listed as a code, which opens time
	 * selection for that calendar. A final new-term entry with no calendar id is always added.
	 * onCompletion completes as soon as the dialog is shown, not after a choice.
	 */
	public static void showAddTimeDialog(@NonNull final MainViewController mainView, @Nullable final CourseInfoPage page, @NonNull final CourseInfoModel model, final ClickCallback onCompletion) {
		final ViewUtils.MultiChoiceBuilder builder = new ViewUtils.MultiChoiceBuilder(mainView.getController().getMainActivity(), ViewUtils.MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
		builder.setTitleRes(R.string.add_class_time);

		if(!model.calendars.isEmpty()
				|| !model.courseTimeCodes.isEmpty()) {
			// Sorted set of the listed codes, used to skip a calendar whose name equals a code so
			// that the same term is not offered twice.
			final Set<String> addedTermNames = new TreeSet<>();

			for(String cursTerm : model.courseTimeCodes) {
				addedTermNames.add(cursTerm);

				final ViewUtils.MultiChoiceItem item = builder.addItem(AnalyticsEvent2.DIALOG_OPTION_ADD_CLASS_TO_EXISTING_SEMESTER);
				item.setText(cursTerm);
				item.setAction(new Runnable() {

						@Override
						public void run() {
							// With an empty list and a code taken from courseTimeCodes,
							// addSectionTimes always takes the section-picker branch.
							addSectionTimes(mainView, page, model, null, cursTerm, new ArrayList<SchoolCourseTime>());
						}
					});
			}

			for(final UserCalendar curCalendar : model.calendars) {
				if(addedTermNames.contains(curCalendar.name)) {
					continue;
				}

                final ViewUtils.MultiChoiceItem item = builder.addItem(AnalyticsEvent2.DIALOG_OPTION_ADD_CLASS_TO_EXISTING_SEMESTER);
                item.setText(curCalendar.name);
                item.setAction(new Runnable() {

                    @Override
                    public void run() {
                        assignToCalendar(mainView, model, curCalendar.id, new ArrayList<SchoolCourseTime>());
                    }

                });

			}
		}

        final ViewUtils.MultiChoiceItem item = builder.addItem(AnalyticsEvent2.DIALOG_OPTION_ADD_CLASS_TO_NEW_SEMESTER);
        item.setText(R.string.new_term);
        item.setAction(new Runnable() {

            @Override
            public void run() {
                assignToCalendar(mainView, model, null, new ArrayList<SchoolCourseTime>());
            }

        });

		ViewUtils.showMultiChoice(builder);
		onCompletion.complete();
	}
	
	/**
	 * Opens the section picker only when the code is one of the course's time codes and no times
	 * were picked. Every other case, including a null code, goes straight to calendar time
	 * selection.
	 */
	static void addSectionTimes(@NonNull MainViewController mainView, @Nullable CourseInfoPage page, @NonNull CourseInfoModel model, @Nullable Integer calendarId, String courseTimeCode, List<SchoolCourseTime> timesToAdd) {
		final boolean nothingPicked = timesToAdd.isEmpty();
		
		if(courseTimeCode != null && model.courseTimeCodes.contains(courseTimeCode) && nothingPicked) {
			openSectionPicker(mainView, page, model, courseTimeCode);
		} else {
			assignToCalendar(mainView, model, calendarId, timesToAdd);
		}
	}
	
	private static void openSectionPicker(@NonNull MainViewController mainView, @Nullable CourseInfoPage page, @NonNull CourseInfoModel model, String courseTimeCode) {
		mainView.showPage(new SectionTimePage(mainView, page, model, courseTimeCode, model.addedTimeIds, model.timeGroups));
	}

	/**
	 * controller and refreshUI inside the anonymous SelectClassTimeSubPage are that subpage's own
	 * members, since this method is static. A null calendarId means a calendar is first created
	 * from the one the subpage returns; if that one is null too, saving does nothing.
	 */
	private static void assignToCalendar(@NonNull final MainViewController mainView, @NonNull final CourseInfoModel model, @Nullable Integer calendarId, List<SchoolCourseTime> timesToAdd) {
		mainView.showPage(new SelectClassTimeSubPage(mainView, calendarId, model.courseId, timesToAdd) {
			@Override
			protected void saveClassTimes(final UserCalendar calendar, final List<SchoolCourseTime> timesToAdd, final List<SchoolCourseTime> timesToRemove) {
				// Nothing is sent when the user neither added nor removed a time.
				if(timesToAdd.isEmpty()
						&& timesToRemove.isEmpty()) {
					return;
				}
				
				final Runnable onCalendarObtained = new Runnable() {
					@Override
					public void run() {
						final List<SchoolCourseTime> timesToSend = new ArrayList<>(timesToAdd);
						// Removals are sent as a sorted, duplicate-free set of time ids.
						final Set<Integer> sectionTimesToRemove = new TreeSet<>();
						for(SchoolCourseTime curTime : timesToRemove) {
							sectionTimesToRemove.add(curTime.id);
						}
						final CreateUserEventRequest createPlannedClasses = controller.getScheduleManager().getCreateUserEventRequest();
						final ClassTimesRequest cusrRequest = new ClassTimesRequest(model.courseId);
						cusrRequest.setTimesToAdd(timesToSend);
						cusrRequest.setTimeIdsToRemove(sectionTimesToRemove);
						createPlannedClasses.submitClassTimes(cusrRequest);
						
						refreshUI();
					}
				};
				
				if(calendarId == null) {
					if(calendar != null) {
						final CreateUserEventRequest createCalendar = controller.getScheduleManager().getCreateUserEventRequest();
							// Type 1 is the same calendar type findCalendar matches.
							TimedUserEventRequest<UserCalendarRequest> builder = new UserCalendarRequest(1, calendar.name);
							// Scaled by 1000 in long arithmetic so large values do not overflow
							// int, e.g. 1,700,000,000 becomes 1,700,000,000,000.
							builder.setStartTime(calendar.active_from * 1000L);
							builder.setEndTime(calendar.active_until * 1000L);
							UserEventRequest calendarRequest = (UserCalendarRequest) builder;
							calendarRequest.setResultCallback(new ResultCallback<UserCalendar>() {

								@Override
								public void result(@Nullable UserCalendar calendar) {
									// If no calendar comes back, the page is refreshed and no
									// times are submitted.
									if(calendar == null) {
										refreshUI();
										return;
									}
									// The created calendar's id is stamped on each added time so
									// that they are submitted under it.
									for(SchoolCourseTime crsTime : timesToAdd) {
										crsTime.calendar_id = calendar.id;
									}
									onCalendarObtained.run();
								}});
							
						createCalendar.submitCalendar((UserCalendarRequest) calendarRequest);
					}
					
				} else {
					onCalendarObtained.run();
				}
			}
		});	
	}
	
	
	/**
	 * Starts the calendar reload through CourseRefreshCallback and, alongside it, the course
	 * fetch. Only the course path clears fetching here.
	 */
	private void loadCourse() {
		//also reload the calendars
		final CalendarService calendarService = controller.getScheduleManager().getCalendarService();
		final BooleanFilter boolFilter = new BooleanFilter();
		boolFilter.setValue(true);
		calendarService.loadCalendars(boolFilter, new CourseRefreshCallback(this));
		
		final GetRequestCallBack<SchoolCourse> courseCallback = new GetRequestCallBack<SchoolCourse>() {
            @Override
            public void requestResult(@Nullable final SchoolCourse course) {
				if(course != null) {
					// Walks backwards so that removing index i does not shift entries still to be
					// visited. User-added times are stripped from the fetched course object
					// itself.
					for(int i = course.time_info.size() - 1; i >= 0; i--) {
						final SchoolCourseTime time = course.time_info.get(i);
						if(time.added_user_id != 0) {
							course.time_info.remove(i);
						}
					}
				}

                // Model and view updates happen on the UI thread, because groupSectionTimes
                // refreshes views.
                controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String courseCode;
                        String courseName;
                        String courseDescription;

                        // A failed fetch keeps the last code and name instead of clearing them.
                        if (course == null) {
                            courseCode = lastCourseCode;
                            courseName = lastCourseName;
                            courseDescription = lastCourseDescription;

                        } else {
                            courseCode = course.course_code;
                            courseName = course.course_name;
                            courseDescription = course.course_description;
                        }

                        model.courseCode = courseCode;
                        model.courseName = courseName;
                        model.courseDescription = courseDescription;

                        groupSectionTimes(course);
                        // fetching is cleared only after grouping, so refreshIfIdle sees the
                        // finished model; it still waits for loading and saving.
                        fetching = false;
                        refreshIfIdle();
                    }
                });
            }
        };

        // Ids of zero or below are never sent to the web service. Instead, the callback is
        // completed directly with a result built from nulls and status -1.
        if(model.apiCourseId > 0) {
            controller.getWebserviceAPISubController().getSchoolCourseById(model.apiCourseId, courseCallback);
        } else {
            //no course to fetch: complete with a failed result
            courseCallback.requestCompleted(new SLMAPIWebServiceCaller.SLMAPIRequestResult(null, new SLMAPIHTTPRequestResponse(-1, null), null));
        }
	}
	
	/**
	 * Posts applyCalendarAssignment to the UI thread, so this can be called from a background
	 * callback.
	 */
	static void runAddSectionOnUi(final MainViewController mainView, final CourseInfoModel model, @Nullable final CourseInfoPage page, final UserCalendar calendar, final List<SchoolCourseTime> timesToAdd) {
		mainView.getController().getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				applyCalendarAssignment(mainView, model, page, calendar, timesToAdd);
			}
		});
	}
	
	/**
	 * Proceeds only when loading, fetching and saving are all false. It then either replays a
	 * queued refresh or hides the wait view.
	 */
	final void refreshIfIdle() {
		if(loading || fetching || saving) {
			return;
		}
		
		if(refreshQueued) {
			refreshUIRun();
		} else {
			setWaitViewVisible(false);
		}
	}
	
	/**
	 * Ends a section submission, clearing saving first. A null calendar shows a sync-problem toast
	 * and lets a queued refresh run. Otherwise each time gets the calendar's id, and only
	 * additions are submitted.
	 */
	private static void applyCalendarAssignment(final MainViewController mainView, final CourseInfoModel model, @Nullable final CourseInfoPage page, final UserCalendar calendar, final List<SchoolCourseTime> timesToAdd) {
		if(page != null) {
			page.saving = false;
		}
		
		if(calendar == null) {
			if(page != null) {
				page.refreshIfIdle();
			}
			ViewUtils.showShortToastResAsync(mainView.getController().getMainActivity(), R.string.sync_problem_please_retry);
			return;
		}
		
		for(SchoolCourseTime curTime :timesToAdd) {
			curTime.calendar_id = calendar.id;
		}
		
		final CreateUserEventRequest createPlannedClasses = mainView.getController().getScheduleManager().getCreateUserEventRequest();
		final ClassTimesRequest request = new ClassTimesRequest(model.courseId);
		request.setTimesToAdd(timesToAdd);
		createPlannedClasses.submitClassTimes(request);
	}

    @Override
	protected void refreshUIRun() {
		// super.refreshUIRun runs on every call, before the busy check.
		super.refreshUIRun();
		
		// While busy, the request is only marked as queued. Otherwise the flags are set, the wait
		// view is shown, and the course id is resolved before loadCourse runs.
		if(loading || fetching || saving) {
			refreshQueued = true;
			return;
		}
		
		loading = true;
		fetching = true;
		refreshQueued = false;
		
		setWaitViewVisible(true);
		final CalendarService scheduleSvc = controller.getScheduleManager().getCalendarService();
		scheduleSvc.loadSchoolCourse(model.courseId, new ResultCallback<SchoolCourse>() {

			@Override
			public void result(@Nullable SchoolCourse course) {
				// A resolved course replaces both ids so that the web fetch uses its id; a null
				// result keeps the current ids.
				if(course != null) {
					model.apiCourseId = course.id;
					model.courseId = course.id;
				}
				
				loadCourse();
			}});
	}
}
