/*
 * Edits a job-listing filter on a subpage with seven checkboxes and a search field, all pre-filled
 * from the filter passed to the constructor. Pressing the validate button or the keyboard's search
 * key runs actionValidateButton. That method reads the widgets into a fresh filter and hands it to
 * the subclass's filterChangeApplied only if it differs from the initial filter. It then closes
 * the subpage either way. initComponents must run before validation, because validation reads the
 * widget fields it assigns.
 */
package com.jalladex.view.page.joblisting;

import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.RECheckBox;
import com.jalladex.androidutils.view.search.SearchController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

import java.util.List;

public abstract class JobListingFilterSubPage extends SubPage {
	/**
	 * Used twice: to seed the widgets in initComponents and as the baseline for the change check
	 * on validate.
	 */
	private final JobListingFilter initialJobListingFilter;
	
	private RECheckBox fullTimeCheckbox;
	private RECheckBox partTimeCheckbox;
	private RECheckBox summerCheckbox;
	private RECheckBox internshipCheckbox;
	private RECheckBox creditedCheckbox;
	private RECheckBox volunteerCheckbox;
	private RECheckBox onCampusCheckbox;
	
	private EditText textSearchEditText;
	
	public JobListingFilterSubPage(MainViewController mainView, JobListingFilter initialJobListingFilter) {
		super(mainView);
		
		this.initialJobListingFilter = initialJobListingFilter;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.search_jobs;
	}
	@Override
	public int getLayoutID() {
		return R.layout.subpage_joblisting_filters;
	}
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.JOB_SEARCH;
	}
	
	@Override
	public void initComponents(View layout) {
		textSearchEditText = (EditText) layout.findViewById(R.id.component_search_bar_search_edittext);
		
		textSearchEditText.setText(initialJobListingFilter.searchStr);
		
		// Both search callbacks are empty, so this controller does no searching of its own. It
		// receives only the edit text id, -1 and the clear-button id.
		new SearchController<String>(controller.getMainActivity(), layout, R.id.component_search_bar_search_edittext, -1, R.id.component_search_bar_clear_search_button) {

			@Override
			protected void performSearch(String searchText, ResultCallback<List<String>> callback) {}

			@Override
			protected void onSearchResults(List<String> newResults) {}
		};
		
		// Makes the keyboard's action key a search key, and the listener below routes it to the
		// same path as the validate button.
		textSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		textSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	actionValidateButton(new ClickCallback(v, AnalyticsEvent2.IME_SEARCH_BUTTON));
		            return true;
		        }
		        // Other editor actions are not consumed, so their default handling still runs.
		        return false;
			}
		});
		
		fullTimeCheckbox = (RECheckBox) layout.findViewById(R.id.subpage_joblisting_filters_checkbox_full_time);
		fullTimeCheckbox.setChecked(initialJobListingFilter.fullTime);

		partTimeCheckbox = (RECheckBox) layout.findViewById(R.id.subpage_joblisting_filters_checkbox_part_time);
		partTimeCheckbox.setChecked(initialJobListingFilter.partTime);
		
		summerCheckbox = (RECheckBox) layout.findViewById(R.id.subpage_joblisting_filters_checkbox_summer);
		summerCheckbox.setChecked(initialJobListingFilter.summer);

		internshipCheckbox = (RECheckBox) layout.findViewById(R.id.subpage_joblisting_filters_checkbox_internship);
		internshipCheckbox.setChecked(initialJobListingFilter.internship);

		creditedCheckbox = (RECheckBox) layout.findViewById(R.id.subpage_joblisting_filters_checkbox_credited);
		creditedCheckbox.setChecked(initialJobListingFilter.credited);
		
		volunteerCheckbox = (RECheckBox) layout.findViewById(R.id.subpage_joblisting_filters_checkbox_volunteer);
		volunteerCheckbox.setChecked(initialJobListingFilter.volunteer);
		
		onCampusCheckbox = (RECheckBox) layout.findViewById(R.id.subpage_joblisting_filters_checkbox_on_campus);
		onCampusCheckbox.setChecked(initialJobListingFilter.onCampus);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		ViewUtils.focusAndResetText(controller.getMainActivity(), textSearchEditText);
	}
	
	@Override
	protected void actionValidateButton(ClickCallback callback) {
		// For example, if only the part-time box was ticked, the new filter differs from the
		// initial one and the subclass is notified. If nothing was touched, equals holds and the
		// hook is skipped.
		JobListingFilter jobListingFilter = createNewJobListingFilter();
		if (!initialJobListingFilter.equals(jobListingFilter)) {
			filterChangeApplied(jobListingFilter);
		}
		// Closes and completes the callback whether or not anything changed.
		closeSubPage();
		callback.complete();
	}
	
	/**
	 * Called at most once per validation, and only with a filter that differs from the initial
	 * one.
	 */
	protected abstract void filterChangeApplied(JobListingFilter newFilters);
	
	private JobListingFilter createNewJobListingFilter() {
		JobListingFilter jobListingFilter = new JobListingFilter();
		
		String searchText = textSearchEditText.getText().toString();
		// Text that is non-empty but has fewer than three characters once spaces and tabs are
		// removed is dropped with a toast. For example, "a b" becomes "ab" (length 2) and is
		// ignored, and three spaces become "" and are ignored too. Other whitespace, such as
		// newlines, still counts toward the three.
		if ((searchText.length() > 0) && (searchText.replaceAll(" ", "").replaceAll("\\t", "").length() < 3)) {
			ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.search_ignored_too_short);
			searchText = "";
		}
		jobListingFilter.searchStr = searchText;
		
		// Each flag is copied straight from its checkbox, so a filter built here always has a
		// non-null search string and explicit true or false flags.
		jobListingFilter.fullTime = fullTimeCheckbox.isChecked();
		jobListingFilter.partTime = partTimeCheckbox.isChecked();
		jobListingFilter.summer = summerCheckbox.isChecked();
		jobListingFilter.internship = internshipCheckbox.isChecked();
		jobListingFilter.credited = creditedCheckbox.isChecked();
		jobListingFilter.volunteer = volunteerCheckbox.isChecked();
		jobListingFilter.onCampus = onCampusCheckbox.isChecked();
		
		return jobListingFilter;
	}

}
