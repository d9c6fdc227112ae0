/*
 * Shows the deals fetched without a store id in a pull-to-refresh list of large rows, and opens a
 * deal's detail page on tap. The feed adapter asks refreshQuery for a range; refreshQuery calls
 * getDeals and hands the reply back through queryResult together with the adapter's runnables.
 * initComponents wires the adapter and the tap handler. viewAdded calls refreshMostRecent each
 * time the page is shown, so it relies on initComponents having run first.
 */
package com.jalladex.view.store;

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
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.store.DealDetailSubPage;

public class DealsPage extends SubPage {
	
	/**
	 * Created in initComponents; viewAdded and the tap handler both use it, so they need it to be
	 * set.
	 */
	private AbstractFeedArrayAdapter<Deal> dealsListAdapter;

	public DealsPage(@NonNull MainViewController mainView) {
		super(mainView);
	}
	
	@Override @NonNull public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_DEALS_LIST;
	}
	
	@Override protected int getLayoutID() {
		return R.layout.subpage_deals_list;
	}
	
	@Override protected void initComponents(View rootView) {
		PullToRefreshListViewContainer listView = (PullToRefreshListViewContainer) rootView.findViewById(R.id.subpage_deals_list_pulllistview);
		
		dealsListAdapter = new AbstractFeedArrayAdapter<Deal>(controller.getMainActivity(), listView) {

			@Override protected int getObjectId(Deal deal) {
				return deal.id;
			}

			// Passes null as the store id, unlike the store page, and forwards from and count
			// unchanged; the resource handed to queryResult may be null.
			@Override protected void refreshQuery(final int from, final int count, final Runnable preRunnable, final Runnable postRunnable) {
				controller.getWebserviceAPISubController().getDeals(null, from, count, new GetRequestCallBack<ResourcesListResource<Deal>>() {
					@Override protected void requestResult(@Nullable ResourcesListResource<Deal> resource) {
						queryResult(from, count, preRunnable, postRunnable, resource);
					}
				});
			}

			// Builds a big row with a 32-size, non-circular thumbnail, the title and the long
			// description, and passes convertView so bindListElement can reuse it.
			@Override protected View createView(int position, Deal store, ViewGroup parent, View convertView) {
				ListElementData builder = new ListElementData();
				builder.setElementSize(ListElementViews.ElementSize.BIG_ROW);
				builder.setImageSize(32);
				builder.setImageCircular(false);
				builder.setImage(new ImageLoader.ImageSource(store.image_thumb_url));
				builder.setTitle(store.title);
				builder.setLongDescription(store.description);
				return ListElementViews.bindListElement(controller.getMainActivity(), convertView, parent, builder) ;
			}
		};

		listView.getListView().setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback listenerCallback) {
				Deal deal = dealsListAdapter.getItem(position);
				// A position with no deal ends the tap without opening a page or completing the
				// callback.
				if (deal == null) return;
				
				// The detail page gets the deal's own store id together with the deal id.
				openPage(new DealDetailSubPage(mainView, deal.store_id, deal.id));
				listenerCallback.complete();
			}
		});

		listView.setAdapter(dealsListAdapter);
	}
	
	@Override public void viewAdded() {
		dealsListAdapter.refreshMostRecent();
	}
}
