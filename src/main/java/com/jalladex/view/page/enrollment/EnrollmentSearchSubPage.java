/*
 * Lets the user pick a subject and an optional catalog number for the selected term, then opens
 * ClassesSubPage with the matching classes. Subjects are fetched on the task executor and applied
 * on the UI thread, where the subjects list and the spinner labels are filled in the same order.
 * Search reads the spinner position on the UI thread and builds the criteria in the background. It
 * stores them in enrollmentData.searchCriteria, the shared state the results page is opened after,
 * and forwards any EXTRA_CLASS_ENROLL value it was opened with.
 */
package com.jalladex.view.page.enrollment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.resource.ClassSubjects;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Class search of the selected term: a subject (from the middleware's subject list) and an
 * optional catalog number; Search opens the matching classes. Opened for a swap ("SWS"), the
 * results are the classes to swap to.
 */
class EnrollmentSearchSubPage extends AbstractEnrollmentSubPage<AbstractEnrollmentSubPage.EnrollmentSubPageParams> implements View.OnClickListener {

	private Spinner subjectSpinner;
	private EditText catalogNoInput;
	/**
	 * Same order as the spinner labels, so a spinner position indexes straight into this list;
	 * empty until the subject request succeeds.
	 */
	private final List<ClassSubjects> subjects = new ArrayList<>();

	EnrollmentSearchSubPage(MainViewController mainView, EnrollmentSubPageParams params) {
		super(mainView, params);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_enrollment_search;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ENROLLMENT_CLASSES;
	}

	@Override
	void initComponentsImpl(View contentView) {
		super.initComponentsImpl(contentView);
		// Uses the banner title passed by the opener, or falls back to the default search title
		// when none was given.
		String title = getIntent().getStringExtra(EXTRA_BANNER_TITLE);
		doStandardHeader(title == null ? getString(R.string.enrollment_search_title) : title, this);
		((TextView) findViewById(R.id.enrollment_search_term_text)).setText(enrollmentData.selectedTerm == null ? "" : enrollmentData.selectedTerm.TermDescr);
		subjectSpinner = (Spinner) findViewById(R.id.enrollment_search_subject_spinner);
		catalogNoInput = (EditText) findViewById(R.id.enrollment_search_catalog_input);
		findViewById(R.id.enrollment_search_button).setOnClickListener(this);
		// Runs after the views are found, because the load callback writes to subjectSpinner.
		loadSubjects();
	}

	/** Fetches the institution's subjects off the UI thread and fills the spinner with them. */
	private void loadSubjects() {
		final String url = enrollmentData.url;
		// Without a middleware url no request is made, so subjects stays empty and search()
		// returns early on every tap.
		if (url == null) {
			return;
		}
		setWaitViewVisible(true);
		controller.runOnTaskExecutor(new Runnable() {
			@Override
			public void run() {
				List<ClassSubjects> result = null;
				try {
					// get() blocks this executor thread; any exception leaves result null, which
					// the UI step treats as a failed load.
					result = MWAPIEnrollment.callSubjects(url, enrollmentData.getInstitution()).get();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final List<ClassSubjects> loaded = result;
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setWaitViewVisible(false);
						// The wait view is hidden in every case; the spinner is only updated when
						// the page is not killed and the load succeeded.
						if (isKilled() || loaded == null) {
							return;
						}
						// Replaces rather than appends, so a repeated load cannot duplicate
						// entries or shift positions against the labels.
						subjects.clear();
						subjects.addAll(loaded);
						List<String> labels = new ArrayList<>();
						for (ClassSubjects subject : loaded) {
							labels.add(subject.SubjectDescr);
						}
						subjectSpinner.setAdapter(new ArrayAdapter<>(parentContext, R.layout.component_enrollment_spinner_item_text, labels));
					}
				});
			}
		});
	}

	/** Puts the search parameters for the results page: institution, term, career, subject, catalog number. */
	private void search() {
		// Spinner returns -1 when nothing is selected, which the range check below rejects; the
		// position is read here on the UI thread before the background step.
		final int position = subjectSpinner.getSelectedItemPosition();
		if (enrollmentData.selectedTerm == null || position < 0 || position >= subjects.size()) {
			return;
		}
		// Trimmed so a whitespace-only entry counts as blank and the catalog filter is left out,
		// searching the whole subject.
		final String catalogNo = catalogNoInput.getText().toString().trim();
		hideKeyboard();
		setWaitViewVisible(true);
		controller.runOnTaskExecutor(new Runnable() {
			@Override
			public void run() {
				final JSONObject searchParams = new JSONObject();
				try {
					searchParams.put("institution", enrollmentData.getInstitution());
					searchParams.put("termNo", enrollmentData.selectedTerm.TermNo);
					// acadCareer is only sent when the term has a non-blank one.
					if (!GeneralUtils.isBlank(enrollmentData.selectedTerm.AcadCareer)) {
						searchParams.put("acadCareer", enrollmentData.selectedTerm.AcadCareer);
					}
					searchParams.put("subject", subjects.get(position).Subject);
					if (!GeneralUtils.isBlank(catalogNo)) {
						searchParams.put("catalogNo", catalogNo);
					}
					searchParams.put("classType", "Y");
					// The result wraps the parameters, e.g.
					// {"searchparameters":{"institution":…,"termNo":…,"subject":…,"classType":"Y"}}
					// with no catalog number given.
					enrollmentData.searchCriteria = new JSONObject().put("searchparameters", searchParams);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setWaitViewVisible(false);
						Intent intent = new Intent();
						// Passes the enroll mode through, so a search opened for a swap ("SWS")
						// opens its results in the same mode.
						String enroll = getIntent().getStringExtra(EXTRA_CLASS_ENROLL);
						if (enroll != null) {
							intent.putExtra(EXTRA_CLASS_ENROLL, enroll);
						}
						// The results page always gets the search title, whatever title this page
						// was opened with.
						intent.putExtra(EXTRA_BANNER_TITLE, getString(R.string.enrollment_search_title));
						openPage(new ClassesSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.action_header_navigation_id) {
			closeSubPage();
		} else if (id == R.id.enrollment_search_button) {
			search();
		}
	}
}
