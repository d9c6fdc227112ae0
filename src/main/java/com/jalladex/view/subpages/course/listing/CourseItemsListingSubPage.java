/*
 * Lists course-linked resources of type T; subclasses decide how they are fetched and how their
 * title and date read. Adding the view triggers refreshUI. refreshUIImpl shows the wait view and
 * loadResults starts three requests at once: the resources for the selected course ids, course
 * details and the user's events. On the task executor, ListingData then blocks on each result,
 * keeps only resources and courses of the selected ids and indexes events by id. The result is
 * posted to the UI thread, where showResults rebuilds the adapter rows and toggles the empty-state
 * footer created in initComponents.
 */
package com.jalladex.view.subpages.course.listing;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.recyclerview.RERecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.ItemBinder;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.UIBListAdapter2;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBMyEventsListItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CourseItemsListingSubPage<T extends AbstractResource> extends SubPage {
	
	private UIBListAdapter2 adapter;
	private UIBEmptyStateListFooter emptyStateFooter;
	
	/**
	 * The course ids being listed. They filter both resources and courses, and their count decides
	 * whether one course or the full course list is requested.
	 */
	@NonNull private final Set<Integer> selectedIds;
	
	protected CourseItemsListingSubPage(MainViewController mainView, @NonNull final Set<Integer> selectedIds) {
		super(mainView);
		
		this.selectedIds = selectedIds;
	}
	
	/**
	 * Always null, so the empty-state footer is built with a null title resource.
	 */
	@Nullable @StringRes private Integer getEmptyStateTitleResId() { return null; }
	
	@StringRes protected abstract int                getEmptyStateBodyResId();
	@DrawableRes protected abstract int              getEmptyStateIconResId();
	@Nullable protected abstract ItemBinder<AbstractUIBParams> getItemBinder();
	
	protected abstract String getDateText(@NonNull final T resource);
	
	/**
	 * The result is read later with waitAndGetResult on a background thread, so this only has to
	 * start the request and complete getRes.
	 */
	protected abstract void fetchResources(@NonNull Set<Integer> courseIds, GetRequestCallBack<ResourcesListResource<T>> getRes);
	
	protected abstract int getCourseId(@NonNull final T resource);
	
	/**
	 * Its value is looked up in eventsById, which is keyed by event id.
	 */
	protected abstract int getResourceType(@NonNull final T resource);
	
	/**
	 * Gets the whole ListingData so a subclass can use the course or event lookups when composing
	 * the title.
	 */
	protected abstract String getTitleText(@NonNull final ListingData<T> listingData, @NonNull T resource);
	
	@Override protected final int getLayoutID() { return R.layout.subpage_coures_items_listing; }
	
	@Override
	protected void initComponents(View view) {
		RERecyclerView listView = view.findViewById(R.id.subpage_coures_items_listing_main_listview);
		
		emptyStateFooter = UIBlocksContainer.createUIBlock(controller.getMainActivity(), new UIBEmptyStateListFooter.Params(controller.getMainActivity())
				.setHintTitleText(getEmptyStateTitleResId())
				.setHintBodyText(getEmptyStateBodyResId())
				.setIconImageResId(getEmptyStateIconResId()));
		// Hidden until results arrive; showResults shows it only for an empty list.
		emptyStateFooter.setVisible(false);
		
		adapter = new UIBListAdapter2(controller.getMainActivity(), UIBMyEventsListItem.Params.class);
		adapter.addFooterView(emptyStateFooter.getInflatedView());
		
		listView.setAdapter(adapter);
		
		// May be null, as getItemBinder allows.
		adapter.setItemBinder(getItemBinder());
	}
	@UiThread
	private void showResults(@NonNull final ListingData<T> listingData) {
		// Rows are rebuilt from scratch on each refresh, in the order the resources were returned
		// after filtering.
		adapter.clearItems();
		
		for (T resource : listingData.resources) {
			UIBMyEventsListItem.Params uiBlockParams = new UIBMyEventsListItem.Params(controller.getMainActivity());
			
			uiBlockParams.setAssociatedObject(resource);
			
			// The category is the course code, or "" when the course is missing from coursesById.
			uiBlockParams.setCategoryText(getCourseCode(listingData, resource));
			uiBlockParams.setDateText(getDateText(resource));
			uiBlockParams.setTitleText(getTitleText(listingData, resource));
			
			adapter.addItem(uiBlockParams);
		}
		
		emptyStateFooter.setVisible(listingData.resources.isEmpty());
		
		adapter.notifyDataSetChanged();
	}
	
	@NonNull
	private String getCourseCode(@NonNull final ListingData<T> listingData, @NonNull final T resource) {
		// A course that failed to load or was not among the selected ids gives "".
		final SchoolCourse course = listingData.coursesById.get(getCourseId(resource));
		return course == null ? "" : course.course_code;
	}
	
	@Nullable
	protected UserEvent getEvent(@NonNull final ListingData<T> listingData, @NonNull final T resource) {
		// Returns null when no event has that id.
		return listingData.eventsById.get(getResourceType(resource));
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable finishCallback) {
		setWaitViewVisible(true);
		
		// The result arrives on a background thread, so drawing, the finish callback and the wait
		// view are posted to the UI thread, in that order.
		loadResults(new ResultCallback<CourseItemsListingSubPage.ListingData<T>>() {
			@Override
			public void result(@NonNull final ListingData<T> listingData) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showResults(listingData);
						
						finishCallback.run();
						
						setWaitViewVisible(false);
					}
				});
			}
		});
	}
	
	private void loadResults(final ResultCallback<ListingData<T>> callback) {
		final GetRequestCallBack<ResourcesListResource<T>> resourcesCallback = new GetRequestCallBack<>();
		
		// Exactly one selected id, e.g. {12}, requests just that course; zero or several, e.g. {3,
		// 7}, request all of the user's courses, which ListingData then filters.
		Integer singleCourseId = selectedIds.size() == 1 ? selectedIds.iterator().next() : null;
		
		// All requests are started before any waiting, so they run concurrently; blocking happens
		// only inside the executor task.
		fetchResources(selectedIds, resourcesCallback);
		
		GetRequestCallBack<SchoolCourse> singleCourseCallback = null;
		GetRequestCallBack<ResourcesListResource<SchoolCourse>> courseListCallback = null;
		if (singleCourseId == null) {
			courseListCallback = new GetRequestCallBack<>();
			controller.getWebserviceAPISubController().getCurrentUserSchoolCourses(courseListCallback);
		} else {
			singleCourseCallback = new GetRequestCallBack<>();
			controller.getWebserviceAPISubController().getSchoolCourseById(singleCourseId, singleCourseCallback);
		}
		
		final GetRequestCallBack<ResourcesListResource<UserEvent>> eventsCallback = new GetRequestCallBack<>();
		controller.getWebserviceAPISubController().getUserEvents(eventsCallback);
		
		// Final copies for the anonymous Runnable; exactly one of the two is non-null.
		final GetRequestCallBack<SchoolCourse>                singleCourse = singleCourseCallback;
		final GetRequestCallBack<ResourcesListResource<SchoolCourse>> courseList = courseListCallback;
		// Building ListingData blocks on every request, so it runs on the task executor instead of
		// the UI thread.
		controller.runOnTaskExecutor(new Runnable() {
			@Override public void run() { callback.result(new ListingData<>(CourseItemsListingSubPage.this, selectedIds, resourcesCallback, singleCourse, courseList, eventsCallback)); }
		});
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		
		refreshUI();
	}
	
	/**
	 * The joined result of one refresh, built once on a background thread and then read on the UI
	 * thread.
	 */
	public final static class ListingData<T extends AbstractResource> {
		
		@NonNull final List<T> resources = new ArrayList<>();
		
		@NonNull final Map<Integer, SchoolCourse> coursesById = new HashMap<>();
		
		@NonNull final Map<Integer, UserEvent> eventsById = new HashMap<>();
		
		ListingData(@NonNull final CourseItemsListingSubPage<T> subPage,
				@NonNull final Set<Integer> selectedIds,
				@Nullable final GetRequestCallBack<ResourcesListResource<T>>               resourcesCallback,
				@Nullable final GetRequestCallBack<SchoolCourse>                           singleCourseCallback,
				@Nullable final GetRequestCallBack<ResourcesListResource<SchoolCourse>>    coursesListCallback,
				@Nullable final GetRequestCallBack<ResourcesListResource<UserEvent>>       eventListCallback) {
			
			if (resourcesCallback != null) {
				// When the request yields no resource, the list stays empty and the page shows its
				// empty state.
				ResourcesListResource<T> resources = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(resourcesCallback.waitAndGetResult());
				if (resources != null) {
					for (T resource : resources.resourcesList) {
						// Resources belonging to a course that is not selected are dropped.
						if (!selectedIds.contains(subPage.getCourseId(resource))) continue;
						
						this.resources.add(resource);
					}
				}
			}
			
			// Both request shapes feed one list, so the selection filter below covers either case.
			List<SchoolCourse> courses = new ArrayList<>();
			if (singleCourseCallback != null) {
				SchoolCourse course = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(singleCourseCallback.waitAndGetResult());
				if (course != null) courses.add(course);
			}
			if (coursesListCallback != null) {
				ResourcesListResource<SchoolCourse> courseList = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(coursesListCallback.waitAndGetResult());
				if (courseList != null) courses.addAll(courseList.resourcesList);
			}
			for (SchoolCourse course : courses) {
				if (!selectedIds.contains(course.id)) continue;
				this.coursesById.put(course.id, course);
			}
			
			if (eventListCallback != null) {
				ResourcesListResource<UserEvent> events = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(eventListCallback.waitAndGetResult());
				if (events != null) {
					for (UserEvent event : events.resourcesList) {
						// Events are not filtered by course; for a duplicate id the later event
						// replaces the earlier one.
						eventsById.put(event.id, event);
					}
				}
			}
		}
	}
}
