/*
 * Shows a titled list of attendance rows whose content comes from the abstract getContentImpl,
 * which subclasses supply. When the view is added it refreshes: refreshUIImpl shows the wait view,
 * asks getContentImpl for a title and a mixed list of items, and then refills the adapter on the
 * UI thread. The adapter picks each row's kind from the item's runtime type: an attendance entry,
 * a Long overall total, an Integer section total, or anything else shown as a title. A tapped row
 * goes to onItemClickImpl, which opens a page for a user event or a campus-event log and passes
 * the related ID to the click callback.
 */
package com.jalladex.view.page.attendance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalladex.R;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.AttendanceEntryInterface;
import com.jalladex.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.events.CampusEventPage;
import com.jalladex.view.schedule.subpages.StorePage;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceEntry;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceTimeSpent;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceTotalTimeSpent;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

public abstract class AbstractAttendanceSummarySubPage extends SubPage
{
	/**
	 * Created in initComponents and refilled by refreshUIRun, so it stays null until
	 * initComponents has run.
	 */
	private ItemListAdapter<Object> mainListAdapter;

	AbstractAttendanceSummarySubPage(@NonNull MainViewController _mainView) 
	{
		super(_mainView);
	}
	
	/**
	 * The result pairs a page title with the rows in display order. Each row must be an
	 * AttendanceEntryInterface, a Long, an Integer or an object whose string form is a heading. A
	 * null result closes the page.
	 */
	protected abstract void getContentImpl(ResultCallback<Pair<String, List<Object>>> _onResultResultCallback);
	
	@Override
	protected final int getLayoutID() 
	{
		return R.layout.subpage_abstract_attendance_summary;
	}
	
	@Override
	protected int getTitleStringResId() 
	{
		// Placeholder title that stays until refreshUIRun sets the fetched one.
		return R.string.loading;
	}
	
	@Override
	protected final void initComponents(View _rootPageView)
	{
		final ListView mainListView = (ListView) _rootPageView.findViewById(R.id.subpage_abstract_attendance_summary_listview);
		
        mainListAdapter = new ItemListAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) 
        {
        	private static final int VIEW_TYPE_UIB_ATTENDANCE_ENTRY = 0;
        	private static final int VIEW_TYPE_UIB_ATTANENDANCE_TOTAL_TIME_SPENT = 1;
        	private static final int VIEW_TYPE_UIB_ATTANENDANCE_TIME_SPENT = 2;
        	private static final int VIEW_TYPE_TITLE = 3;
        	
			@Override
			public int getViewTypeCount() 
			{
				// Must match the number of distinct values getItemViewType returns, which is four
				// (0 to 3).
				return 4;
			}
			
			@Override
		    public int getItemViewType(int position) 
			{
				// The order of these checks has to match getItemView so each row gets a recycled
				// view of its own kind. A Long is the overall total and an Integer is a section
				// total.
				Object item = getItem(position);
				
		        if (item instanceof AttendanceEntryInterface)
		        	return VIEW_TYPE_UIB_ATTENDANCE_ENTRY;
		        
		        else if (item instanceof Long)
		        	return VIEW_TYPE_UIB_ATTANENDANCE_TOTAL_TIME_SPENT;
		        
		        else if (item instanceof Integer)
		        	return VIEW_TYPE_UIB_ATTANENDANCE_TIME_SPENT;
		        
		        else
		        	return VIEW_TYPE_TITLE;
		    }
			
			@Override
			protected boolean isItemEnabled(int position)
			{
				Object item = getItem(position);
				
				// Only attendance entries respond to taps, and verified checkins among them are
				// shown but disabled. Totals and headings are never tappable.
				if (item instanceof AttendanceEntryInterface)
				{
					if (item instanceof UserVerifiedCheckin)
						return false;
					
					return true;
				}

				return false;
			}
			
			@NonNull
			@Override
			public View getItemView(int position, View convertView, ViewGroup parent) 
			{
		        Object item = getItem(position);
				
				// Entry and total rows build a new UI block on every call and ignore convertView.
				// Only heading rows pass convertView on for reuse.
				if (item instanceof AttendanceEntryInterface)
				{
					UIBAttendanceEntry viewHolder = UIBlocksContainer.createUIBlock(controller.getMainActivity(), UIBAttendanceEntry.class);
					viewHolder.setAttendanceData((AttendanceEntryInterface) item);
					return viewHolder.getInflatedView();
				}
				else if (item instanceof Long)
		        {
					UIBAttendanceTotalTimeSpent viewHolder = UIBlocksContainer.createUIBlock(controller.getMainActivity(), UIBAttendanceTotalTimeSpent.class);
					// The cast unboxes the Long overall total, and 0 is passed as the first
					// argument.
					viewHolder.locallySetAttendanceDataRun(0, (long) item);
					return viewHolder.getInflatedView();
		        }
		        else if (item instanceof Integer)
		        {
		        	UIBAttendanceTimeSpent viewHolder = UIBlocksContainer.createUIBlock(controller.getMainActivity(), UIBAttendanceTimeSpent.class);
					// Same as the Long case, but for an Integer section total.
					viewHolder.locallySetAttendanceDataRun(0, (int) item);
					return viewHolder.getInflatedView();
		        }
		        else
		        {
		        	ListElementViews.TitleViewHolder.TitleBuilder param = new ListElementViews.TitleViewHolder.TitleBuilder(controller.getMainActivity());
		        	
		        	// Concatenating with an empty string turns any item into its text form,
		        	// including "null" for a null item.
		        	param.setTitle(item+"");
		        	
					return ListElementViews.bindTitleDisplay(param, convertView, parent);
		        }	
			}
		};
		
