/*
 * Shows one job listing's details as a vertical stack of UI blocks. `initComponents` adds the
 * blocks to a container and sets their fixed titles. It then fills them at once from the listing
 * given to the constructor, and calls `refreshUI`, which fetches the same listing by id and, on a
 * non-null result, refills every block on the UI thread through `refreshUIRun`. Three private
 * helpers turn the list and flag fields into comma-joined strings, and return null when there is
 * nothing to show.
 */
package com.jalladex.view.pages.jobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.JobListing;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBDescriptionWithTitle;
import com.jalladex.view.uicomponents.uiblock.UIBEmail;
import com.jalladex.view.uicomponents.uiblock.UIBHost;
import com.jalladex.view.uicomponents.uiblock.UIBImageBanner;
import com.jalladex.view.uicomponents.uiblock.UIBLocationString;
import com.jalladex.view.uicomponents.uiblock.UIBPhone;
import com.jalladex.view.uicomponents.uiblock.UIBTags;
import com.jalladex.view.uicomponents.uiblock.UIBTimeWithTitle;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

public class JobListingPage extends SubPage {
	/**
	 * Drives the first paint and supplies the id for the refetch. Fetched results are rendered but
	 * never stored here, so later refreshes still request by this listing's id.
	 */
	private final JobListing initialJobListing;
	
	private UIBImageBanner bannerImageItem;
	private UIBDescription descriptionItem;
	private UIBHost employerItem;
	private UIBTimeWithTitle applicationDeadlineItem;
	private UIBTimeWithTitle startDateItem;
	private UIBLocationString locationStringItem;
	private UIBTags tagsItem;
	private UIBTags yearOfStudyItem;
	private UIBTags jobTypeItem;
	private UIBDescriptionWithTitle howToApplyItem;
	private UIBPhone phoneItem;
	private UIBEmail emailItem;
	
