/*
 * Shows one school course's details and class times, and lets the user add class times to a term,
 * either by picking times by hand or by taking a whole section offered by the school. Each refresh
 * starts two chains of requests that run at the same time: one reads the course and its semesters
 * from local data, the other fetches the course from the web service. Each chain finishes on the
 * UI thread, clears its own busy flag and calls requestEndedRun, which hides the wait view or runs
 * a refresh that was held back. The courseData object is shared with the class-times list display
 * and with the section and time selection pages. The static action methods take a nullable parent
 * page, so they also work when no info page is open.
 */
package com.jalladex.view.page.schedule.subpage.courses.details.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import com.jalladex.REAndroidUtils;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.controller.service.RENotificationsManager;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.jalladex.controller.service.schedule.listener.REScheduleAdapter;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.Callback;
import com.jalladex.utils.CallbackNN;
import com.jalladex.utils.tuple.Tuple2NN;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.page.schedule.subpage.courses.browse.CoursesListingDisplay;
import com.jalladex.view.uidatainfo.UICourseTimeChangesInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@SuppressLint("InflateParams")
public class SchoolCourseInfoSubPage extends AbstractSubPage
{
	/**
	 * Single shared instance that the list display and the selection pages read; the refresh
	 * methods clear and refill its collections in place instead of replacing them.
	 */
	private final CourseData courseData = new CourseData();
	
	/**
	 * Code and name taken from the local course info, used as a fallback when the remote course
	 * can't be fetched.
	 */
	private String originalSchoolCourseCode;
	private String originalSchoolCourseName;
	/**
	 * Final and only ever assigned null, so the fallback description is always null.
	 */
	private final String originalSchoolCourseDescription;
	
	private CourseTimesListDisplay courseTimesListDisplay;
	
	/**
	 * Set when a refresh is asked for while any of the three busy flags below is true;
	 * requestEndedRun then reruns the refresh once all of them are clear.
	 */
	private boolean refreshPending = false;
	private boolean refreshingLocalClassTimes = false;
	private boolean refreshingRemoteSectionsTimes = false;
	private boolean addingCourseTime = false;
	
	/**
	 * Both ids start as the local id; schoolCourseId is replaced by the remote id once the local
	 * course info is loaded in refreshUIRun.
	 */
	public SchoolCourseInfoSubPage(MainView mainView, int schoolCourseLocalId) 
	{
		super(mainView);
		this.courseData.schoolCourseLocalId = schoolCourseLocalId;
		this.courseData.schoolCourseId = schoolCourseLocalId;
		
		originalSchoolCourseCode = null;
		originalSchoolCourseName = null;
		originalSchoolCourseDescription = null;
	}
	
	@Override
	public int getLayoutID() 
	{
		return R.layout.subpage_school_course_info;
	}
	
	@Override
	protected int getTitleStringResId()
	{
		return R.string.course_info;
	}
	
	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext()
	{
		return AppContext.COURSE_INFO;
	}
	
	@Override
	protected void getViewedNotification(List<Tuple2NN<RENotificationsManager.NotificationsTag, Integer>> notifications)
	{
		// Reports the course-reminder notifications keyed by this course's local id as the ones
		// this page shows.
		notifications.add(new Tuple2NN<>(RENotificationsManager.NotificationsTag.APP_REMINDER_COURSE, courseData.schoolCourseLocalId));
	}
	
