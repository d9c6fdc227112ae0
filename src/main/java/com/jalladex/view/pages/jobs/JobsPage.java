/*
 * Shows a pull-to-refresh, paged list of job listings narrowed by a `JobListingFilter`. The
 * adapter asks the webservice controller for each start/end range with the current filter's
 * parameters and passes the result back through `queryResult`. Tapping a row opens a
 * `JobListingPage`. The search button opens a filter sub-page whose applied filter replaces the
 * field and triggers a refresh. `refreshUI` does nothing until the model has a school, and any
 * model change calls it again.
 */
package com.jalladex.view.pages.jobs;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalladex.R;
import app.imaging.ImageLoader;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementData;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.JobListing;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.joblisting.JobListingFilter;
import com.jalladex.view.page.joblisting.JobListingFilterSubPage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.REListElementDisplay;

public class JobsPage extends SubPage {

	/**
	 * Starts as a default filter and is replaced wholesale when the filter page applies changes.
	 * `refreshQuery` reads it at each query, so the next refresh uses the new filter.
	 */
	private JobListingFilter jobListingFilter = new JobListingFilter();

	private PullToRefreshListViewContainer jobListingListView;
	private AbstractFeedArrayAdapter<JobListing> jobListingListAdapter;
	
	public JobsPage(MainViewController mainView) {
		super(mainView);
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.job_listing;
	}
	@Override
	public int getLayoutID() {
		return R.layout.subpage_joblisting;
	}
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.JOB_LIST;
	}
	@Override
	public void initComponents(View layout) {
		jobListingListView = (PullToRefreshListViewContainer) layout.findViewById(R.id.subpage_joblisting_pulllistview);
		
		jobListingListAdapter = new AbstractFeedArrayAdapter<JobListing>(controller.getMainActivity(), jobListingListView) {
			@Override
			protected View createView(int position, JobListing obj, ViewGroup parent, View convertView) {
				JobListing jobListing = getItem(position);
				return REListElementDisplay.getViewForListAdapter(controller, convertView, parent, new ListElementData()
						.setImage(new ImageLoader.ImageSource(jobListing.store_logo_url))
						.setTitle(jobListing.title)
						.setLongDescription(jobListing.description)
						);
			}
			@Override
			protected View getEmptyStateFooterView() {
		    	return AbstractFeedArrayAdapter.createFooterView(controller.getMainActivity(), null, controller.getMainActivity().getString(R.string.no_search_results), null, null);
		    }
			@Override
			protected int getObjectId(JobListing obj) {
				return obj.id;
			}
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// `_start` and `_end` are handed back unchanged to `queryResult` so the adapter
				// can place the returned page.
				controller.getWebserviceAPISubController().getCampusJobListing(_start, _end, jobListingFilter.toGetRequestParamSet(), new GetRequestCallBack<ResourcesListResource<JobListing>>() {
					@Override
					protected void requestResult(ResourcesListResource<JobListing> resourcesList) {
						queryResult(_start, _end, _preRunnable, _postRunnable, resourcesList);
					}
				});
			}
		};
		
		jobListingListView.setAdapter(jobListingListAdapter);
		jobListingListView.getListView().setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback callback) {
				// The item is read through the list view's adapter at the clicked position. A null
				// item is ignored and the callback is left uncompleted.
				JobListing jobListing = (JobListing) jobListingListView.getListView().getAdapter().getItem(position);
				if (jobListing != null) {
					// Passes the list's copy of the listing; the detail page shows it immediately
					// and then refetches it by id.
					openPage(new JobListingPage(mainView, jobListing));
					callback.completeWithExtra(jobListing.id);
				}
			}
		});
		
		addModelListener(new ModelListener() {
			@Override
			public void onModelChanged() {
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	@Override
	protected void actionSearchButton(ClickCallback callback) {
		// The filter page receives the current filter. `JobsPage.this` is required because, inside
		// this anonymous `SubPage` subclass, a bare `refreshUI()` would call the filter page's own
		// method.
		openPage(new JobListingFilterSubPage(mainView, jobListingFilter) {
			@Override
			protected void filterChangeApplied(JobListingFilter newFilters) {
				jobListingFilter = newFilters;
				JobsPage.this.refreshUI();
			}
		});
		// Completes as soon as the filter page is opened, not when a filter is applied.
		callback.complete();
	}
	
	@Override
	public void refreshUI() {
		if (controller.getModel().getSchoolInfo().getSchool() == null) {return;}
		jobListingListAdapter.refreshMostRecent();
	}
	
}
