/*
 * Shows a searchable campus directory: a list of campus services that can be narrowed by search
 * text and by a category picked on a category sub-page. The category ids given to the constructor
 * act as filters. A non-empty include list keeps only its ids, and the exclude list removes its
 * ids, both from the categories offered and from the service query. A first refresh only loads the
 * categories. Once they arrive, setItems marks them fetched, and later refreshes clear the list
 * and reload services with the current category and search text. The refresh-end runnable given to
 * refreshUIImpl is kept in a field and run on the UI thread when categories or a page of services
 * arrive.
 */
package com.jalladex.view.pages.campusservices;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalladex.R;
import app.imaging.ImageLoader;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementData;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.CampusServiceCategory;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.category.CategorySelectionSubPage;
import com.jalladex.view.uicomponents.REListElementDisplay;
import com.jalladex.view.edit.SearchHeaderComponent;

import java.util.ArrayList;
import java.util.List;

public class CampusServiceListPage extends SubPage {
	
	private               AbstractFeedArrayAdapter<CampusService>                servicesListAdapter;
	private               REAListView                                            servicesListView;
	/**
	 * This holds the raw search text. It is sent to the web service only when it has at least 3
	 * characters.
	 */
	private               String                                                 campusServicesSearchText      = "";
	@NonNull
	private final         List<Integer>                                          filteredIncludeCategoryIdList, filteredExcludeCategoryIdList;
	/**
	 * Only one runnable is held at a time. A newer refresh replaces one that has not run yet, and
	 * the field is cleared once the runnable is posted.
	 */
	private               Runnable                                               refreshEndRunnable            = null;
	/**
	 * null means no category is chosen, and in that case the include filter list is sent instead.
	 */
	private               Integer                                                selectedCategory              = null;
	/**
	 * This becomes true when the category source first delivers items, and nothing resets it.
	 */
	private               boolean                                                categoriesFetched             = false;
	/**
	 * This is null until initComponents creates it. While it is null, refreshUIImpl just ends the
	 * refresh.
	 */
	private               CategorySelectionSubPage.CategorySource   categoriesFetcher             = null;
	private               SearchHeaderComponent<Void>                                uiSearchInfo;
	
	public CampusServiceListPage(MainViewController mainView, @Nullable List<Integer> filteredIncludeCategoryIdList, @Nullable List<Integer> filteredExcludeCategoryIdList) {
		super(mainView);
		if (filteredIncludeCategoryIdList == null) {
			this.filteredIncludeCategoryIdList = new ArrayList<>();
		} else {
			this.filteredIncludeCategoryIdList = filteredIncludeCategoryIdList;
		}
		if (filteredExcludeCategoryIdList == null) {
			this.filteredExcludeCategoryIdList = new ArrayList<>();
		} else {
			this.filteredExcludeCategoryIdList = filteredExcludeCategoryIdList;
		}
	}
	
	private void initCategoriesFetcher() {
		categoriesFetcher = new CategorySelectionSubPage.CategorySource(mainView, this, getTitleString()) {
			@Override
			public void setItems(List<CategorySelectionSubPage.CategoryItem> availableCategories) {
				// After the items are stored, the categories are marked fetched and the pending
				// refresh end is run. Because categoriesFetched is now true, the refreshUI that
				// follows reloads the services.
				super.setItems(availableCategories);
				categoriesFetched = true;
				runAndDisposeRefreshEndRunnable();
				refreshUI();
			}
			
			@Override
			protected CategorySelectionSubPage createSubPage() {
				// The sub-page is given the current selection. Choosing a category updates the
				// search hint and reloads the list.
				return new CategorySelectionSubPage(mainView, this, selectedCategory) {
					@Override
					protected void onCategorySelected(Integer categoryId) {
						selectedCategory = categoryId;
						updateSearchEditTextHint();
						refreshUI();
					}
				};
			}
			
			@Override
			protected void loadItems() {
				controller.getWebserviceAPISubController().getCampusServicesCategories(new GetRequestCallBack<ResourcesListResource<CampusServiceCategory>>() {
					@Override
					protected void requestResult(ResourcesListResource<CampusServiceCategory> resource) {
						List<CategorySelectionSubPage.CategoryItem> availableCategories = new ArrayList<>();
						if (resource != null) {
							for (CampusServiceCategory category : resource.resourcesList) {
								// A filtered category is not offered for selection.
								if (isCategoryFiltered(category.id)) {
									continue;
								}
								availableCategories.add(new CategorySelectionSubPage.CategoryItem(category.id, category.name));
							}
						}
						
						// setItems is called even when the request failed, with an empty list.
						// This still marks the categories fetched, so the services can load.
						setItems(availableCategories);
					}
				});
			}
		};
	}
	
	/**
	 * && binds tighter than ||. With include [1,2] and exclude [2], id 1 is kept, while ids 2 and
	 * 3 are filtered. With an empty include list and exclude [4], only id 4 is filtered.
	 */
	private boolean isCategoryFiltered(int categoryId) {
		boolean includeFilterEnabled = !filteredIncludeCategoryIdList.isEmpty();
		boolean excludeFilterEnabled = filteredExcludeCategoryIdList.contains(categoryId);
		return includeFilterEnabled && !filteredIncludeCategoryIdList.contains(categoryId) || excludeFilterEnabled;
	}
	
