/*
 * Lists the deals of the one store given at construction in a pull-to-refresh feed, and opens a
 * deal's detail page on tap. The feed adapter's refreshQuery calls getDeals with the store's id
 * and passes the reply to queryResult. initComponents ends with refreshUI, and the refreshUIRun
 * override reloads the most recent deals through the adapter. The store object itself, not just
 * its id, is handed to the detail page.
 */
package com.jalladex.view.store;

import com.jalladex.view.page.store.DealDetailSubPage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalladex.R;
import app.imaging.ImageLoader;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementData;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.Deal;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

public class DealsStorePage extends SubPage {
	
	/**
	 * Set once at construction; its id filters the deals request, and it is passed whole to the
	 * detail page.
	 */
	@NonNull
	private final Store store;
	
	private AbstractFeedArrayAdapter<Deal> mainListAdapter;
	
	/**
	 * Package-private, so only code in this package can open this page.
	 */
	DealsStorePage(MainViewController _mainView, @NonNull Store _store) {
		super(_mainView);
		
		store = _store;
	}
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.STORE_DEALS_LIST;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_deal_stores_list;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.deals;
	}
	
	@Override
	protected void initComponents(View inflatedView) {
		final PullToRefreshListViewContainer mainListView = (PullToRefreshListViewContainer)inflatedView.findViewById(R.id.subpage_deal_stores_list_pulllistview);
		
		mainListAdapter = new AbstractFeedArrayAdapter<Deal>(controller.getMainActivity(), mainListView) {
			@Override
			protected View createView(int index, Deal element, ViewGroup parent, View recycledView) {
				ListElementData paramsBuilder = new ListElementData();
				
				paramsBuilder.setImage(new ImageLoader.ImageSource(element.image_thumb_url));
				paramsBuilder.setTitle(element.title);
				paramsBuilder.setLongDescription(element.description);
				
				return ListElementViews.bindListElement(controller.getMainActivity(), recycledView, parent, paramsBuilder);
			}
			
			@Override
			protected int getObjectId(Deal element) {
				return element.id;
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// Forwards the adapter's two range arguments and its runnables unchanged;
				// queryResult receives a list that may be null.
				controller.getWebserviceAPISubController().getDeals(store.id, _start, _end, new GetRequestCallBack<ResourcesListResource<Deal>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<Deal> _resultList) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _resultList);
					}
				});
			}
		};
		mainListView.setAdapter(mainListAdapter);
		
		mainListView.getListView().setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(final AdapterView<?> parent, View view, int position, long id, final ClickCallback _callback) {
				// The item is read through the list view. Any position whose item is not a Deal
				// ends the tap without opening a page or completing the callback.
				Object objectObj = mainListView.getListView().getItemAtPosition(position);
				if (!(objectObj instanceof Deal)) {
					return;
				}
				Deal deal = (Deal)objectObj;
				openPage(new DealDetailSubPage(mainView, store, deal.id));
				_callback.complete();
			}
		});
		
		// Starts the first load through the page's refresh cycle.
		refreshUI();
	}
	@Override
	protected void refreshUIRun() {
		// Asks the feed adapter for the newest deals; this needs mainListAdapter, which
		// initComponents sets.
		mainListAdapter.refreshMostRecent();
	}
}
