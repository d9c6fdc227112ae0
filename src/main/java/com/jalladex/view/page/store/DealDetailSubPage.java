/*
 * Shows one deal of a store as image banner, time, host, location and description blocks stacked
 * in a UIBlocksContainer. The page can start from a store id alone or from a loaded Store.
 * refreshUI runs each time the view is added: it loads the store first if it is missing, then the
 * deal, and refreshRun fills the blocks on the UI thread. A store or deal that comes back null
 * closes the page.
 */
package com.jalladex.view.page.store;

import com.jalladex.view.store.StoreItemPage;
import com.jalladex.view.store.DealsStorePage;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.Deal;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBHost;
import com.jalladex.view.uicomponents.uiblock.UIBImageBanner;
import com.jalladex.view.uicomponents.uiblock.UIBLocation;
import com.jalladex.view.uicomponents.uiblock.UIBTimeOneLine;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

public class DealDetailSubPage extends SubPage {
	
	/**
	 * Null when the page is built from an id alone, until refreshUI loads it; later refreshes
	 * reuse it.
	 */
	@Nullable
	private Store store;
	private final int storeId;
	private final int dealId;
	
	private UIBImageBanner imageBannerItem;
	private UIBTimeOneLine timeItem;
	private UIBHost hostItem;
	private UIBLocation locationItem;
	private UIBDescription descriptionItem;
	
	public DealDetailSubPage(MainViewController _mainView, int _storeId, int _dealId) {
		this(_mainView, _storeId, null, _dealId);
	}
	public DealDetailSubPage(MainViewController _mainView, @NonNull Store _store, int _dealId) {
		this(_mainView, _store.id, _store, _dealId);
	}
	/**
	 * Both public constructors end here; storeId is used only to fetch the store when none was
	 * given.
	 */
	private DealDetailSubPage(MainViewController _mainView, int _storeId, @Nullable Store _store, int _dealId) {
		super(_mainView);
		storeId = _storeId;
		store = _store;
		dealId = _dealId;
	}
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.DEAL_DETAILS;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_deal_details;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.deal_details;
	}
	
	@Override
	public void initComponents(View inflatedView) {
		UIBlocksContainer container = (UIBlocksContainer)inflatedView.findViewById(R.id.subpage_deal_uiblock);
		
		// Blocks are added in display order, and the fields are kept for refreshRun to fill.
		imageBannerItem = container.addUIBlockItem(controller.getMainActivity(), UIBImageBanner.class);
		timeItem = container.addUIBlockItem(controller.getMainActivity(), UIBTimeOneLine.class);
		hostItem = container.addUIBlockItem(controller.getMainActivity(), UIBHost.class);
		locationItem = container.addUIBlockItem(controller.getMainActivity(), UIBLocation.class);
		descriptionItem = container.addUIBlockItem(controller.getMainActivity(), UIBDescription.class);
		
		hostItem.setHostTitleText(R.string.hosted_by);
	}
	
	@Override
	public void kill() {
		super.kill();
		
		// Releases the location block after the base teardown.
		UIBLocation.kill(locationItem);
	}
	
	@Override
	public void refreshUI() {
		// The wait view stays up across both requests and is hidden only after the deal result
		// arrives.
		setWaitViewVisible(true);
		
		if (store == null) {
			// The store is fetched first, then refreshUI is entered again so the deal request runs
			// with the store set.
			controller.getWebserviceAPISubController().getStore(storeId, new GetRequestCallBack<Store>() {
				@Override
				protected void requestResult(@Nullable Store _resource) {
					store = _resource;
					if (_resource == null) {
						closeSubPage();
						return;
					}
					refreshUI();
				}
			});
			return ;
		}
		
		controller.getWebserviceAPISubController().getDealById(dealId, new GetRequestCallBack<Deal>() {
			@Override
			public void requestResult(final Deal _resource) {
				// The blocks are filled on the UI thread, while the wait view is hidden from the
				// callback's own thread.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshRun(store, _resource);
					}
				});
				
				setWaitViewVisible(false);
			}
		});
	}
	
	private void refreshRun(final Store _store, Deal deal) {
		if (deal == null) {
			closeSubPage();
			return ;
		}
		
		// Falls back to the store logo when the deal has no thumbnail.
		String imgUrl = GeneralUtils.isEmpty(deal.image_thumb_url) ? _store.logo_url : deal.image_thumb_url;;
		imageBannerItem.setParams(new UIBImageBanner.Params(controller.getMainActivity())
				.setTitleText(deal.title)
				.setImageUrl(imgUrl)
		);
		
		hostItem.setHostInfo(_store.logo_url, _store.name, new ClickListener(AnalyticsEvent2.STORE_ORG_LOGO_BUTTON) {
			@Override
			public void onClickImpl(View v, ClickCallback callBackUIThread) {
				// When the page beneath this one is a DealsStorePage, both that page and this one
				// are closed and nothing new opens. Otherwise a StoreItemPage for the store opens
				// and the store id is reported with the action.
				BasePage subPage = mainView.getPagesContainer().getSecondTopPage();
				
				if (subPage instanceof DealsStorePage) {
					parent.closePageWithoutAnimation(subPage);
					closeSubPage();
					
					callBackUIThread.complete();
				}
				else {
					int homeId = _store.id;
					mainView.showPage(new StoreItemPage(mainView, homeId));
					
					callBackUIThread.completeWithExtra(homeId);
				}
			}
		});
		
		// A value of -1 marks an unknown start or expiration, which gives four cases. Both unknown
		// shows "ongoing"; only a start shows "starts" plus that time; only an expiration shows
		// the until-time text; both known shows the start with its duration. A start of 100 with
		// expiration -1, for example, takes the second branch.
		if (deal.expiration == -1 && deal.start == -1) {
			timeItem.setText(controller.getMainActivity().getString(R.string.ongoing));
		}
		else if (deal.expiration == -1) {
			timeItem.setText(controller.getMainActivity().getString(R.string.starts) + " " + RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromUnixSeconds(deal.start)));
		}
		else if (deal.start == -1) {
			timeItem.setText(controller.getMainActivity().getString(R.string.until_x_time, RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromUnixSeconds(deal.expiration))));
		}
		else {
			timeItem.setText(RETimeFormatter.dateTimeWithDurationToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromUnixSeconds(deal.start), RETimeFormatter.Timestamp.fromUnixSeconds(deal.expiration)));
		}
		
		descriptionItem.setText(deal.description);
		
		// Uses the store field, which is the same object refreshUI passed in as _store.
		locationItem.setLocationInfo(controller, Store.getLocationString(store), _store.latitude, _store.longitude);
	}
	
	@Override
	public void viewAdded() {
		refreshUI();
	}
}
