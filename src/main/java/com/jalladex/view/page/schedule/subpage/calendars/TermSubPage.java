/*
 * Shows one academic term as a grouped list of curricula, advisors and courses, with a heading
 * before each non-empty group. On every query the list is loaded through a chain of calls:
 * curricula from the web service, then advisors, then courses from the schedule manager filtered
 * to the term. The chain then hands one mixed list of plain heading strings and resource objects
 * to the adapter. The adapter and the click handler branch on each item's runtime type to choose
 * its row layout, title, id, whether it can be clicked and where a click leads. A filter button
 * lets the user switch terms, which replaces the current term and reloads the list and title.
 */
package com.jalladex.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementData;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.studentlifemobileapi.resource.Advisor;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserCurriculum;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.pages.campusservices.AdvisorsPage;
import com.jalladex.view.category.CategorySelectionSubPage;
import com.jalladex.view.schoolcourse.examtimes.CourseMaterialDetailPage;
import com.jalladex.view.schoolcourse.SchoolCourseListPage;
import com.jalladex.view.page.userprofile.userpage.CurriculumDetailsSubPage;
import com.jalladex.view.uicomponents.REListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public class TermSubPage extends SubPage {
	/**
	 * Holds the mixed list of heading strings and resource objects; it is created in
	 * initComponents and emptied on every refresh.
	 */
	private AbstractFeedArrayAdapter<Object> listAdapter;
	
	/**
	 * Replaced by the term picker; its id drives every query and its name is the page title.
	 */
	@NonNull
	private UserCalendar currentSemester;
	@NonNull
	private final List<UserCalendar> semestersList;
	
	public TermSubPage(MainViewController mainView, @NonNull UserCalendar currentSemester, @NonNull List<UserCalendar> semestersList) {
		super(mainView);
		this.currentSemester = currentSemester;
		this.semestersList = semestersList;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CURRICULUM;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_term;
	}
	
	@Override
	protected void initComponents(View contentView) {
		final PullToRefreshListViewContainer listViewContainer = (PullToRefreshListViewContainer) contentView.findViewById(R.id.subpage_term_listview);
		
		listAdapter = new AbstractFeedArrayAdapter<Object>(controller.getMainActivity(), listViewContainer) {
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// The term id is read when each query starts, so after a term switch the next load
				// uses the new term.
				getItemList(_start, _end, currentSemester.id, new ResultCallback<List<Object>>() {
					@Override
					public void result(@Nullable List<Object> _result) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _result);
					}
				});
			}
			
			// These are the only two values getItemViewType returns, matching getViewTypeCount of
			// 2; Android's list recycling needs every view type to lie between 0 and the count
			// minus 1.
			private static final int TYPE_TITLE_ONLY = 0;
			private static final int TYPE_BIG = 1;

			private int getItemViewType(Object item) {
				// Heading strings, and any object that is not a curriculum, advisor or course, get
				// the title-only layout.
				if (isItemTitleOnly(item)) {
					return TYPE_TITLE_ONLY;
				} else {
					return TYPE_BIG;
				}
			}
			
			@Override
			protected boolean ollIsEnabled(int position) {
				return isItemClickable(getItem(position));
			}
			@Override public int getViewTypeCount() 									{ return 2; }
			@Override public int getItemViewType(int position) 							{ return getItemViewType(getItem(position)); }
			
			@Override
			protected View createView(int position, Object object, ViewGroup parent, View convertView) {
				Object item = getItem(position);
				
				String mainTitle = getItemTitle(item);

				if (getItemViewType(item) == TYPE_TITLE_ONLY) {
					return ListElementViews.bindTitleDisplay(new ListElementViews.TitleViewHolder.TitleBuilder(controller.getMainActivity()).setTitle(mainTitle), convertView, parent);
				} else {
					ListElementData sledParamsBuilder = new ListElementData();
					
					// Courses use the shared course row; curricula and advisors get a very big
					// rounded row showing only their title.
					if (item instanceof SchoolCourse) {
						SchoolCourseListPage.fillCourseRow(sledParamsBuilder, (SchoolCourse) item);
					} else {
						sledParamsBuilder.setElementSize(ListElementViews.ElementSize.VERY_BIG_ROW_ROUND)
							.setTitle(mainTitle);
					}	

					return REListElementDisplay.getViewForListAdapter(controller, convertView, parent, sledParamsBuilder);
				}
			}
			
			@Override
			protected int getObjectId(Object _item) {
				// Row identity comes from getItemId, so curricula, which lack a single id, still
				// get a stable value.
				return TermSubPage.this.getItemId(_item);
			}
			
		};
		listViewContainer.setAdapter(listAdapter);
		
		listViewContainer.getListView().setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback _uiActionListenerCallback) {
				Object item = listViewContainer.getListView().getItemAtPosition(position);
				
				// A click position that maps to no item is ignored.
				if (item == null) {
					return;
				}
				
				TermSubPage.this.onItemClickImpl(item, _uiActionListenerCallback);
			}
		});
		
		// Opens a centered dialog listing every term in semestersList; picking one sets
		// currentSemester and refreshes, which reloads the title and the list.
		CategorySelectionSubPage.addFilterButton(mainView, this, new ClickListener(AnalyticsEvent2.PAGE_TITLE_CATEGORY_DROPDOWN) {
			@Override
			public void onClickImpl(View clickedView, ClickCallback uiActionController) {
				ViewUtils.MultiChoiceBuilder params = new ViewUtils.MultiChoiceBuilder(controller.getMainActivity(), ViewUtils.MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
				
				params.setTitleRes(R.string.select_term);
				
				for (final UserCalendar uc : semestersList) {
					params.addItem(AnalyticsEvent2.ROW_SELECTION).setText(uc.name).setAction(new Runnable() {
						@Override
						public void run() {
							currentSemester = uc;
							refreshUI();
						}
					});
				}
				ViewUtils.showMultiChoice(params);
			}
		});
		
		refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		setTitleComponentText(currentSemester.name);
		
		// Emptying and notifying before refreshMostRecent clears the previous term's rows at once
		// instead of showing them until the new data arrives.
		listAdapter.clear();
		listAdapter.notifyDataSetChanged();
		
		listAdapter.refreshMostRecent();
	}
	
	//=============//
	//   Callbacks //
	//=============//
	
	private void getItemList(final int _start, final int _end, final int calendarId, final ResultCallback<List<Object>> _callback) {
		
		// Starts the load chain. Each step begins only after the previous one returns data; a null
		// result at any step passes null to the callback and skips the remaining steps.
		controller.getWebserviceAPISubController().getUserCurriculum(_start, _end, calendarId, new GetRequestCallBack<ResourcesListResource<UserCurriculum>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserCurriculum> userCurriculumListResult) {
				if (userCurriculumListResult == null) {
					_callback.result(null);
				} else {
					getItemListAdvisors(_start, _end, calendarId, userCurriculumListResult, _callback);
				}
			}
		});
	}
	
	private void getItemListAdvisors(int _start, int _end, final int calendarId, @NonNull final ResourcesListResource<UserCurriculum> userCurriculumListResult, final ResultCallback<List<Object>> _callback) {
		
		// Uses the same _start/_end range as the curriculum request.
		controller.getWebserviceAPISubController().getAdvisors(_start, _end, calendarId, new GetRequestCallBack<ResourcesListResource<Advisor>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<Advisor> advisorListResult) {
				if (advisorListResult == null) {
					_callback.result(null);
				} else {
					getItemListCourses(calendarId, userCurriculumListResult, advisorListResult, _callback);
				}
			}
		});
	}
	
	private void getItemListCourses(final int calendarId, @NonNull final ResourcesListResource<UserCurriculum> userCurriculumListResult, @NonNull final ResourcesListResource<Advisor> advisorListResult, final ResultCallback<List<Object>> _callback) {

		// Courses come from the schedule manager's full list with no range, and this step filters
		// them to the term.
		controller.getScheduleManager().getSchoolCoursesList(new ResultCallback<List<CourseCalendarEntry>>() {
			@Override
			public void result(@Nullable List<CourseCalendarEntry> result) {
				
				List<Object> mainItemList;
				
				if (result == null) {
					mainItemList = null;
				} else {
					mainItemList = new ArrayList<Object>();
					
					// A heading is added only before a non-empty group: two curricula, no advisors
					// and three matching courses give seven items, namely the curricula heading,
					// two curricula, the courses heading and three courses.
					if (!userCurriculumListResult.resourcesList.isEmpty()) {
						mainItemList.add(controller.getMainActivity().getString(R.string.curricula));
						mainItemList.addAll(userCurriculumListResult.resourcesList);
					}
					if (!advisorListResult.resourcesList.isEmpty()) {
						mainItemList.add(controller.getMainActivity().getString(R.string.advisors));
						mainItemList.addAll(advisorListResult.resourcesList);	
					}
					
					List<SchoolCourse> schoolCourseList = new ArrayList<SchoolCourse>();
					for (CourseCalendarEntry schoolCourseInfo : result) {
						// Entries lacking a course or calendar, or belonging to another calendar,
						// are dropped.
						if (schoolCourseInfo.course == null || schoolCourseInfo.calendar == null || schoolCourseInfo.calendar.id != calendarId) {
							continue; // ignore courses not in the calendar
						}
						
						schoolCourseList.add(schoolCourseInfo.course);
					}
					
					if (!schoolCourseList.isEmpty()) {
						mainItemList.add(controller.getMainActivity().getString(R.string.courses));
						mainItemList.addAll(schoolCourseList);
					}
				}
				
				// The list is null only when the course list was null.
				_callback.result(mainItemList);
			}
		});
	}
	
	private int getItemId(@NonNull Object item) {
		if (item instanceof UserCurriculum) {
			UserCurriculum userCurriculum = ((UserCurriculum) item);
			// Curricula have no single id field, so these fields are joined into one string and
			// hashed; two curricula with equal values in all of them share an id.
			return (userCurriculum.calendar_id + userCurriculum.name + userCurriculum.program_id + userCurriculum.faculty_name + 
			        userCurriculum.program_name + userCurriculum.degree_name + userCurriculum.academic_status + userCurriculum.year_of_study +
			        userCurriculum.curriculum_type).hashCode();
		} else if (item instanceof Advisor) {
			return ((Advisor) item).id;
		} else if (item instanceof SchoolCourse) {
			return ((SchoolCourse) item).id;
		} else {
			// Heading strings are identified by their string hash.
			return item.hashCode();
		}
	}
	
	private String getItemTitle(@NonNull Object item) {
		String mainTitle;
		if (item instanceof UserCurriculum) {
			mainTitle = ((UserCurriculum) item).degree_name;
		} else if (item instanceof Advisor) {
			mainTitle = ((Advisor) item).name;
		} else if (item instanceof SchoolCourse) {
			mainTitle = ((SchoolCourse) item).course_code;
		} else {
			// Headings display their own text.
			mainTitle = item.toString();
		}			
		return mainTitle;
	}
	
	private boolean isItemTitleOnly(Object item) {
		return !((item instanceof UserCurriculum) || (item instanceof Advisor) || (item instanceof SchoolCourse));
	}
	
	private boolean isItemClickable(Object item) {
		if (item instanceof UserCurriculum) {
			return true;
			
		} else if (item instanceof Advisor) {
			Advisor advisor = (Advisor) item;
			// An advisor row is clickable only when both phone and email are non-empty.
			return (!GeneralUtils.isEmpty(advisor.phone)) && (!GeneralUtils.isEmpty(advisor.email));

		} else if (item instanceof SchoolCourse) {
			return true;
		}
		return false;
	}

	/**
	 * A curriculum click completes without an extra value; advisor and course clicks pass their id
	 * as the extra.
	 */
	private void onItemClickImpl(Object item, ClickCallback _uiActionListenerCallback) {
		if (item instanceof UserCurriculum) {
			openPage(new CurriculumDetailsSubPage(mainView, (UserCurriculum) item));
			_uiActionListenerCallback.complete();
		} else if (item instanceof Advisor) {
			AdvisorsPage.advisorClickedAction(controller, (Advisor) item);
			_uiActionListenerCallback.completeWithExtra(((Advisor) item).id);
		} else if (item instanceof SchoolCourse) {
			openPage(new CourseMaterialDetailPage(mainView, ((SchoolCourse) item).id));
			_uiActionListenerCallback.completeWithExtra(((SchoolCourse) item).id);
		}
	}
}