	public JobListingPage(MainViewController mainView, JobListing initialJobListing) {
		super(mainView);
		
		this.initialJobListing = initialJobListing;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.job_details;
	}
	@Override
	public int getLayoutID() {
		return R.layout.subpage_joblisting_details;
	}
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.JOB_DETAILS;
	}
	@Override
	public void initComponents(View layout) {
		
		// On-screen order follows the add order. The two `UIBTimeWithTitle` blocks and the three
		// `UIBTags` blocks differ only by the field they land in, so swapping assignments swaps
		// which title and value appear where.
		UIBlocksContainer uib = (UIBlocksContainer) layout.findViewById(R.id.subpage_joblisting_details_uiblock);
		bannerImageItem = uib.addUIBlockItem(controller.getMainActivity(), UIBImageBanner.class);
		descriptionItem = uib.addUIBlockItem(controller.getMainActivity(), UIBDescription.class);
		employerItem = uib.addUIBlockItem(controller.getMainActivity(), UIBHost.class);
		locationStringItem = uib.addUIBlockItem(controller.getMainActivity(), UIBLocationString.class);
		applicationDeadlineItem = uib.addUIBlockItem(controller.getMainActivity(), UIBTimeWithTitle.class);
		startDateItem = uib.addUIBlockItem(controller.getMainActivity(), UIBTimeWithTitle.class);
		tagsItem = uib.addUIBlockItem(controller.getMainActivity(), UIBTags.class);
		yearOfStudyItem = uib.addUIBlockItem(controller.getMainActivity(), UIBTags.class);
		jobTypeItem = uib.addUIBlockItem(controller.getMainActivity(), UIBTags.class);
		howToApplyItem = uib.addUIBlockItem(controller.getMainActivity(), UIBDescriptionWithTitle.class);
		phoneItem = uib.addUIBlockItem(controller.getMainActivity(), UIBPhone.class);
		emailItem = uib.addUIBlockItem(controller.getMainActivity(), UIBEmail.class);
		
		employerItem.setHostTitleText(R.string.employer);
		applicationDeadlineItem.setTitleText(R.string.application_deadline);
		startDateItem.setTitleText(R.string.job_start_date);
		tagsItem.setTitleText(R.string.tags);
		yearOfStudyItem.setTitleText(R.string.desired_year_of_study);
		jobTypeItem.setTitleText(R.string.job_type);
		howToApplyItem.setTitleText(R.string.how_to_apply);
		
		// Paints the listing already in hand so the page is filled while the request runs. It must
		// come after the blocks are created, because `refreshUIRun` dereferences every block
		// field.
		refreshUIRun(initialJobListing);
		
		refreshUI();
	}
	
	@Override
	public void refreshUI() {
		// The callback hops to the UI thread before touching views. A null result leaves whatever
		// was last rendered on screen.
		controller.getWebserviceAPISubController().getCampusJobListing(initialJobListing.id, new GetRequestCallBack<JobListing>() {
			@Override
			public void requestResult(final JobListing _resource) {
				if (_resource == null) {return;}
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun(_resource);
					}
				});
			}
		});
	}
	
	private void refreshUIRun(JobListing jobListing) {
		bannerImageItem.setParams(new UIBImageBanner.Params(controller.getMainActivity())
				.setImageUrl(jobListing.store_logo_url)
				.setTitleText(jobListing.title)
				);
		descriptionItem.setText(jobListing.description);
		employerItem.setHostInfo(jobListing.store_logo_url, jobListing.store_name);

		// -1 is the "no date" marker, so the block gets null instead of a date formatted from -1
		// Unix seconds. The start date below follows the same rule.
		if (jobListing.application_deadline == -1) { //N/A
			applicationDeadlineItem.setText(null);
		}else {
			applicationDeadlineItem.setText(RETimeFormatter.dateToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromUnixSeconds(jobListing.application_deadline)));
		}
		
		if (jobListing.contract_start == -1) { //N/A
			startDateItem.setText(null);
		}else {
			startDateItem.setText(RETimeFormatter.dateToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromUnixSeconds(jobListing.contract_start)));
		}
		
		locationStringItem.setParams(new UIBLocationString.Params(controller.getMainActivity()).setLocationString(jobListing.location));

		tagsItem.setText(tagsFieldToString(jobListing));
		yearOfStudyItem.setText(yearOfStudyFieldToString(jobListing));
		jobTypeItem.setText(jobTypeFieldToString(jobListing));
		
		howToApplyItem.setText(jobListing.how_to_apply);
		
		phoneItem.setParams(new UIBPhone.Params(controller.getMainActivity()).setPhoneNumber(jobListing.phone));
		
		// Uses the listing's own email unless `GeneralUtils.isEmpty` judges it empty, in which
		// case the store's email is shown instead.
		String emailStr = GeneralUtils.isEmpty(jobListing.email) ? jobListing.store_email : jobListing.email;
		emailItem.setParams(new UIBEmail.Params(controller.getMainActivity()).setEmail(emailStr));
	}
	
	/**
	 * Returns null for an empty tag list rather than an empty string. For example, tags ["paid",
	 * "remote"] become "paid, remote".
	 */
	private @Nullable String tagsFieldToString(@NonNull JobListing jobListing) {
		if (jobListing.tags.isEmpty()) {return null;}
		return GeneralUtils.join(jobListing.tags, ", ");
	}
	
	/**
	 * Codes matching a known `YearOfStudyCode` are replaced by their localized text, and any other
	 * value is kept as its raw string. Input order and duplicates are preserved, and an empty
	 * input list yields null.
	 */
	private @Nullable String yearOfStudyFieldToString(@NonNull JobListing jobListing) {
		
		List<String> strToPrint = new ArrayList<>();
		for (String value : jobListing.year_of_study) {
			Integer stringRes = null;
			if (JobListing.YearOfStudyCode.UNDERGRADUATE_FIRST_YEAR.codeString.equals(value)) {
				stringRes = R.string.year_of_study_text_u1;
			}else if (JobListing.YearOfStudyCode.UNDERGRADUATE_SECOND_YEAR.codeString.equals(value)) {
				stringRes = R.string.year_of_study_text_u2;
			}else if (JobListing.YearOfStudyCode.UNDERGRADUATE_THIRD_YEAR.codeString.equals(value)) {
				stringRes = R.string.year_of_study_text_u3;
			}else if (JobListing.YearOfStudyCode.UNDERGRADUATE_FOURTH_YEAR.codeString.equals(value)) {
				stringRes = R.string.year_of_study_text_u4;
			}else if (JobListing.YearOfStudyCode.MASTER_GRADUATE_ANY_YEAR.codeString.equals(value)) {
				stringRes = R.string.year_of_study_text_ms;
			}else if (JobListing.YearOfStudyCode.POST_GRADUATE_PHD_ANY_YEAR.codeString.equals(value)) {
				stringRes = R.string.year_of_study_text_phd;
			}
			if (stringRes != null) {
				value = controller.getMainActivity().getString(stringRes);
			}
			strToPrint.add(value);
		}
		
		if (strToPrint.isEmpty()) {return null;}
		return GeneralUtils.join(strToPrint, ", ");
	}

	private @Nullable String jobTypeFieldToString(@NonNull JobListing jobListing) {
		
		// Flags are collected in a fixed order: full time, part time, internship, summer, on
		// campus, for credit, volunteer. For example, `is_part_time` plus `is_volunteer` gives
		// "<part-time text>, <volunteer text>", and no flags set gives null.
		List<Integer> stringRes = new ArrayList<>();
		
		if (jobListing.is_full_time) {
			stringRes.add(R.string.jobs_job_type_full_time);
		}
		if (jobListing.is_part_time) {
			stringRes.add(R.string.jobs_job_type_part_time);
		}
		if (jobListing.is_internship) {
			stringRes.add(R.string.jobs_job_type_internship);
		}
		if (jobListing.is_summer) {
			stringRes.add(R.string.jobs_job_type_summer);
		}
		if (jobListing.is_oncampus) {
			stringRes.add(R.string.jobs_job_type_on_campus);
		}
		if (jobListing.is_credited) {
			stringRes.add(R.string.jobs_job_type_for_credit);
		}
		if (jobListing.is_volunteer) {
			stringRes.add(R.string.jobs_job_type_volunteer);
		}
		
		if (stringRes.isEmpty()) {return null;}
		
		List<String> strToPrint = new ArrayList<>();
		
		for (int value : stringRes) {
			strToPrint.add(controller.getMainActivity().getString(value));
		}
		
		return GeneralUtils.join(strToPrint, ", ");
	}
}
