/*
 * Base sub-page that shows a pull-to-refresh list of events, where each subclass decides how the
 * events are fetched and what the empty state shows. initComponents builds a feed adapter whose
 * refreshQuery calls the subclass's getEvents and passes the result back into the adapter through
 * queryResult. It then binds the adapter to the list, wires row taps and calls refreshUI, which
 * asks the adapter to reload its most recent items. A tapped row opens a detail page chosen by the
 * event's concrete type, after a UnifiedEvent is first unwrapped.
 */
package com.jalladex.view.page.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAOnItemClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.EventInterface;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UnifiedEvent;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.jalladex.view.uicomponents.REListElementDisplay;

public abstract class AbstractMyEventsSubPage extends AbstractSubPage
{
    /**
     * Assigned only in initComponents; refreshUI dereferences it, so it must not run before that.
     */
    private AbstractFeedArrayAdapter<EventInterface> eventsListAdapter;
    
    AbstractMyEventsSubPage(@NonNull MainView mainView)
    {
        super(mainView);
    }
    
    @Override
    protected final int getLayoutID()
    {
        return R.layout.subpage_my_events;
    }
    
    /**
     * Implementations must invoke the callback; its result, which may be null, is handed to
     * queryResult together with the requested range and runnables.
     */
    protected abstract void getEvents(GetRequestCallBack<ResourcesListResource<? extends EventInterface>> _getEventsRequestCallback);
    
    protected abstract int getEmptyStateFooterIcon();
    
    @NonNull
    protected abstract String getEmptyStateFooterPlaceHolderText();
    
    @Override
    protected void initComponents(final View view)
    {
        final PullToRefreshListViewContainer eventsListView = view.findViewById(R.id.subpage_my_events_pulllistview);
        
        // Anonymous adapter that turns the subclass hooks into list rows, queries and footers.
        eventsListAdapter = new AbstractFeedArrayAdapter<EventInterface>(controller.getMainActivity(), eventsListView)
        {
            @Override
            protected View createView(int index, EventInterface element, ViewGroup parent, View convertView)
            {
                return REListElementDisplay.getViewForEvent(controller, convertView, parent, element);
            }
            
            @Override
            protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable)
            {
                getEvents(new GetRequestCallBack<ResourcesListResource<? extends EventInterface>>()
                {
                    @Override
                    protected void requestResult(@Nullable final ResourcesListResource<? extends EventInterface> result, int returnCode, String message)
                    {
                        // The range and runnables are never given to getEvents; they only travel
                        // back to queryResult alongside the result, and returnCode and message are
                        // dropped.
                        queryResult(_start, _end, _preRunnable, _postRunnable, result);
                    }
                });
            }
            
            @Override
            protected int getObjectId(EventInterface element)
            {
                return element.getId();
            }
            
            @Override
            protected View getLoadFailedStateFooterView()
            {
                return createFooterViewForRefreshAction(controller.getMainActivity(), controller.getMainActivity().getString(R.string.refresh));
            }
            
            @Override
            protected View getEmptyStateFooterView()
            {
                // The empty-state footer combines the subclass's icon and text with a fixed
                // browse-events button built by the two private helpers below.
                return AbstractFeedArrayAdapter.createFooterView(
                        controller.getMainActivity(),
                        getEmptyStateFooterIcon(),
                        getEmptyStateFooterPlaceHolderText(),
                        getEmptyStateFooterActionButtonText(),
                        getEmptyStateFooterAction());
            }
            
            @Override
            protected int getListRefreshMostRecentItemCount()
            {
                return Integer.MAX_VALUE;
            }
        };
        eventsListView.setAdapter(eventsListAdapter);

        eventsListView.getListView().setOnItemClickListener(new REAOnItemClickListener(AppAction.ROW_SELECTION)
        {
            @Override
            protected void onItemClickImpl(final AdapterView<?> parent, final View view, final int position, final long id, final REAUIActionListenerCallback callback)
            {
                // Only rows whose item is an EventInterface react; any other object is ignored and
                // the action callback is left uncompleted.
                final Object obj = eventsListView.getListView().getItemAtPosition(position);
                if (obj instanceof EventInterface)
                {
                    final EventInterface event = (EventInterface) obj;
                    actionEventClick(event);
                    // The page is opened first, then the action is reported together with the
                    // event id.
                    callback.onUIActionCompleted(event.getId());
                }
            }
        });
        
        refreshUI();
    }
    
    @NonNull
    private String getEmptyStateFooterActionButtonText()
    {
        return controller.getMainActivity().getString(R.string.browse_events);
    }
    
    @NonNull
    private REAOnClickListener getEmptyStateFooterAction()
    {
        return new REAOnClickListener(AppAction.BROWSE_EVENTS)
        {
            @Override
            public void onClickImpl(View view, REAUIActionListenerCallback callback)
            {
                // Opens the general events browser from the empty-state button.
                openPage(new EventsSubPage(mainView));
            }
        };
    }
    
    private void actionEventClick(@NonNull final EventInterface obj)
    {
        final AbstractSubPage page;
        // A UnifiedEvent carries the real event in eventObj, so it is unwrapped before the type
        // checks; other types are used as they are.
        EventInterface clickedObj = obj instanceof UnifiedEvent ? ((UnifiedEvent) obj).eventObj : obj;
        if (clickedObj instanceof Event)
        {
            page = new EventDetailsSubPage(mainView, clickedObj.getId());
        }
        else if (clickedObj instanceof UserEvent)
        {
            UserEvent userEvent = (UserEvent) clickedObj;
            
            // type 3: user event that mirrors a campus event
            if (userEvent.type == 3)
            {
                // extra_id is passed as the campus event id, so the campus details page opens
                // instead of the user-event page; returning here skips the shared openPage at the
                // end.
                openPage(new EventDetailsSubPage(mainView, userEvent.extra_id));
                return;
            }
            else
            {
                page = new UserEventDisplaySubPage(mainView, clickedObj.getId());
            }
        }
        else
        {
            // Any other event type opens nothing.
            return;
        }
        
        openPage(page);
    }
    
    @Override
    public void refreshUI()
    {
        super.refreshUI();
        // The base refresh runs first, then the list reloads through the adapter's refreshQuery.
        eventsListAdapter.refreshMostRecent();
    }
}