	private void runAndDisposeRefreshEndRunnable() {
		if (refreshEndRunnable != null) {
			// The runnable is copied into a local because the field is cleared straight after
			// posting, before the posted code runs.
			final Runnable runnableInstance = refreshEndRunnable;
			controller.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					runnableInstance.run();
				}
			});
			refreshEndRunnable = null;
		}
	}
	
	private void updateSearchEditTextHint() {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			public void run() {
				updateSearchEditTextHintRun();
			}
		});
	}
	
	/**
	 * The hint names the label of the selected category. If no item's id matches the selection, it
	 * names the page title instead.
	 */
	private void updateSearchEditTextHintRun() {
		String categoryName = getTitleString();
		String searchInName = categoryName;
		if (categoriesFetcher != null) {
			for (CategorySelectionSubPage.CategoryItem category : categoriesFetcher.getItems()) {
				if (GeneralUtils.equalsNullSafe(category.itemId, selectedCategory)) {
					searchInName = category.label;
					break;
				}
			}
		}
		
		uiSearchInfo.getSearchEditText().setHint(controller.getMainActivity().getString(R.string.search_in_x, searchInName));
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_SERVICE_LIST;
	}
	
	@Override
	public int getLayoutID() { return R.layout.subpage_campus_services; }
	
	@Override
	protected int getSoftInputMode() { return 32; }
	
	@Override
	protected int getTitleStringResId() { return R.string.campus_directory; }
	
	@Override
	public void initComponents(View rootView) {
		
		// The fetcher must exist before the refreshUI at the end of this method; otherwise
		// refreshUIImpl only ends the refresh.
		initCategoriesFetcher();
		
		servicesListView = (REAListView) rootView.findViewById(R.id.subpage_campus_services_listview);
		
		servicesListAdapter = new AbstractFeedArrayAdapter<CampusService>(controller.getMainActivity(), servicesListView) {
			@Override
			protected View createView(int position, CampusService ignored, ViewGroup parent, View convertView) {
				// The row reads its service through getItem(position). The value argument is not
				// used.
				CampusService service = getItem(position);
				return REListElementDisplay.getViewForListAdapter(controller, convertView, parent, new ListElementData()
						.setImage(new ImageLoader.ImageSource(service.logo_url)).setTitle(service.name).setLongDescription(service.description));
			}
			
			@Override
			protected View getEmptyStateFooterView() { return AbstractFeedArrayAdapter.createFooterView(controller.getMainActivity(), null, controller.getMainActivity().getString(R.string.no_search_results), null, null); }
			
			@Override
			protected int getObjectId(CampusService value) { return value.id; }
			
			@Override
			protected void refreshQuery(final int startIndex, final int endIndex, final Runnable preRunnable, final Runnable postRunnable) {
				// "ab" sends no search filter, while "abc" is sent as it is.
				String searchText = campusServicesSearchText.length() < 3 ? null : campusServicesSearchText; // not sending the search text if it is too short
				String excludeCategories = GeneralUtils.join(filteredExcludeCategoryIdList);
				// A selected category replaces the include list and is sent alone; the exclude
				// list is sent in both cases. A selectedCategory of 7 sends "7".
				String includeCategories = selectedCategory == null ? GeneralUtils.join(filteredIncludeCategoryIdList) : "" + selectedCategory;
				controller.getWebserviceAPISubController().getCampusServices(includeCategories, excludeCategories, searchText, startIndex, endIndex,
						new GetRequestCallBack<ResourcesListResource<CampusService>>() {
							@Override
							protected void requestResult(ResourcesListResource<CampusService> resource) {
								queryResult(startIndex, endIndex, preRunnable, postRunnable, resource);
								// The refresh end runs only after the results have been passed to
								// queryResult.
								runAndDisposeRefreshEndRunnable();
							}
						});
			}
		};
		
		uiSearchInfo = new SearchHeaderComponent<Void>(controller.getMainActivity(), this, rootView) {
			@Override
			protected void performSearch(String searchText, final ResultCallback<List<Void>> callback) {
				String oldSearchText = campusServicesSearchText;
				campusServicesSearchText = searchText;
				
				// If the text is below 3 characters both before and after, the query does not
				// change, so no reload happens. "a" to "ab" does not reload, "ab" to "abc"
				// reloads, and "abc" to "ab" reloads to drop the filter.
				if (oldSearchText.length() < 3 && searchText.length() < 3) {
					callback.result(null);
					return;
				}
				
				servicesListAdapter.refreshMostRecent(new Runnable() {
					@Override
					public void run() {
						callback.result(null);
					}
				});
			}
			
			@Override
			protected void onSearchResults(List<Void> results) {}
		};
		// This runs before any category is selected.
		updateSearchEditTextHint();
		// The search header listens to the list's scrolling.
		servicesListView.addOnScrollListener(uiSearchInfo.getScrollListener());
		
		servicesListView.setAdapter(servicesListAdapter);
		servicesListView.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback callback) {
				// A null item opens nothing and leaves the callback uncompleted.
				CampusService service = (CampusService) servicesListView.getAdapter().getItem(position);
				if (service == null) {
					return;
				}
				
				// The detail page is opened by service id, and the same id is the extra for the
				// ROW_SELECTION click event.
				openPage(new CampusServicePage(mainView, service.id));
				callback.completeWithExtra(service.id);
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
	protected void refreshUIImpl(Runnable refreshEndRunnable) {
		// The runnable is stored first so that every path below can end the refresh through
		// runAndDisposeRefreshEndRunnable.
		this.refreshEndRunnable = refreshEndRunnable;
		
		if (categoriesFetcher == null) {
			runAndDisposeRefreshEndRunnable();
			return;
		}
		
		if (categoriesFetched) {
			// Rows from the previous category or search are cleared and shown as gone before the
			// reload starts.
			servicesListAdapter.clear();
			servicesListAdapter.notifyDataSetChanged();
			servicesListAdapter.refreshMostRecent();
		} else {
			// The first refresh only loads categories. The services are then loaded from setItems
			// through refreshUI.
			categoriesFetcher.refresh();
		}
	}
}
