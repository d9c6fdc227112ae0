/*
 * Shows a pull-to-refresh, searchable list of stores, optionally limited to one category, and
 * opens a store's page when a row is tapped. initComponents wires the parts in order: the search
 * header, whose search just reloads the newest stores; the feed adapter, whose refreshQuery asks
 * the web service for stores by category, range and the header's search text; the row click
 * handler; and a model listener. Model changes reload the list from the server. Membership changes
 * only redraw the rows so their membership icons update. refreshUI depends on the adapter that
 * initComponents creates.
 */
package com.jalladex.view.pages.campusservices;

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
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.store.StoreItemPage;
import com.jalladex.view.uicomponents.REListElementDisplay;
import com.jalladex.view.edit.SearchHeaderComponent;

import java.util.ArrayList;
import java.util.List;

public class StoreListPage extends SubPage {

	/**
	 * Only the first id is sent to the store query; an empty list sends a null category.
	 */
	private final List<Integer> categoryIdList;

	/**
	 * Null until initComponents creates it; refreshUI and the header's search both dereference it.
	 */
	private AbstractFeedArrayAdapter<Store> storeListAdapter;
	public StoreListPage(MainViewController mainView, Integer categoryId) {
		this(mainView, new ArrayList<Integer>());
		// A null categoryId leaves the list empty, so the query later gets a null category.
		if(categoryId != null)
			this.categoryIdList.add(categoryId);
	}

	public StoreListPage(MainViewController mainView, List<Integer> categoryIdList) {
		super(mainView);
		this.categoryIdList = categoryIdList;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_store_list;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.STORE_LIST;
	}

	@Override
	public void initComponents(View contentView) {
		final PullToRefreshListViewContainer storeListViewContainer = (PullToRefreshListViewContainer) contentView.findViewById(R.id.subpage_store_list_pulltorefreshlistview);

		// The header produces no results of its own (type Void). Its search reloads the newest
		// stores, and refreshQuery reads the search text back from this header; onSearchResults
		// then has nothing to do.
		final SearchHeaderComponent uiSearchInfo = new SearchHeaderComponent<Void>(controller.getMainActivity(), this, contentView) {

			@Override
			protected void performSearch(String query_search, final ResultCallback<List<Void>> callback) {
				// The header's callback is handed to refreshMostRecent as the Runnable and reports
				// a null result list.
				storeListAdapter.refreshMostRecent(new Runnable() {

					@Override
					public void run() {
						callback.result(null);
					}
				});
			}

			@Override
			protected void onSearchResults(List<Void> global_search_result) {}
		};

		//Adapter class will be:
		//AdapterView =(Store)=> Feed Adapter =(Store)=> ListView
		storeListAdapter = new AbstractFeedArrayAdapter<Store>(controller.getMainActivity(), storeListViewContainer) {
			@Override
			protected View createView(int position, Store item, ViewGroup parent, View convertView) {
				Store store = getItem(position);

				SocialGroup socialGroup = controller.getModel().getUserContent().getSocialGroupByStoreId(item.id);
				// The image hint reflects the user's social group for this store. No group gives
				// no hint, member_type 2 gives the special-member icon, and any other member type
				// gives the outline favorite icon.
				String hintIcon = null;
				if(socialGroup == null)
					hintIcon = null;
				else if(socialGroup.member_type == 2) {
					hintIcon = ImageLoader.toResourceKey(R.drawable.ic_special_member);
				} else {
					hintIcon = ImageLoader.toResourceKey(R.drawable.ic_favorite_outline);
				}

				return REListElementDisplay.getViewForListAdapter(controller, convertView, parent,
						new ListElementData()
						.setImage(new ImageLoader.ImageSource(store.logo_url))
						.setImageHint(hintIcon, null)
						.setTitle(store.name)
						.setLongDescription(store.description));
			}


			@Override
			protected int getObjectId(Store object) {
				return object.id;
			}

			@Override
			protected void refreshQuery(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {
				// With categoryIdList holding for example [7, 9], only 7 is sent; with an empty
				// list the category is null.
				Integer officialCategoryId = categoryIdList.isEmpty()?null:categoryIdList.get(0);
				// The adapter supplies start and end for paging. The header's current text filters
				// the query, and the response goes back through queryResult with the same bounds
				// and runnables.
				controller.getWebserviceAPISubController().getStores(officialCategoryId, start, end, uiSearchInfo.getSearchText(), new GetRequestCallBack<ResourcesListResource<Store>>() {
					@Override
					protected void requestResult(ResourcesListResource<Store> res) {
						queryResult(start, end, preRunnable, postRunnable, res);
					}
				});
			}

			@Override
			protected View getEmptyStateFooterView() {
				// The footer shown for an empty list uses the no-search-results text, with its
				// other slots null.
				return AbstractFeedArrayAdapter.createFooterView(controller.getMainActivity(), null, controller.getMainActivity().getString(R.string.no_search_results), null, null);
			}

			// Both the newest and the older loads ask for 50 stores at a time.
			@Override
			protected int getListRefreshMostRecentItemCount() {
				return 50;
			}

			@Override
			protected int getListRefreshOlderItemCount() {
				return 50;
			}
		};

		storeListViewContainer.setAdapter(storeListAdapter);

		storeListViewContainer.getListView().setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback callback) {
				Object clickedItem = storeListViewContainer.getListView().getAdapter().getItem(position);

				if(clickedItem == null) return; //Can happen if there is no elements

				// The cast assumes every non-null row item is a Store. The store id is passed to
				// the click callback as extra data.
				Store clickedStore = (Store) clickedItem;
				openStoreSubPage(controller, clickedStore);
				callback.completeWithExtra(clickedStore.id);
			}
		});

		storeListViewContainer.getListView().setupListView(uiSearchInfo.getSearchEditText());

		// notifyDataSetChanged is posted to the UI thread because Android adapter notifications
		// must run there.
		addModelListener(new ModelListener() {

			@Override
			public void onModelChanged() {
				refreshUI();
			}

			@Override
			public void onMembershipsChanged() {
				controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						storeListAdapter.notifyDataSetChanged();
					}
				});
			}
		});

		// First load, once the adapter, click handler and listener are in place.
		refreshUI();
	}

	private static void openStoreSubPage(AppController controller, Store clickedStore) {
		MainViewController mainView = controller.getMainView();
		// Opens a plain StoreItemPage by store id, not a CampusServicePage, even for stores that
		// belong to a service.
		mainView.showPage(new StoreItemPage(mainView, clickedStore.id));
	}

	@Override
	public void refreshUI() {
		storeListAdapter.refreshMostRecent();
	}
}
