/*
 * Runs a course search from a text field and lists the results. Tapping a result opens a dialog to
 * add a time for that course. The anonymous SearchController sends each query to the web service
 * and hands the results to showCourses on the UI thread. showCourses rebuilds the adapter as
 * either course rows or one empty-state footer. A row click loads a CourseInfoModel behind the
 * wait view, then opens the add-time dialog. viewAdded shows the keyboard and starts the search
 * once the page is on screen.
 */
package com.jalladex.view.schoolcourse.search;

import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.search.SearchController;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.course.info.time.CourseInfoModel;
import com.jalladex.view.course.info.time.CourseInfoPage;
import com.jalladex.view.uicomponents.UIBlocksAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBLeftIconRowItem;

import java.util.ArrayList;
import java.util.List;

import app.imaging.ViewUtils;
import app.accessibility.AccessibilityHelper;

public class SearchAddCoursePage extends SubPage {
	
	private SearchController<SchoolCourse> searchHelper;
	private EditText searchEditText;
	private REAListView listView;
	
	private UIBlocksAdapter adapter;
	
	public SearchAddCoursePage(@NonNull MainViewController mainView) {
		super(mainView);
	}
	
	/**
	 * Accessibility traversal starts in the results list.
	 */
	@Override
	public Integer getAccTravFirstBodyViewId() {
		return R.id.subpage_search_add_course_main_listview;
	}
	/**
	 * Adds the search field and its close button after the ids the parent page supplies.
	 */
	@Override
	protected void getAccTravOrderViewIds(@NonNull List<Integer> out) {
		super.getAccTravOrderViewIds(out);
		out.add(R.id.subpage_search_add_course_search_edittext);
		out.add(R.id.subpage_search_add_course_close_search_button);
	}
	
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() { return AnalyticsContext.SEARCH_ADD_COURSE; }
	
	@Override
	protected int getLayoutID() { return R.layout.subpage_search_add_course; }
	@Override
	protected int getSoftInputMode() { return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN; }
	
	@Override
	protected int getTitleStringResId() { return R.string.add_course; }
	
	@Override
	protected void initComponents(View parent) {
		// The wait view is hidden because the search's own progress bar, passed to the controller,
		// shows while a query runs.
		setWaitViewVisible(false);
		
		searchEditText = parent.findViewById(R.id.subpage_search_add_course_search_edittext);
		// Binds the search to the edit text, progress bar and close button ids. performSearch
		// fetches the results and onSearchResults delivers them.
		searchHelper = new SearchController<SchoolCourse>(controller.getMainActivity(), parent, 2, R.id.subpage_search_add_course_search_edittext, R.id.subpage_search_add_course_search_progressbar, R.id.subpage_search_add_course_close_search_button) {
			
			@Override
			protected void performSearch(String pSearchQuery, ResultCallback<List<SchoolCourse>> callback) {
				controller.getWebserviceAPISubController().searchSchoolCourses(pSearchQuery, new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<SchoolCourse> courses) {
						// A null response becomes an empty list, which showCourses renders as the
						// "no results" empty state.
						callback.result(courses == null ? new ArrayList<SchoolCourse>() : courses.resourcesList);
					}
				});
			}
			
			@Override
			protected void onSearchResults(final List<SchoolCourse> courses) {
				// showCourses changes the adapter and list view, so the results are posted to the
				// UI thread.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showCourses(courses);
					}
				});
			}
			
			@Override
			protected Integer getListViewId() { return R.id.subpage_search_add_course_main_listview; }
			@Override
			protected Integer getFirstBodyViewId() { return R.id.header_title_textview; }
		};
		
		listView = parent.findViewById(R.id.subpage_search_add_course_main_listview);
		
		// Blank 64dp header at the top of the list
		View headerView = new View(controller.getMainActivity()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Ignores the measure specs and always reports 1 px wide by 64 dp tall, so the
				// header only reserves space above the first row.
				setMeasuredDimension(1, (int)ViewUtils.dpToPx(controller.getMainActivity(), 64.0f));
			}
		};
		AccessibilityHelper.setImportance(headerView, AccessibilityHelper.Importance.NO);
		
		listView.addHeaderView(headerView);
		listView.setHeaderDividersEnabled(false);
		listView.setupListView(listView);
		adapter = new UIBlocksAdapter(controller.getMainActivity(), UIBLeftIconRowItem.Params.class, UIBEmptyStateListFooter.Params.class) {
			
			@Override
			protected boolean isItemEnabled(int position) {
				// Only course rows respond to taps. The empty-state footer is not enabled.
				return getItem(position) instanceof UIBLeftIconRowItem.Params;
			}
			
		};
		listView.setAdapter(adapter);
		
		// Starts with the empty state. The search field is still empty, so the footer shows the
		// minimum-length hint.
		showCourses(null);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		ViewUtils.showKeyboard(controller.getMainActivity(), searchEditText);
		searchHelper.startSearch();
	}
	
	private void showCourses(@Nullable List<SchoolCourse> courses) {
		
		adapter.clear();
		
		// The divider height is set to 0 for the single footer and to 1 for course rows.
		if (courses == null || courses.isEmpty()) {
			listView.setDividerHeight(0);
			
			UIBEmptyStateListFooter.Params emptyParam = new UIBEmptyStateListFooter.Params(controller.getMainActivity())
					.setParentListView(listView)
					.setIconImageResId(R.drawable.ic_generic_empty);
			
			// With fewer than 2 characters typed, the footer asks for at least 2 characters.
			// Otherwise it reports no results.
			if (searchEditText.getText().length() < 2) emptyParam.setHintText(controller.getMainActivity().getString(R.string.search_minimum_char_message, 2));
			else emptyParam.setHintBodyText(R.string.no_search_results);
			
			adapter.add(emptyParam);
		}
		else {
			listView.setDividerHeight(1);
			
			for (final SchoolCourse course : courses) {
				// A course with a name shows the name as its title and the code as its
				// description. For example, an empty name with code "MATH101" shows "MATH101" as
				// the title and no description.
				boolean useCourseNamePrimary = !GeneralUtils.isEmpty(course.course_name);
				String primary = useCourseNamePrimary ? course.course_name : course.course_code;
				String desc = useCourseNamePrimary ? course.course_code : null;
				adapter.add(new UIBLeftIconRowItem.Params(controller.getMainActivity())
						.setTitle(primary)
						.setDescription(desc)
						.setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
							@Override
							public void onClickImpl(View v, @NonNull ClickCallback clickedCallback) {
								// The click callback is not completed here. It is passed on to the
								// add-time dialog.
								openCourseDetail(course.id, clickedCallback);
							}
						})
				);
			}
		}
		
		adapter.notifyDataSetChanged();
		
	}
	
	
	private void openCourseDetail(int id, final ClickCallback clickedCallback) {
		// The wait view is hidden as soon as the load answers, whether or not a course came back.
		// A null result opens no dialog.
		setWaitViewVisible(true);
		CourseInfoModel.load(controller, id, new ResultCallback<CourseInfoModel>() {
			@Override
			public void result(@Nullable CourseInfoModel course) {
				setWaitViewVisible(false);
				if(course == null) {
					return;
				}
				
				CourseInfoPage.showAddTimeDialog(mainView, null, course, clickedCallback);
			}
		});
		
	}
	
	
	
}
