/*
 * Shows a paged list of the user's attendance logs, filtered by activity type and search text, and
 * opens a detail page for the tapped row. initComponents builds the category source, the feed
 * adapter, the search header and the row click handler, then calls refreshUI. refreshUIRun empties
 * the adapter and asks it to reload, which leads the adapter to call refreshQuery to fetch a range
 * using the current selectedTypeId and searchText. Those two fields are the shared state: the
 * category sub-page and the search header write them, and each query reads them.
 */
package com.jalladex.view.pages.activities;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.model.dates.SnapshotDate;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.category.CategorySelectionSubPage;
import com.jalladex.view.events.CampusEventPage;
import com.jalladex.view.page.attendance.SchoolCalendarAttendanceSummarySubPage;
import com.jalladex.view.page.myactivity.ServiceDetailPage;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceGlobalLog;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;
import com.jalladex.view.edit.SearchHeaderComponent;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesPage extends SubPage
{
	private AbstractFeedArrayAdapter<UnifiedAttendanceLog> activitiesListAdapter;
	private REAListView            activitiesListView;
	private SearchHeaderComponent<Void> uiSearchInfo;
	
	/**
	 * Stays null until initComponents calls initCategoriesFetcher, which is why
	 * updateSearchEditTextHintRun checks it before reading the items.
	 */
	private CategorySelectionSubPage.CategorySource categoriesFetcher = null;

	/**
	 * Starts empty rather than null because performSearch and refreshQuery call length() on it.
	 */
	private String searchText = "";
	
	/**
	 * Passed to getById for every query and handed to the category sub-page as the current choice.
	 */
	@Nullable private Integer selectedTypeId = null;
	
	public ActivitiesPage(MainViewController _mainView) 
	{
		super(_mainView);
	}
	
	private void initCategoriesFetcher()
	{
		categoriesFetcher = new CategorySelectionSubPage.CategorySource(mainView, this, controller.getMainActivity().getString(R.string.all_activities))
		{
			@Override
			protected void loadItems() 
			{
				// The three choices are built locally, not fetched; their ids come from the type
				// enum so they match what getById resolves in refreshQuery.
				List<CategorySelectionSubPage.CategoryItem> categories = new ArrayList<>();
				categories.add(new CategorySelectionSubPage.CategoryItem(UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_CAMPUS_EVENT.id, ActivitiesPage.this.controller.getMainActivity().getString(R.string.events)));
				categories.add(new CategorySelectionSubPage.CategoryItem(UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_SERVICE_PROVIDER.id, ActivitiesPage.this.controller.getMainActivity().getString(R.string.services)));
				categories.add(new CategorySelectionSubPage.CategoryItem(UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_USER_EVENT.id, ActivitiesPage.this.controller.getMainActivity().getString(R.string.orientation_calendars)));
				
				setItems(categories);
			}
			
			@Override
			protected CategorySelectionSubPage createSubPage()
			{
				return new CategorySelectionSubPage(ActivitiesPage.this.mainView, this, ActivitiesPage.this.selectedTypeId)
				{
					@Override
					protected void onCategorySelected(Integer _categoryId)
					{
						// The id is stored before refreshUI so the reload reads the new filter.
						ActivitiesPage.this.selectedTypeId = _categoryId;
						ActivitiesPage.this.updateSearchEditTextHint();
						ActivitiesPage.this.refreshUI();
					}
				};
			}
		};
		
		categoriesFetcher.refresh();
	}
	
	private void updateSearchEditTextHint()
	{
		// The hint is set through runOnUiThread because it touches a view and this method is also
		// reached from the category selection callback.
		controller.getMainActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				updateSearchEditTextHintRun();
			}
		});
	}
	
	private void updateSearchEditTextHintRun()
	{
		// Falls back to the page title when the fetcher is not built yet or no category id equals
		// selectedTypeId.
		String selectedTypeName = getTitleString();
		
		if (categoriesFetcher != null)
		{
			for (CategorySelectionSubPage.CategoryItem category : categoriesFetcher.getItems())
				if (GeneralUtils.equalsNullSafe(category.itemId, selectedTypeId))
				{
					selectedTypeName = category.label;
					break;
				}
		}
		
		uiSearchInfo.getSearchEditText().setHint(controller.getMainActivity().getString(R.string.search_in_x, selectedTypeName));
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext()
	{
		return AnalyticsContext.MY_ACTIVITIES;
	}
	
	@Override
	public int getLayoutID() 
	{
		return R.layout.subpage_my_activities;
	}
	
	@Override
	protected int getSoftInputMode() 
	{
		return 32;
	}
	
	@Override
	protected int getTitleStringResId() 
	{
		return R.string.my_activities;
	}
	
	@Override
	public void initComponents(View _viewContainer) 
	{
		initCategoriesFetcher();
		
		activitiesListView = (REAListView) _viewContainer.findViewById(R.id.subpage_my_activities_listview);
		
		activitiesListAdapter = new AbstractFeedArrayAdapter<UnifiedAttendanceLog>(controller.getMainActivity(), activitiesListView)
				{
					@Nullable
					private String getHeaderText(int _position, @NonNull UnifiedAttendanceLog _item)
					{
						// checkin_epoch is scaled to milliseconds; the 1000L literal makes the
						// multiplication use long arithmetic.
						SnapshotDate itemDay = new SnapshotDate(_item.checkin_epoch * 1000L);
						
						// A header is shown on the first row or when the previous row falls on
						// another day; for example, rows 3 and 4 on the same day give row 4 no
						// header.
						boolean isNewDay = _position == 0;
						
						if (!isNewDay)
						{
							// Defaults to true so a missing previous item still gets a header.
							isNewDay = true;
							UnifiedAttendanceLog previousItem = getItem(_position - 1);
							if (previousItem != null)
							{
								SnapshotDate previousDay = new SnapshotDate(previousItem.checkin_epoch * 1000L);
								
								isNewDay = !previousDay.equals(itemDay);
							}
						}
						if (isNewDay)
							return RETimeFormatter.calendarDayHeaderToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromCalendar(itemDay.getGregorianCalendar()));
						else
							return null;
					}

					@Override
					protected View createView(int _position, UnifiedAttendanceLog _model, ViewGroup _parent, View _recycledView)
					{
						// A new block is created on each call; _recycledView is not reused.
						UIBAttendanceGlobalLog viewHolder = UIBlocksContainer.createUIBlock(controller.getMainActivity(), UIBAttendanceGlobalLog.class);
						
						viewHolder.setAttendanceData(getHeaderText(_position, _model), _model);
						
						return viewHolder.getInflatedView();
					}
					
					@Override
					protected int getObjectId(UnifiedAttendanceLog _model) 
					{
						// Constant answers here: every item gets id 0, and no item is treated as
						// ignored or duplicate.
						return 0;
					}
					
					@Override
					protected boolean isIgnoredObject(UnifiedAttendanceLog _model)
					{
						return false;
					}
					
					@Override
					protected boolean isDuplicateObject(UnifiedAttendanceLog _model) 
					{
						return false;
					}
					
					@Override
					protected View getEmptyStateFooterView()
					{
						return AbstractFeedArrayAdapter.createFooterView(controller.getMainActivity(), R.drawable.empty_rocket, controller.getMainActivity().getString(R.string.no_activities), null, null);
					}
					
					@Override
					protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable)
					{
						// Text shorter than three characters is sent as null, so "ab" gives an
						// unfiltered query and "abc" a filtered one.
						String modifiedSearchText = searchText.length() < 3 ? null : searchText;
						controller.getWebserviceAPISubController().getUnifiedAttendanceLog(UnifiedAttendanceLog.UnifiedAttendanceLogType.getById(selectedTypeId), modifiedSearchText,
								_start, _end, new GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>>()
						{
							@Override
							protected void requestResult(ResourcesListResource<UnifiedAttendanceLog> _resourceUnifiedActivities) 
							{
								// The page is handed back to the adapter with the same range and
								// runnables it asked with.
								queryResult(_start, _end, _preRunnable, _postRunnable, _resourceUnifiedActivities);
							}
						});
					}
				};
		
		uiSearchInfo = new SearchHeaderComponent<Void>(controller.getMainActivity(), this, _viewContainer)
				{
					@Override
					protected void performSearch(String _searchText, final ResultCallback<List<Void>> _callback)
					{
						String oldSearchedText = ActivitiesPage.this.searchText;
						ActivitiesPage.this.searchText = _searchText;
						
						// If both the old and new text are under three characters, the query
						// refreshQuery would send is still null, so no reload is needed; "a" to
						// "ab" skips, while "abc" to "ab" reloads to drop the filter.
						if (oldSearchedText.length() < 3 && _searchText.length() < 3)
						{
							// The callback is still completed on the skip path so the search
							// header receives a result.
							_callback.result(null);
							return;
						}

						// Reloads with the new text and completes the search callback only after
						// the reload finishes.
						activitiesListAdapter.refreshMostRecent(new Runnable()
						{
							@Override
							public void run() 
							{
								_callback.result(null);
							}
						});
					}
					
					@Override
					protected void onSearchResults(List<Void> _results) 
					{
						//do nothing
					}
				};
				
		// Runs after uiSearchInfo is assigned because the hint code dereferences it.
		updateSearchEditTextHint();
		
		// Lets the search header react to list scrolling.
		activitiesListView.addOnScrollListener(uiSearchInfo.getScrollListener());
		activitiesListView.setAdapter(activitiesListAdapter);
		
		activitiesListView.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION)
		{
			@Override
			protected void onItemClickImpl(AdapterView<?> _adapterView, View _view, int _position, long _id, ClickCallback _onOpenPageCallback) 
			{
				UnifiedAttendanceLog selectedItem = (UnifiedAttendanceLog) activitiesListView.getAdapter().getItem(_position);
				if (selectedItem == null)
					return;
				
				SubPage pageToOpen;
				
				// The row's attendance_type string is compared with each type's resourcePath;
				// campus events open by related_obj.id, while the other two open by
				// related_obj.parent_id.
				if (selectedItem.attendance_type.equals(UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_CAMPUS_EVENT.resourcePath))
				{
					pageToOpen = new CampusEventPage(mainView, selectedItem.related_obj.id);
					openPage(pageToOpen);
				}
				else if (selectedItem.attendance_type.equals(UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_USER_EVENT.resourcePath))
				{
					pageToOpen = new SchoolCalendarAttendanceSummarySubPage(mainView, selectedItem.related_obj.parent_id);
					openPage(pageToOpen);
				}
				else if (selectedItem.attendance_type.equals(UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_SERVICE_PROVIDER.resourcePath))
				{
					pageToOpen = new ServiceDetailPage(mainView, selectedItem.related_obj.parent_id);
					openPage(pageToOpen);
				}
				
				// Completed even when no type matched and no page was opened.
				_onOpenPageCallback.complete();
			}
		});
        
        // Any model change triggers the same full reload as the initial load.
        addModelListener(new ModelListener()
		{
			@Override
			public void onModelChanged() 
			{
				refreshUI();
			}
		});
        
        refreshUI();
	}
	
	@Override
	protected void refreshUIRun()
	{
		// Clearing and notifying first removes old rows from the list before the newest range is
		// requested.
		activitiesListAdapter.clear();
		activitiesListAdapter.notifyDataSetChanged();
		
		activitiesListAdapter.refreshMostRecent();
	}
}
