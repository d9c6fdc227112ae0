/*
 * Shows the class planner list for one term and academic career, lets the user switch term with a
 * spinner, and turns a tapped course into search criteria for ClassesSubPage. The initial load and
 * every spinner change start a planner fetch whose callbacks, plannerListTaskBegin and
 * plannerListTaskComplete, replace and fill mPlannerList, which MyAdapter reads. The chosen term
 * and the search criteria are written into the shared EnrollmentData, where the next page reads
 * them.
 */
package com.jalladex.view.page.enrollment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.view.uicomponents.SpinnerWithTextViewAttributes;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.jalladex.middlewareapi.resource.ClassPlanner;
import com.jalladex.middlewareapi.resource.Terms;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

class EnrollmentPlannerSubPage extends AbstractEnrollmentSubPage implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private TextView mEmptyTextView;
	private SpinnerWithTextViewAttributes mTermSpinner;
	private ClassPlanner selectedPlannerCourse;
	private BaseAdapter mCoursesPlannerListAdapter;
	private List<ClassPlanner> mPlannerList;
	/**
	 * Stays false until the first onItemSelected call, so the selection the spinner reports while
	 * it is being set up does not start a second fetch on top of the one from initComponentsImpl.
	 */
	private boolean spinneractive;
	/**
	 * Taken from the intent and possibly null; doSearch leaves it out of the criteria when blank.
	 */
	private String mAcadCareer;
	private LinearLayout plannerDetailEmptyLayout;
	private TextView empty_section_details_id;

	EnrollmentPlannerSubPage(MainViewController mainview, EnrollmentSubPageParams params) {
		super(mainview, params);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_enrollment_planner;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ENROLLMENT_PLANNER;
	}

	@Override
	protected void initComponentsImpl(final View view) {
		super.initComponentsImpl(view);
		mAcadCareer = getIntent().getStringExtra("com.readyeducation.class.acadCareer");
		doStandardHeader(getString(R.string.enrollment_planner_title), this);

		mEmptyTextView = (TextView) findViewById(R.id.planner_empty);
		mEmptyTextView.setText(getString(R.string.msg_no_planner));
		mEmptyTextView.setVisibility(View.GONE);

		spinneractive = false;
		mTermSpinner = (SpinnerWithTextViewAttributes) findViewById(R.id.planner_spinner_id);
		if (mTermSpinner != null) {
			mTermSpinner.setPrompt(getString(R.string.select_enrollment_term));
			mTermSpinner.setSelectorDrawable(R.drawable.spinner_holo_light);
			mTermSpinner.setAdapter(enrollmentData.termAdapter);
			mTermSpinner.setOnItemSelectedListener(this);
		}

		final ListView mListView = (ListView) findViewById(R.id.enrollment_planner_list);
		mCoursesPlannerListAdapter = new MyAdapter();
		mListView.setAdapter(mCoursesPlannerListAdapter);

		plannerDetailEmptyLayout = (LinearLayout) findViewById(R.id.enrollment_planner_empty_id);
		plannerDetailEmptyLayout.setVisibility(View.GONE);

		empty_section_details_id = (TextView) findViewById(R.id.empty_section_details_id);

		// Needs enrollmentData.selectedTerm to be set before this page opens. getInstitution
		// blocks until the institution fetch finishes.
		final Future<List<ClassPlanner>> futurePlanner = MWAPIEnrollment.callPlanner(enrollmentData.url,
				enrollmentData.getInstitution(), mAcadCareer, enrollmentData.selectedTerm.TermNo);
		new HandleListAsync<>(futurePlanner, new IAsyncCallback<List<ClassPlanner>>() {
			@Override
			public void onBegin() {
				plannerListTaskBegin();
			}

			@Override
			public void onComplete(final List<ClassPlanner> list) {
				plannerListTaskComplete(list);
			}
		}).executeOnExecutor(ThreadPool.getExecutor());

		// mPlannerList is still null here, so the list shows zero rows until the fetch delivers.
		mCoursesPlannerListAdapter.notifyDataSetChanged();
	}

	private void plannerListTaskBegin() {
		// A new list replaces the old one, so rows from the previously selected term are dropped
		// before the new results arrive.
		mPlannerList = new ArrayList<>();
		mEmptyTextView.setVisibility(View.GONE);

		enrollmentDialogs.progress(true);
	}

	private void plannerListTaskComplete(@Nullable final List<ClassPlanner> list) {

		enrollmentDialogs.progress(false);

		// An empty result leaves mPlannerList empty, and the adapter is refreshed so the old rows
		// are cleared.
		if (list == null || list.isEmpty()) {
			if (empty_section_details_id != null) {
				empty_section_details_id.setText(getString(R.string.enrollment_no_planner_msg));
			}
			plannerDetailEmptyLayout.setVisibility(View.VISIBLE);
			mCoursesPlannerListAdapter.notifyDataSetChanged();
			return;
		}

		plannerDetailEmptyLayout.setVisibility(View.GONE);
		// Appends to the list made in plannerListTaskBegin, which is empty at this point.
		mPlannerList.addAll(list);
		mCoursesPlannerListAdapter.notifyDataSetChanged();
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Null-safe because the list only exists once the first fetch has begun.
			return mPlannerList == null ? 0 : (mPlannerList).size();
		}

		@Override
		public Object getItem(final int position) {
			return mPlannerList == null ? null : (ClassPlanner) (mPlannerList).get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {

			// Rows are inflated once and then recycled by the ListView, so every field below must
			// be set again on each bind.
			if (convertView == null) {
				final LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.component_enrollment_item, null);
				convertView.setOnClickListener(EnrollmentPlannerSubPage.this);
			}

			if (mPlannerList.size() == 0) {
				return convertView;
			}

			final View item_listitem = convertView.findViewById(R.id.courses_list_item_id);
			final View text2a = item_listitem.findViewById(R.id.courses_list_item_text2a_id);
			final View text2b = item_listitem.findViewById(R.id.courses_list_item_text2b_id);
			item_listitem.setOnClickListener(EnrollmentPlannerSubPage.this);

			final ClassPlanner pcp = (ClassPlanner) (mPlannerList).get(position);
			final String text1 = pcp.subject + " - " + pcp.courseTitle;
			// With catalogNo "101" this line reads the catalogNo label, then " : 101". A blank
			// catalogNo falls back to subjectDescr.
			String text2 = pcp.catalogNo;
			if (!GeneralUtils.isBlank(text2)) {
				text2 = getString(R.string.catalogNo) + " : " + text2;
			} else {
				text2 = pcp.subjectDescr;
			}
			final String text2b1 = pcp.termShortDesc;

			((TextView) item_listitem.findViewById(R.id.courses_list_item_text1_id)).setText(text1);
			item_listitem.findViewById(R.id.courses_list_item_text2_id).setVisibility(View.GONE);

			// Restored to VISIBLE on every bind because a recycled row may have been hidden for an
			// earlier course.
			item_listitem.findViewById(R.id.courses_list_item_text2a_id).setVisibility(View.VISIBLE);
			item_listitem.findViewById(R.id.courses_list_item_text2b_id).setVisibility(View.VISIBLE);

			item_listitem.findViewById(R.id.courses_list_item_text3a_id).setVisibility(View.GONE);
			item_listitem.findViewById(R.id.courses_list_item_text3b_id).setVisibility(View.GONE);

			if (!GeneralUtils.isBlank(text2)) {
				((TextView) item_listitem.findViewById(R.id.courses_list_item_text2a_id)).setText(text2);
			} else {
				// INVISIBLE still keeps the view's space in the row; GONE, used below when both
				// lines are blank, removes it.
				text2a.setVisibility(View.INVISIBLE);
			}

			((TextView) item_listitem.findViewById(R.id.courses_list_item_text2b_id)).setText(text2b1);

			if (GeneralUtils.isBlank(text2) && GeneralUtils.isBlank(text2b1)) {
				text2a.setVisibility(View.GONE);
				text2b.setVisibility(View.GONE);
			}

			// onClick reads this tag back to know which course was tapped.
			item_listitem.setTag(pcp);
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		// Rows without a course tag are ignored, and so are other views.
		switch (v.getId()) {
		case R.id.action_header_navigation_id:
			closeSubPage();

			break;
		case R.id.courses_list_item_id:
			selectedPlannerCourse = (ClassPlanner) v.getTag();
			if (selectedPlannerCourse != null) {
				doSearch();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		// The first call after setup only arms the flag.
		if (spinneractive) {
			final Terms mSelectedTerm = (Terms) parent.getItemAtPosition(position);

			if (mSelectedTerm != null) {
				// Updated in the shared data so doSearch's term fallback and other pages use the
				// newly chosen term.
				enrollmentData.selectedTerm = mSelectedTerm;
				Future<List<ClassPlanner>> futureMyClasses;
				futureMyClasses = MWAPIEnrollment.callPlanner(enrollmentData.url, enrollmentData.getInstitution(),
						mAcadCareer, mSelectedTerm.TermNo);
				new HandleListAsync<>(futureMyClasses, new IAsyncCallback<List<ClassPlanner>>() {
					@Override
					public void onBegin() {
						plannerListTaskBegin();
					}

					@Override
					public void onComplete(final List<ClassPlanner> list) {
						plannerListTaskComplete(list);
					}
				}).executeOnExecutor(ThreadPool.getExecutor());
			}
		}
		spinneractive = true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Builds {"searchparameters": {...}}, leaving out any key whose value is blank. A course with
	 * an empty termNo, subject "MATH" and catalogNo "101", under selected term "T1", gives
	 * institution, termNo "T1", catalogNo "101", subject "MATH" and classType "Y". Errors are only
	 * printed, and the page opens anyway.
	 */
	private void doSearch() {
		final JSONObject searchParams = new JSONObject();
		try {
			final String institution = enrollmentData.getInstitution();
			searchParams.put("institution", institution);
			if (!GeneralUtils.isBlank(mAcadCareer)) {
				searchParams.put("acadCareer", mAcadCareer);
			}
			// The course's own term is preferred; the spinner's term is used only when the course
			// has none.
			String value = selectedPlannerCourse.termNo;
			if (!GeneralUtils.isBlank(value)) {
				searchParams.put("termNo", value);
			} else {
				searchParams.put("termNo", enrollmentData.selectedTerm.TermNo);
			}

			value = selectedPlannerCourse.courseId;
			if (!GeneralUtils.isBlank(value)) {
				searchParams.put("courseId", value);
			}

			value = selectedPlannerCourse.catalogNo;
			if (!GeneralUtils.isBlank(value)) {
				searchParams.put("catalogNo", value);
			}

			value = selectedPlannerCourse.subject;
			if (!GeneralUtils.isBlank(value)) {
				searchParams.put("subject", value);
			}

			searchParams.put("classType", "Y");
			enrollmentData.searchCriteria = new JSONObject();
			enrollmentData.searchCriteria.put("searchparameters", searchParams);

		} catch (final Throwable e) {
			e.printStackTrace();
		}

		final Intent intent = new Intent();
		intent.putExtra("com.readyeducation.class.enroll", "A");
		openPage(new ClassesSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
	}

	/**
	 * Points the spinner at the stored selected term. i stays 0 when the term is missing from the
	 * list, so the first entry is selected. With terms [A, B, C] and B selected, getPosition gives
	 * 1 and setSelection(1) follows. getTerms blocks on the terms fetch.
	 */
	@Override
	public void viewDisplayed(boolean restored) {
		super.viewDisplayed(restored);
		int i = 0;

		final Terms termItem = enrollmentData.selectedTerm;

		for (final Terms elem : enrollmentData.getTerms()) {
			if (i == 0 && elem.equals(termItem)) {
				i = enrollmentData.termAdapter.getPosition(elem);
			}
		}
		if (i < enrollmentData.getTerms().size()) {
			mTermSpinner.setSelection(i);
		}
	}
}