		mainListView.setAdapter(mainListAdapter);
		
		mainListView.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) 
		{
			@Override
			protected void onItemClickImpl(AdapterView<?> _adapterView, View _rowView, int _rowIndex, long _l, ClickCallback _callback) 
			{
				// The item is looked up again by position, and a missing item ends the click
				// without doing anything.
				Object item = mainListView.getItemAtPosition(_rowIndex);
				if (item == null)
					return;
				
				// Qualified with the outer class because the handler has its own onItemClickImpl
				// with a different signature.
				AbstractAttendanceSummarySubPage.this.onItemClickImpl(item, _callback);
			}
		});
	}

	/**
	 * Only a UserEvent or a campus-event UnifiedAttendanceLog leads to a page. For any other item,
	 * such as a log whose attendance_type differs from the campus-event resource path, the method
	 * returns early and never calls the callback.
	 */
	private void onItemClickImpl(@NonNull Object _item, ClickCallback _onRequestCompletedCallback)
	{
		SubPage pageToOpen;
		int relatedObjID;
		
		if (_item instanceof UserEvent)
		{
			UserEvent userEvent = (UserEvent) _item;
			relatedObjID = userEvent.id;
			pageToOpen = new StorePage(mainView, userEvent.id);
		}
		else if (_item instanceof UnifiedAttendanceLog)
		{
			UnifiedAttendanceLog attendanceLog = (UnifiedAttendanceLog) _item;
			if (!UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_CAMPUS_EVENT.resourcePath.equals(attendanceLog.attendance_type))
				return;
			relatedObjID = attendanceLog.related_obj.id;
			
			pageToOpen = new CampusEventPage(mainView, attendanceLog.related_obj.id);
		}
		else
			return;
		
		openPage(pageToOpen);
		// Reports the same ID that was used to build the opened page.
		_onRequestCompletedCallback.completeWithExtra(relatedObjID);
	}
	
	/**
	 * Replaces every row in one pass. It must run on the UI thread, so refreshUIImpl posts it
	 * there.
	 */
	private void refreshUIRun(@Nullable String _title, @NonNull List<Object> _attendanceEntries)
	{
		setTitleComponentText(_title);

        mainListAdapter.clear();
        mainListAdapter.addAll(_attendanceEntries);
        mainListAdapter.notifyDataSetChanged();
	}

	@Override
	protected final void refreshUIImpl(final Runnable _refreshEndRunnable)
	{
		setWaitViewVisible(true);
		
		getContentImpl(new ResultCallback<Pair<String, List<Object>>>()
		{
			@Override
			public void result(@Nullable final Pair<String, List<Object>> _result) 
			{
				// With a null result the subpage closes, and _refreshEndRunnable is never run.
				if (_result == null)
					closeSubPage();
				else
				{
					// Adapter changes are posted to the UI thread because the callback is not
					// assumed to arrive there.
					controller.getMainActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							refreshUIRun(_result.getFirst(), _result.getSecond());
						}
					});
					// These run right after posting, so they can run before the list has been
					// refilled.
					setWaitViewVisible(false);
					_refreshEndRunnable.run();
				}
			}
		});
	}
	
	@Override
	public final void viewAdded() 
	{
		super.viewAdded();
		// Content is fetched again each time the view is added.
		refreshUI();
	}
}
