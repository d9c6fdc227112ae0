/*
 * Lists campus events in a paged, pull-to-refresh feed, or only one store's events when a store id
 * is given. The search header holds no results of its own: a search only asks the adapter to
 * reload, and the adapter's refreshQuery reads the current search text when it queries the web
 * service. Tapping an event opens its detail page. initComponents builds the search header, the
 * adapter and the click handler, then runs the first refresh.
 */
package com.jalladex.view.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.REListElementDisplay;
import com.jalladex.view.edit.SearchHeaderComponent;

import java.util.List;

public class EventsPage extends SubPage {

	private PullToRefreshListViewContainer eventsListView;
	private AbstractFeedArrayAdapter<Event> eventsListAdapter;
	
	/**
	 * When set, events come from the store endpoint, which takes no search text, and the search
	 * button is hidden.
	 */
	@Nullable
	private final Integer storeId;
	
	public EventsPage(MainViewController mainView) {
		this(mainView, null);
	}
	
	public EventsPage(MainViewController mainView, @Nullable Integer storeId) {
		super(mainView);
		
		this.storeId = storeId;
	}
	
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_EVENT_LIST;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.events;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_events;
	}
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	public void initComponents(View v) {
		eventsListView = (PullToRefreshListViewContainer) v.findViewById(R.id.page_events_pulltorefreshlistview);
		
		// The header is created before the adapter, but its performSearch touches
		// eventsListAdapter only when a search runs, by which time the field is set.
		final SearchHeaderComponent<String> uiSearchInfo = new SearchHeaderComponent<String>(controller.getMainActivity(), this, v) {

			// performSearch passes null here, because the list itself displays the results.
			@Override
			protected void onSearchResults(List<String> result) {
				//nothing
			}

			@Override
			protected void performSearch(String searchText, final ResultCallback<List<String>> _callback) {
				// Reloads the newest events, which picks up the current search text, and reports
				// completion with null.
				eventsListAdapter.refreshMostRecent(new Runnable() {
					@Override
					public void run() {
						_callback.result(null);
					}
				});
			}

		};
		
		if (storeId != null)
			setSearchButtonVisible(false);
		
		eventsListAdapter = new AbstractFeedArrayAdapter<Event>(mainView.getController().getMainActivity(), eventsListView) {

			@Override
			protected View createView(int position, Event item, ViewGroup parent, View convertView) { 
				// The item argument is replaced by getItem(position), so the row shows the
				// adapter's item at that position.
				item = getItem(position);
				return REListElementDisplay.getViewForEvent(controller, convertView, parent, item);
			}

			@Override
			protected View getEmptyStateFooterView() {
				// The empty-state footer reuses the no-search-results text for both the campus
				// list and the store list.
				return createFooterView(controller.getMainActivity(), null, controller.getMainActivity().getString(R.string.no_search_results), null, null);
			}
			
			@Override
			protected int getObjectId(Event item) {
				return item.id;
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// Each query covers _start to _end, and both branches hand the response to
				// queryResult with the same runnables, so paging works the same in both modes.
				if (storeId == null) {
					// The search text is read at query time, so paging and pull-to-refresh reuse
					// whatever is currently typed.
					final String currentSearchText = uiSearchInfo.getSearchText();
					
					controller.getWebserviceAPISubController().getCampusEvents(_start, _end, currentSearchText, new GetRequestCallBack<ResourcesListResource<Event>>() {
						
						@Override
						protected void requestResult(final ResourcesListResource<Event> _resource) {
							queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
						}
						
					});
				}
				else {
					controller.getWebserviceAPISubController().getEventsForStoreId(storeId, _start, _end, new GetRequestCallBack<ResourcesListResource<Event>>() {
						@Override
						protected void requestResult(ResourcesListResource<Event> _resource) {
							queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
						}
						
					});
				}
			}
		};
		eventsListView.setAdapter(eventsListAdapter);
		
		eventsListView.getListView().setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback callback) {
				// The item is read from the list view's adapter at the clicked position; a null
				// item opens nothing and the callback is not completed.
				Event event = (Event) eventsListView.getListView().getAdapter().getItem(position);
				
				if (event != null) {
					EventsPage.this.openPage(new CampusEventPage(mainView, event.id));
					// The click's analytics callback receives the event id.
					callback.completeWithExtra(event.id);
				}
			}

		});
		
		eventsListView.getListView().setupListView(uiSearchInfo.getSearchEditText());
		
		// refreshUI uses eventsListAdapter, so it runs only after the adapter is created and
		// attached.
		refreshUI();
	}

	@Override
	public void refreshUI() {
		// Reloads the most recent events for the current mode and search text.
		eventsListAdapter.refreshMostRecent();
	}

	
}
