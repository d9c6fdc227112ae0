/*
 * Lets the user search school courses by name and pick one to add its class times. Typed text
 * reaches performSearch, which queries the webservice; results come back through
 * searchResultListChanged, are posted to the UI thread and rebuild the list in
 * updateListViewContent. Tapping a course row goes to performAddAction, which shows the wait view
 * while it fetches the full CourseData, then hands it to
 * SchoolCourseInfoSubPage.actionAddClassTimesButton. initComponents must run before
 * updateListViewContent, since that method uses the list view, adapter and search field created
 * there.
 */
package com.jalladex.view.page.schedule.subpage.courses.browse;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.androidutils.view.uidatainfo.UISearchInfo;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.Callback;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.page.schedule.subpage.courses.details.info.CourseData;
import com.jalladex.view.page.schedule.subpage.courses.details.info.SchoolCourseInfoSubPage;
import com.jalladex.view.uicomponents.REUIBlockArrayAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBListItemWithFlatIcon;

import java.util.ArrayList;
import java.util.List;

public class SearchAddCourseSubPage extends AbstractSubPage {
	
	/**
	 * Set in initComponents; updateListViewContent reads its text length to choose the empty-state
	 * hint.
	 */
	private EditText searchEditText;
	private REAListView mainListView;
	private REUIBlockArrayAdapter mainListAdapter;
	
	SearchAddCourseSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.SEARCH_ADD_COURSE;
	}
	
	@Override
	protected int getSoftInputMode() {
		// Pans the window instead of resizing it when the soft keyboard opens over the search
		// field.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.add_course;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_search_add_course;
	}
	
	@Override
	protected void initComponents(View rootView) {
		// Starts hidden; performAddAction turns it on and off around each course fetch.
		setWaitViewVisible(false);
		
		searchEditText = (EditText) rootView.findViewById(R.id.subpage_search_add_course_search_edittext);
		
		// The search helper is wired to its views purely by these resource IDs and is not kept in
		// a field; the 2 passed here matches the 2-character threshold checked in
		// updateListViewContent, so both must change together.
		new UISearchInfo<SchoolCourse>(controller.getMainActivity(), rootView, 
				2, 
				R.id.subpage_search_add_course_search_edittext, R.id.subpage_search_add_course_search_progressbar, 
				R.id.subpage_search_add_course_close_search_button) {
			
			@Override
			protected void performSearch(String currentSearchText, final Callback<List<SchoolCourse>> callback) {
				controller.getWebserviceAPISubController().getSchoolCourseByName(currentSearchText, new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<SchoolCourse> result) {
						// A null result is mapped to an empty list, so the callback always
						// receives a non-null list and the page then shows the empty-state footer.
						callback.result(result == null ? new ArrayList<>() : result.resourcesList);
					}
				});
			}
			
			@Override
			protected void searchResultListChanged(List<SchoolCourse> resultList) {
				// Adapter changes must happen on the UI thread, so the rebuild is posted there
				// rather than run in the caller's thread.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateListViewContent(resultList);
					}
				});
			}
		};
		
		mainListView = (REAListView) rootView.findViewById(R.id.subpage_search_add_course_main_listview);
		mainListView.addHeaderView(new View(controller.getMainActivity()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// The spacer ignores the measure specs and is always 1 pixel wide and 64dp tall,
				// converted to pixels for the screen density.
				setMeasuredDimension(1, (int) AndroidUtils.dipToPixels(controller.getMainActivity(), 64)); //adds space on top of the list
			}
		});
		// Keeps a divider from being drawn under the spacer header.
		mainListView.setHeaderDividersEnabled(false);
		
		mainListView.addOnScrollListenerHidingSoftKeyboard(mainListView);
		
		mainListAdapter = new REUIBlockArrayAdapter(controller.getMainActivity(), 
				UIBListItemWithFlatIcon.Params.class, UIBEmptyStateListFooter.Params.class) {
			@Override
			protected boolean ollIsEnabled(int position) { //only course rows are selectable
				return getItem(position) instanceof UIBListItemWithFlatIcon.Params;
			}
		};
		
		mainListView.setAdapter(mainListAdapter);
		
		// Fills the list before any search; with an empty search field this shows the footer with
		// the minimum-character hint.
		updateListViewContent(null);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		AndroidUtils.showSoftKeyboard(controller.getMainActivity(), searchEditText);
	}
	
	/**
	 * Clears and rebuilds the adapter: a null or empty list gives a single empty-state footer,
	 * otherwise one row per course. For example, "a" with no results shows the minimum-character
	 * hint, while "ab" with no results shows the no-results hint.
	 */
	private void updateListViewContent(@Nullable List<SchoolCourse> schoolCourseList) {
		mainListAdapter.clear();
		if (schoolCourseList == null || schoolCourseList.isEmpty()) {
			// No dividers around the lone footer; the course list branch below sets them back to
			// 1.
			mainListView.setDividerHeight(0);
			UIBEmptyStateListFooter.Params emptyStateBlockParams = new UIBEmptyStateListFooter.Params(controller.getMainActivity())
					.setParentListView(mainListView)
					.setIconImageResId(R.drawable.ic_generic_empty);
			if (searchEditText.getText().length() < 2) {
				emptyStateBlockParams.setHintText(controller.getMainActivity().getString(
						R.string.search_minimum_char_message, 2));
			}else {
				emptyStateBlockParams.setHintText(R.string.no_search_results);
			}
			mainListAdapter.add(emptyStateBlockParams);
		}else {
			mainListView.setDividerHeight(1);
			for (final SchoolCourse sc : schoolCourseList) {
				
				// With course_name "Calculus I" and course_code "MATH101", the row shows title
				// "Calculus I" and description "MATH101"; with an empty name it shows "MATH101" as
				// title and no description.
				boolean hasCourseName = !Utils.isStringNullOrEmpty(sc.course_name);
				String title = hasCourseName ? sc.course_name : sc.course_code;
				String description = hasCourseName ? sc.course_code : null;
				
				mainListAdapter.add(
						new UIBListItemWithFlatIcon.Params(controller.getMainActivity())
						.setTitleText(title)
						.setDescriptionText(description)
						.setOnClickAction(new REAOnClickListener(AppAction.ROW_SELECTION) {
							@Override
							public void onClickImpl(View view, REAUIActionListenerCallback callback) {
								// Each row's listener captures its own final course and passes
								// only its id.
								performAddAction(sc.id, callback);
							}
						}));
			}
		}
		mainListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Hides the wait view as soon as the fetch answers; if no CourseData comes back it returns
	 * without opening the add flow.
	 */
	private void performAddAction(int courseId, final REAUIActionListenerCallback callback) {
		setWaitViewVisible(true);
		CourseData.fetchCourseData(controller, courseId, new Callback<CourseData>() {
			@Override
			public void result(@Nullable CourseData courseData) {
				setWaitViewVisible(false);
				if (courseData == null) {
					return;
				}
				SchoolCourseInfoSubPage.actionAddClassTimesButton(mainView, null, courseData, callback);
			}
		});
	}
}
