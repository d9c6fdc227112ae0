/*
 * Base page that lists events from a source each subclass supplies, showing rows with thumbnail,
 * title and start time. Tapping a row opens a detail page. The adapter asks for the first page,
 * which calls loadEvents and receives the whole list at once; later pages come back empty.
 * Subclasses also set the empty-state image and message, whose button opens the events browser.
 */
package com.jalladex.view.events;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ImageLoader;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.listview.ListViewUtils;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.paging.PageCallback;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.EventInterface;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UnifiedEvent;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.schedule.subpages.StorePage;
import com.jalladex.view.uicomponents.PagedUIBListAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

import java.util.ArrayList;
import java.util.List;

public abstract class EventListPage extends SubPage {
	
	/**
	 * Created in initComponents. Because refreshUI reloads it, refreshUI must not run before the
	 * view is set up.
	 */
	private PagedUIBListAdapter<EventInterface> eventList;
	
	EventListPage(@NonNull MainViewController mainView) {
		super(mainView);
	}

	/**
	 * A UnifiedEvent is first replaced by its inner event. Campus events open CampusEventPage with
	 * their own id, and user events of type 3 open it with extra_id. Other user events open
	 * StorePage with the user event id, and any other kind opens nothing.
	 */
	private void openEventDetail(@NonNull EventInterface _eventObj) {
		if(_eventObj instanceof UnifiedEvent) _eventObj = ((UnifiedEvent) _eventObj).eventObj; //if unified event, open inner event obj
		
		SubPage pageToOpen;
		if (_eventObj instanceof Event) {
			pageToOpen = new CampusEventPage(mainView, _eventObj.getId());
			
		} else if (_eventObj instanceof UserEvent) {
			UserEvent userEvent = (UserEvent) _eventObj;

			// type 3 user events refer to a campus event through extra_id
			if(userEvent.type == 3) {
				openPage(new CampusEventPage(mainView, userEvent.extra_id));
				return;
			}

			pageToOpen = new StorePage(mainView, _eventObj.getId());
		}else {
			return;
		}
		
		openPage(pageToOpen);
	}
	
	@NonNull
	private ClickListener createBrowseEventsButton() {
		return new ClickListener(AnalyticsEvent2.BROWSE_EVENTS) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				openPage(new EventsPage(mainView));
				callback.complete();
			}
		};
	}
	
	@NonNull private String getBrowseEventsLabel() {
		return controller.getMainActivity().getString(R.string.browse_events);
	}
	
	/**
	 * Must hand the full list to the callback in one response, because loadPage does no paging of
	 * its own. A null result is passed on to the adapter as a null page.
	 */
	protected abstract void loadEvents(GetRequestCallBack<ResourcesListResource<? extends EventInterface>> getRequestCallBack);
	
	protected abstract int getEmptyViewResId();
	protected abstract @NonNull String getEmptyMessage();
	
	@Override
	protected final int getLayoutID() {
		return R.layout.subpage_my_events;
	}

	@Override
	protected void initComponents(View view) {
		REPullRecyclerView pullListView = (REPullRecyclerView)view.findViewById(R.id.subpage_my_events_pulllistview);
		
		eventList = new PagedUIBListAdapter<EventInterface>(controller.getMainActivity(), pullListView, UIBImageRowItem.Params.class) {
			@Override
			protected int getItemId(@NonNull EventInterface item) {
				return item.getId();
			}

			@NonNull
			@Override
			protected AbstractUIBParams createParams(@NonNull EventInterface data) {
				// getStart is in Unix seconds, so 60 becomes 60000 ms before formatting. The
				// all-day flag is passed to the formatter as well.
				long createTimeMillis = data.getStart() * 1000L;

				return new UIBImageRowItem.Params(controller.getMainActivity())
						.setImage(new ImageLoader.ImageSource(data.getThumbImageUrl()))
						.setTitle(data.getTitle())
						.setDescription(RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromMillis(createTimeMillis), data.isAllDay()));
			}

			@Override
			protected void loadPage(int pageIndex, int pageSize, @NonNull final PageCallback<EventInterface> pageCallback) {
				// loadEvents hands every event at once, so rows 1..end come with the first page and any
				// later range (pageIndex is the first row asked) is empty: no row twice.
				if (pageIndex > 1) {
					pageCallback.onResult(new ArrayList<EventInterface>());
					return;
				}
				loadEvents(new GetRequestCallBack<ResourcesListResource<? extends EventInterface>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<? extends EventInterface> result, int statusCode, String headerVal) {
						List<EventInterface> loadedEventsList;
						// A null result is forwarded as a null page. Otherwise the items are
						// copied into a new List<EventInterface>, since the wildcard list cannot
						// be passed as that type.
						if(result == null) {
							loadedEventsList = null;
						}else {
							loadedEventsList = new ArrayList<>();
							loadedEventsList.addAll(result.resourcesList);
						}
						pageCallback.onResult(loadedEventsList);
					}
				});
			}

			@Override
			protected View createEmptyView() {
				return ListViewUtils.createEmptyView(controller.getMainActivity(), Integer.valueOf(getEmptyViewResId()), getEmptyMessage(), getBrowseEventsLabel(), createBrowseEventsButton());
			}
			
			// No cap on rows, so the single full load is shown whole.
			@Override protected int getMaxItems() {
				return Integer.MAX_VALUE;
			}
			
			@Override protected View createRefreshView() {
				return createButton(controller.getMainActivity(), controller.getMainActivity().getString(R.string.refresh));
			}
		};
		
		pullListView.setAdapter(eventList);
		
		// The clicked row's params carry the event as their associated object. Rows without one
		// are ignored, and a click is logged with the event id.
		eventList.setOnItemClickListener(new ItemClickListener<AbstractUIBParams>() {
			@Override
			public void onItemClick(@Nullable AbstractUIBParams itemParams, @NonNull ClickCallback itemClickCallback) {
				EventInterface selectedEvent = (EventInterface)AbstractUIBParams.getAssociatedObject(itemParams);
				if (selectedEvent == null) return;
				
				openEventDetail(selectedEvent);
				
				itemClickCallback.completeWithExtra(selectedEvent.getId());
			}
		});
		
		refreshUI();
	}
	
	/**
	 * Besides the base refresh, the adapter reloads. This asks for the first page again and so
	 * calls loadEvents anew.
	 */
	@Override
	public void refreshUI() {
		super.refreshUI();
		eventList.reload();
	}
	
}