	@Override
	public void initComponents(View contentView) 
	{
		// The add button is shown only when there is no courses academic account info.
		setAddButtonVisible(controller.getAcademicAccountManager().getCoursesAcademicAccountInfo() == null);		
		courseTimesListDisplay = new CourseTimesListDisplay(mainView, this, contentView, courseData);
		
		// Any change to school courses or to user calendars triggers a refresh. Refreshes that
		// arrive while requests are still running are folded into refreshPending.
		addScheduleListener(new REScheduleAdapter()
		{
			@Override
			public void schoolCoursesChanged()
			{
				refreshUI();
			}
			
			@Override
			public void userCalendarAdded(UserCalendar item)
			{
				refreshUI();
			}
			
			@Override
			public void userCalendarChanged(@NonNull UserCalendar item)
			{
				refreshUI();
			}
			
			@Override
			public void userCalendarRemoved(int userCalendarLocalId)
			{
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	@Override
	protected void refreshUIRun()
	{
		super.refreshUIRun();
		
		// A refresh asked for while busy is not dropped: it is recorded, and requestEndedRun
		// starts it after the current requests finish.
		if(refreshingLocalClassTimes || refreshingRemoteSectionsTimes || addingCourseTime)
		{
			refreshPending = true;
			return;
		}
		
		// Both flags are raised before either chain starts, so requestEndedRun can't hide the wait
		// view until both chains have reported back.
		refreshingLocalClassTimes = true;
		refreshingRemoteSectionsTimes = true;
		refreshPending = false;
		setWaitViewVisible(true);
		
		// Resolves the remote and local ids first, because refreshUIRun2 needs them. If there is
		// no info or no course, the ids stay as they were.
		controller.getScheduleManager().getSchoolCourseInfo(this.courseData.schoolCourseLocalId, new Callback<SchoolCourseInfo>()
		{
			@Override
			public void result(@Nullable SchoolCourseInfo _result) 
			{
				if (_result != null && _result.course != null) 
				{
					SchoolCourseInfoSubPage.this.courseData.schoolCourseId = _result.course.id;
					SchoolCourseInfoSubPage.this.courseData.schoolCourseLocalId = _result.course.local_id;
				}
				refreshUIRun2();
			}
		});
	}
	
	private void refreshUIRun2() 
	{
		// Local chain: semesters first, then the course info again. The UI is updated on the main
		// thread because the callbacks may arrive on other threads.
		controller.getScheduleManager().getSemestersList(new CallbackNN<List<UserCalendar>>()
		{
			@Override
			public void result(final @NonNull List<UserCalendar> _semestersList)
			{
				controller.getScheduleManager().getSchoolCourseInfo(courseData.schoolCourseLocalId, new Callback<SchoolCourseInfo>()
				{
					@Override
					public void result(@Nullable final SchoolCourseInfo _schoolCourseInfo) 
					{
						controller.getMainActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
								// The list is refreshed before the flag is cleared, so
								// requestEndedRun sees the finished state.
								updateLocalCourseTimesRun(_semestersList, _schoolCourseInfo);
								refreshingLocalClassTimes = false;
								
								requestEndedRun();
							}
						});
					}
				});
			}
		});
		
		// Remote chain callback. A null resource means the course could not be fetched or has no
		// remote id, and the page then falls back to the cached names.
		GetRequestCallBack<SchoolCourse> schoolCoursecallback = new GetRequestCallBack<SchoolCourse>()
		{
			@Override
			public void requestResult(final @Nullable SchoolCourse _resource) 
			{
				if(_resource != null)
				{
					// We do not want to show class times that the user added, only those provided by the school
					for(int i = _resource.time_info.size() - 1; i >= 0; i--)
					{
						final SchoolCourseTime sc = _resource.time_info.get(i);
						if(sc.added_user_id != 0)
						{
							_resource.time_info.remove(i);
						}
					}
				}
				
				controller.getMainActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()  
					{
						String courseCode, courseName, courseDescription;
						if (_resource == null)
						{
							// Fall back to the names seen locally when the remote course is unavailable
							courseCode = originalSchoolCourseCode;
							courseName = originalSchoolCourseName;
							courseDescription = originalSchoolCourseDescription;
						}
						else
						{
							courseCode = _resource.course_code;
							courseName = _resource.course_name;
							courseDescription = _resource.course_description;
						}
						
						// The remote values overwrite the local code and name that
						// updateLocalCourseTimesRun may already have set.
						SchoolCourseInfoSubPage.this.courseData.courseCode = courseCode;
						SchoolCourseInfoSubPage.this.courseData.courseName = courseName;
						SchoolCourseInfoSubPage.this.courseData.courseDescription = courseDescription;
						
						updateRemoteSectionCourseTimesRun(_resource);
						refreshingRemoteSectionsTimes = false;
						
						requestEndedRun();
					}
				});
			}
		};
		
		// Only a positive remote id is sent to the web service. Otherwise the same callback is
		// completed at once with HTTP 404, so the remote chain still ends and clears its flag.
		if (this.courseData.schoolCourseId > 0) 
		{
			controller.getWebserviceAPISubController().getSchoolCourseById(this.courseData.schoolCourseId, schoolCoursecallback);
		}
		else
		{
			schoolCoursecallback.requestCompleted(null, HttpURLConnection.HTTP_NOT_FOUND, "");
		}
	}
	
	private void requestEndedRun()
	{
		// Acts only when no chain and no section add is still running. The last one to finish
		// decides whether to refresh again or to hide the wait view.
		if(!refreshingLocalClassTimes && !refreshingRemoteSectionsTimes && !addingCourseTime)
		{
			if(refreshPending)
			{
				// A refresh was requested while requests were still running
				refreshUIRun();
			}
			else
			{
				setWaitViewVisible(false);
			}
		}
	}
	
	@Override
	protected void actionAddButton(final REAUIActionListenerCallback callback) 
	{	
		actionAddClassTimesButton(mainView, this, courseData, callback);
	}
	
	/**
	 * Builds a choice dialog with one entry per local semester (pick times by hand for that
	 * semester), one per remote term code that no semester already uses by name (goes through the
	 * section path), and a final entry for a new term. The callback is completed as soon as the
	 * dialog is shown, not when the user picks an entry.
	 */
	public static void actionAddClassTimesButton(final @NonNull MainView mainView, final @Nullable SchoolCourseInfoSubPage parentPage, final @NonNull CourseData courseData, final REAUIActionListenerCallback callback) 
	{
		AndroidUtils.REMultiChoiceDialogParams params = new AndroidUtils.REMultiChoiceDialogParams(mainView.getController().getMainActivity(), 2);
		params.setTitle(R.string.add_class_time);
		
		if(!courseData.semestersList.isEmpty() || !courseData.courseTimeCodeSet.isEmpty())
		{
			// Semester names are collected so that remote term codes with the same name are not
			// offered twice. For example, semesters {A} and term codes {A, B} give the choices A
			// (semester), B (term) and New term.
			final Set<String> allReadyAddedTermSet = new TreeSet<>();
			for(final UserCalendar sem : courseData.semestersList)
			{
				allReadyAddedTermSet.add(sem.name);
				params.addChoice(AppAction.DIALOG_OPTION_ADD_CLASS_TO_EXISTING_SEMESTER).setName(sem.name)
						.setRunnable(new Runnable() 
				{
					@Override
					public void run() 
					{
						actionEditClassTimeButtonCustom(mainView, courseData, sem.local_id, new ArrayList<SchoolCourseTime>());
					}
				});
			}
			
			for(final String termName : courseData.courseTimeCodeSet) // Terms from online sections that are not already listed as semesters
			{
				if(!allReadyAddedTermSet.contains(termName))
				{
					params.addChoice(AppAction.DIALOG_OPTION_ADD_CLASS_TO_EXISTING_SEMESTER).setName(termName)
							.setRunnable(new Runnable() 
					{
						@Override
						public void run() 
						{
							// The term name comes from courseTimeCodeSet and the list is empty, so
							// actionEditClassTimeButton takes the section branch while the set
							// still holds that name.
							actionEditClassTimeButton(mainView, parentPage, courseData, null, termName, new ArrayList<SchoolCourseTime>());
						}
					});
				}
			}
		}
		
		params.addChoice(AppAction.DIALOG_OPTION_ADD_CLASS_TO_NEW_SEMESTER).setName(R.string.new_term)
				.setRunnable(new Runnable()
		{
			@Override
			public void run() 
			{
				actionEditClassTimeButtonCustom(mainView, courseData, null, new ArrayList<SchoolCourseTime>());
			}
		});
		AndroidUtils.showMultiChoiceDialog(params);
		
		callback.onUIActionCompleted();
	}
	
	static void actionEditClassTimeButton(final @NonNull MainView mainView, final @Nullable SchoolCourseInfoSubPage parentPage, final @NonNull CourseData courseData, 
			final @Nullable Integer selectedSemesterId, final String existingOnlineCourseTimeCodeOrNull, final List<SchoolCourseTime> preSelectedCourseTimeListForExistingSemester) 
	{
		// Sections are offered only when the term code is one of the remote term codes and no
		// times are preselected; any other case falls back to picking times by hand.
		boolean useExistingCalendar = existingOnlineCourseTimeCodeOrNull != null && courseData.courseTimeCodeSet.contains(existingOnlineCourseTimeCodeOrNull);
		boolean usePreSeletedCourseTime = !preSelectedCourseTimeListForExistingSemester.isEmpty();
		
		// Online sections are offered only for a known term with no preselected class times
		if (!useExistingCalendar || usePreSeletedCourseTime) 
		{
			actionEditClassTimeButtonCustom(mainView, courseData, selectedSemesterId, preSelectedCourseTimeListForExistingSemester);
		}
		else
		{
			actionEditClassTimeButtonSections(mainView, parentPage, courseData, existingOnlineCourseTimeCodeOrNull);
		}
	}
	
	private static void actionEditClassTimeButtonCustom(final @NonNull MainView mainView, final @NonNull CourseData courseData, final @Nullable Integer selectedSemesterId, final List<SchoolCourseTime> preSelectedCourseTimeListForExistingSemester) 
	{
		// Opens the time picker. Its callback applies the chosen additions and removals to the
		// course identified by courseData's local id.
		mainView.openPage(new SelectCourseTimeSubPage(mainView, selectedSemesterId, courseData.schoolCourseLocalId, preSelectedCourseTimeListForExistingSemester)
		{
			@Override
			protected void schoolCourseTimeChangeListChanged(final UserCalendar selectedSemester, final List<SchoolCourseTime> _schoolCourseTimesToAdd, final List<SchoolCourseTime> _schoolCourseTimesToRemove)
			{
				// Nothing is written when the user changed nothing.
				if(_schoolCourseTimesToAdd.isEmpty() && _schoolCourseTimesToRemove.isEmpty())
					return;
				
				// Removals are passed by local id in a TreeSet, so duplicate ids collapse into one
				// entry. Because this method is static, refreshUI here refers to the opened
				// selection page, not to the info page.
				final Runnable taskRunnable = new Runnable() 
				{
					@Override
					public void run() 
					{
						List<SchoolCourseTime> sctsToAdd = new ArrayList<>(_schoolCourseTimesToAdd);
						TreeSet<Integer> sctsToRemove = new TreeSet<>();
						for (SchoolCourseTime schoolCourseTime : _schoolCourseTimesToRemove) 
						{
							sctsToRemove.add(schoolCourseTime.local_id);
						}
						
						controller.getScheduleManager().applySchoolCourseModify(courseData.schoolCourseLocalId, sctsToAdd, sctsToRemove, -1L);
						refreshUI();
					}
				};
				
				// With no semester id given, the user chose a new term. That calendar is created
				// first, and its local id is then stamped on each time being added. If no semester
				// was selected either, nothing is applied.
				if(selectedSemesterId == null)
				{
					if(selectedSemester != null)
					{
						// Semester bounds are stored in seconds and multiplied to milliseconds
						// here. For example, 1,000 becomes 1,000,000. Type 1 matches the type that
						// getMatchingSectionCalendarFromList looks for.
						controller.getScheduleManager().applySemesterCalendarCreate(REAndroidUtils.getUserCalendarColor(controller.getMainActivity(), selectedSemester), 
								selectedSemester.name, selectedSemester.active_from * 1000L, selectedSemester.active_until * 1000L, 1, new Callback<UserCalendar>() 
						{
							@Override
							public void result(@Nullable UserCalendar calendar) 
							{
								if (calendar == null)
								{
									// If the calendar could not be created, the times are not
									// added and the page is only refreshed.
									refreshUI();
									return;
								}
								
								for(SchoolCourseTime sct : _schoolCourseTimesToAdd)
								{
									sct.calendar_id = calendar.local_id;
								}
								
								taskRunnable.run();
							}
						});
					}
				}
				else
				{
					taskRunnable.run();
				}
			}
		});
	}
	
	private static void actionEditClassTimeButtonSections(final @NonNull MainView mainView, final @Nullable SchoolCourseInfoSubPage parentPage, final @NonNull CourseData courseData, final String availableOnlineCourseTimeCode) 
	{
		// Passes the shared courseData collections, so the section page sees the same sections and
		// current time ids that this page fills.
		mainView.openPage(new SelectCourseSectionTimeSubPage(mainView, parentPage, courseData, availableOnlineCourseTimeCode, courseData.currentSchoolCourseTimeIdSet, courseData.sectionsList));
	}
	
	// Returns the first ongoing calendar with the given name, otherwise the last matching one, or null if none matches.
	private static UserCalendar getMatchingSectionCalendarFromList(final String calendarName, final List<UserCalendar> semesterList) 
	{
		UserCalendar val = null;
		if(semesterList != null)
		{
			for(UserCalendar userCalendar : semesterList)
			{
				// Only type 1 calendars count. For example, if three calendars match and the
				// second is ongoing, the second is returned; if none is ongoing, the third is
				// returned.
				if(calendarName.equals(userCalendar.name) && userCalendar.type == 1) 
				{
					val = userCalendar;
					if(userCalendar.isOnGoing())
					{
						break;
					}
				}
			}
		}
		return val;
	}
	
	private static void actionAddSection(final MainView mainView, final CourseData courseData, final @Nullable SchoolCourseInfoSubPage parentPage, final UserCalendar sectionCalendar, final List<SchoolCourseTime> prezSectionsList)
	{
		mainView.getController().getMainActivity().runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				actionAddSectionRun(mainView, courseData, parentPage, sectionCalendar, prezSectionsList);
			}
		});
	}
	
	static void actionAddSection(final MainView mainView, final CourseData courseData, final @Nullable SchoolCourseInfoSubPage parentPage, final String sectionCalendarName, final String sectionName)
	{
		// An empty or null term name or section name does nothing, and no dialog is shown.
		if(sectionCalendarName == null || "".equals(sectionCalendarName) || sectionName == null || "".equals(sectionName)) 
			return;
		
		final List<SchoolCourseTime> schoolCourseTimeList = new ArrayList<>();
		// Each group is judged by its first time. All groups that match both the term code and the
		// section name are merged into one list.
		for(List<SchoolCourseTime> sectionList : courseData.sectionsList) 
		{
			if (sectionList.isEmpty()) 
				continue;
			
			SchoolCourseTime sct = sectionList.get(0);
			if(sectionCalendarName.equals(sct.course_time_code) && sectionName.equals(sct.section_name)) 
			{
				schoolCourseTimeList.addAll(sectionList);
			}
		}
		if(schoolCourseTimeList.isEmpty()) 
			return;
		
		Activity activity = mainView.getController().getMainActivity();
		boolean alreadyAdded = false;
		// If any time of the section is already on the course, the user only gets a message and
		// nothing is added.
		for(SchoolCourseTime sct : schoolCourseTimeList) 
		{
			if(courseData.currentSchoolCourseTimeIdSet.contains(sct.local_id)) 
			{
				alreadyAdded = true;
				break;
			}
		}
		
		AndroidUtils.REDialogParams params;
		if (alreadyAdded) 
		{
			params = new AndroidUtils.REDialogParams(activity).setMessage(R.string.section_already_added);
		}
		else
		{
			Runnable yesRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					// The section picker is closed first if it is the top page, so the user
					// returns to the page below it.
					AbstractPage top = mainView.getPagesContainer().getTopPage();
					if(top instanceof SelectCourseSectionTimeSubPage)
					{
						top.closeSubPage();
					}
					actionAddSectionRun(mainView, courseData, parentPage, sectionCalendarName, schoolCourseTimeList);
				}	
			};
			
			params = new AndroidUtils.REDialogParams(activity)
				.setMessage(activity.getString(R.string.add_section_to_classes_question, mainView.getController().getMainActivity().getString(R.string.section) + " " + sectionName))
				.setYesOptionText(activity.getString(R.string.yes))
				.setNoOptionText(activity.getString(R.string.no))
				.setYesActionRunnable(yesRunnable);
		}
		AndroidUtils.showREDialog(params);
	}
	
	private static void actionAddSectionRun(final MainView mainView, final CourseData courseData, final @Nullable SchoolCourseInfoSubPage parentPage, final String sectionCalendarName, final List<SchoolCourseTime> schoolCourseTimeList) 
	{
		// addingCourseTime holds back refreshes until the calendar is resolved and the times are
		// applied. Refreshes asked for in the meantime are kept in refreshPending.
		if (parentPage != null) 
		{
			parentPage.setWaitViewVisible(true);
			parentPage.addingCourseTime = true;
		}
		
		mainView.getController().getScheduleManager().getAllCalendarsListFromLocalDB(new CallbackNN<List<UserCalendar>>() 
		{
			@Override
			public void result(@NonNull List<UserCalendar> _allCalendarsList) 
			{
				// Looks up a matching calendar among all local calendars, not just semesters, so
				// an existing one with that name is reused.
				UserCalendar sectionCalendar = getMatchingSectionCalendarFromList(sectionCalendarName, _allCalendarsList);
				if(sectionCalendar == null) 
				{
					// When no matching calendar exists one is created, with type 1 so that the
					// lookup above matches it next time.
					mainView.getController().getScheduleManager().applySemesterCalendarCreate(null, sectionCalendarName, null, null, 1, new Callback<UserCalendar>()
					{
						@Override
						public void result(@Nullable UserCalendar calendar) 
						{
							// Goes through the UserCalendar overload, which moves to the UI
							// thread. The calendar may be null if creation failed.
							actionAddSection(mainView, courseData, parentPage, calendar, schoolCourseTimeList);
						}
					});
				}
				else
				{
					actionAddSection(mainView, courseData, parentPage, sectionCalendar, schoolCourseTimeList);
				}
			}
		});
	}
	
	private static void actionAddSectionRun(MainView mainView, CourseData courseData, @Nullable SchoolCourseInfoSubPage parentPage, UserCalendar sectionCalendar, List<SchoolCourseTime> prezSectionList) 
	{
		final SchoolCourseInfoSubPage page = parentPage;
		if (parentPage != null) 
		{
			// Clears the add flag before anything else, so the requestEndedRun call on the failure
			// branch can go ahead.
			parentPage.addingCourseTime = false;
		}
		
		// If there is no calendar, requestEndedRun is called because refreshes were being held
		// back, and the user is asked to retry.
		if (sectionCalendar ==  null) 
		{
			if(page != null) 
			{
				page.requestEndedRun();
			}
			AndroidUtils.showShortToastMessage(mainView.getController().getMainActivity(), R.string.sync_problem_please_retry);
		}
		else
		{
			for (SchoolCourseTime sct : prezSectionList) 
			{
				// Each time from the section is assigned to the term calendar before it is added.
				// The empty TreeSet means no times are removed.
				sct.calendar_id = sectionCalendar.local_id;
			}
			mainView.getController().getScheduleManager().applySchoolCourseModify(courseData.schoolCourseLocalId, prezSectionList, new TreeSet<Integer>(), -1L);
		}
	}
	
	private void refreshListAdapterRun() 
	{
		courseTimesListDisplay.refreshListAdapterCoursesRun();
	}
	
	private void updateLocalCourseTimesRun(final List<UserCalendar> semestersList, final SchoolCourseInfo schoolCourseInfo) 
	{
		// Copied into the shared list and sorted by ascending start, which is also the order of
		// the semester choices in the add dialog.
		courseData.semestersList.clear();
		courseData.semestersList.addAll(semestersList);
		Collections.sort(courseData.semestersList, CoursesListingDisplay.USER_CALENDAR_ASCENDING_START_COMPARATOR);
		
		courseData.schoolCourseInfo = schoolCourseInfo;
		// The code and name are kept as a fallback for the remote chain, and shown right away in
		// case the remote chain has not finished yet.
		if (schoolCourseInfo != null && schoolCourseInfo.course != null) 
		{
			String courseCode = schoolCourseInfo.course.course_code;
			String courseName = schoolCourseInfo.course.course_name;
			this.originalSchoolCourseCode = courseCode;
			this.originalSchoolCourseName = courseName;
			
			this.courseData.courseCode = courseCode;
			this.courseData.courseName = courseName;
		}
						
		refreshListAdapterRun();
	}
	
	private void updateRemoteSectionCourseTimesRun(final SchoolCourse _remoteSchoolCourse) 
	{
		// Rebuilt from scratch on each call. A null or empty remote course leaves no sections and
		// no term codes, so the add dialog then offers only semesters and a new term.
		courseData.sectionsList.clear();
		courseData.courseTimeCodeSet.clear();
		
		Map<UICourseTimeChangesInfo.SchoolCourseTimeGroup, List<SchoolCourseTime>> groupLists = new HashMap<>();
		if(_remoteSchoolCourse != null && !_remoteSchoolCourse.time_info.isEmpty()) 
		{
			for(SchoolCourseTime sct : _remoteSchoolCourse.time_info) 
			{
				if(sct.added_user_id != 0) 
				{
					continue;
				}
				
				// Times are grouped by SchoolCourseTimeGroup keys. Times whose keys are equal go
				// into the same list, which becomes one selectable section.
				UICourseTimeChangesInfo.SchoolCourseTimeGroup g = new UICourseTimeChangesInfo.SchoolCourseTimeGroup(sct);
				List<SchoolCourseTime> list = groupLists.get(g);
				if (list == null) 
				{
					list = new ArrayList<>();
					groupLists.put(g, list);
				}
				list.add(sct);
			}
			
			List<UICourseTimeChangesInfo.SchoolCourseTimeGroup> sortedGroupsList = new ArrayList<>(groupLists.keySet());
			// Groups are put in the natural order of their keys, so sections appear in a stable
			// order no matter how the map iterates.
			Collections.sort(sortedGroupsList);
			
			for(UICourseTimeChangesInfo.SchoolCourseTimeGroup g: sortedGroupsList) 
			{
				List<SchoolCourseTime> sortedList = groupLists.get(g);
				courseData.sectionsList.add(sortedList);
				// The term code of each group goes into the set. Sections that share a term add
				// the code only once, since it is a set.
				courseData.courseTimeCodeSet.add(g.courseTimeCode);
			}
		}
		
		refreshListAdapterRun();
	}
	
}
