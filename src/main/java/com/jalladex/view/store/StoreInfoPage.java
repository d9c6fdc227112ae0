/*
 * Shows a sub-page of a store's contact and info blocks. initComponents finds the block container
 * and passes it to addStoreBlocks, which appends the blocks in a fixed order and fills them from
 * the model's store and optional campus service. The location block it returns is kept so kill can
 * release it after the base page teardown. The title comes from the model, so services, clubs,
 * teams and other stores get different titles.
 */
package com.jalladex.view.store;

import app.chat.AppController;

import android.view.View;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.AbstractResourceWithLocation;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.analytics.client.api.model.DialogAction;
import com.jalladex.view.MainViewController;
import com.jalladex.view.bookstore.CampusLinkSubPage;
import com.jalladex.view.page.myactivity.ServiceDetailPage;
import com.jalladex.view.page.myactivity.StoreMyActivityPage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBEmail;
import com.jalladex.view.uicomponents.uiblock.UIBLinkPreviewsGroup;
import com.jalladex.view.uicomponents.uiblock.UIBLocation;
import com.jalladex.view.uicomponents.uiblock.UIBLocationString;
import com.jalladex.view.uicomponents.uiblock.UIBMyActivity;
import com.jalladex.view.uicomponents.uiblock.UIBPhone;
import com.jalladex.view.uicomponents.uiblock.UIBWebLink;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

public class StoreInfoPage extends SubPage {
	
	@NonNull	private final StoreInfoModel model;
	
	private UIBLocation     	location;
	
	StoreInfoPage(@NonNull MainViewController mainView, @NonNull StoreInfoModel model) {
		super(mainView);
		
		this.model = model;
	}
	
	/**
	 * Static and package-visible, taking every input as an argument. Blocks are appended in this
	 * order: an optional my-activity block, map location, location text, phone, email, website,
	 * Twitter link, link previews and description. The UIBLocation is returned so the caller can
	 * kill it later.
	 */
	static UIBLocation addStoreBlocks(@NonNull AppController controller, @NonNull MainViewController mainView, @NonNull StoreInfoModel model, UIBlocksContainer container) {
		Store         	    store          	= model.getStore();
		final CampusService campusService  	= model.getCampusService();
		
		UIBlocksContainer.UIBAddParams separatorAfterParams = new UIBlocksContainer.UIBAddParams().setSeparatorAfter(true);
		
		// Since && binds tighter than ||, the block appears when the campus service has a provider
		// attendance log or, with or without a service, the store has an event attendance log.
		if (campusService != null && campusService.has_service_provider_attendance_log || model.getStore().has_event_attendance_log) {
			container.addUIBlockItem(controller.getMainActivity(), UIBMyActivity.class, separatorAfterParams)
			.setParams(new UIBMyActivity.Params(controller.getMainActivity()).setTitle(R.string.my_activity).setOnClickListener(new ClickListener(AnalyticsEvent2.STORE_MY_ACTIVITY_BUTTON) {
				
				@Override
				public void onClickImpl(View view, @NonNull ClickCallback callback) {
					
					// With no service the store's activity page opens, otherwise the service
					// detail page; callback.complete() then ends the click.
					if (campusService == null) {
						mainView.showPage(new StoreMyActivityPage(mainView, store.id));
					}
					else {
						mainView.showPage(new ServiceDetailPage(mainView, campusService.id));
					}
					callback.complete();
				}
			}));
			
		}
		
		// Link clicks in the previews and the description are logged against the service id when a
		// service exists, else the store id.
		final int analyticsActionId = campusService == null ? store.id : campusService.id;
		
		UIBLocation location = container.addUIBlockItem(controller.getMainActivity(), UIBLocation.class);
		
		UIBLocationString 	locationStringBlock = container.addUIBlockItem(controller.getMainActivity(), UIBLocationString.class, separatorAfterParams);
		
		UIBPhone 			phoneBlock			= container.addUIBlockItem(controller.getMainActivity(), UIBPhone.class, separatorAfterParams);
		UIBEmail 			emailBlock			= container.addUIBlockItem(controller.getMainActivity(), UIBEmail.class, separatorAfterParams);
		UIBWebLink 			website	 			= container.addUIBlockItem(controller.getMainActivity(), UIBWebLink.class, separatorAfterParams);
		UIBWebLink 			twitterLink 		= container.addUIBlockItem(controller.getMainActivity(), UIBWebLink.class, separatorAfterParams);
		
		UIBLinkPreviewsGroup 	linkPreviewBlock	= container.addUIBlockItem(controller.getMainActivity(), UIBLinkPreviewsGroup.class, separatorAfterParams);
		
		UIBDescription 			descriptionBlock	= container.addUIBlockItem(controller.getMainActivity(), UIBDescription.class, separatorAfterParams);
		
		location.setLocationInfo(controller, null, store.latitude, store.longitude);
		
		locationStringBlock.setParams(new UIBLocationString.Params(controller.getMainActivity())
				.setLocationString(AbstractResourceWithLocation.getLocationString(store)).setLatLng(store.latitude, store.longitude));
		
		phoneBlock.setParams(new UIBPhone.Params(controller.getMainActivity()).setPhoneNumber(store.phone));
		emailBlock.setParams(new UIBEmail.Params(controller.getMainActivity()).setEmail(store.email));
		website.setParams(new UIBWebLink.Params(controller.getMainActivity()).setLinkUrl(store.website));
		// A non-empty handle is shown as @handle and its click opens a CampusLinkSubPage on the
		// Twitter profile URL; without one the block gets a null URL.
		if (store.twitter_info != null && !GeneralUtils.isEmpty(store.twitter_info.twitter_handle)) {
			final String twitter_handle = store.twitter_info.twitter_handle;
			final String twitterLinkInfo = "@" + twitter_handle;
			twitterLink.setParams(new UIBWebLink.Params(controller.getMainActivity()).setLinkUrl(twitterLinkInfo));
			twitterLink.setOnClickListener(new ClickListener(AnalyticsEvent2.TWITTER_SUB_TAB) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					mainView.showPage(new CampusLinkSubPage(mainView, new CampusLink(twitter_handle, "https://twitter.com/" + twitter_handle)));
				}
			});
		} else {
			twitterLink.setParams(new UIBWebLink.Params(controller.getMainActivity()).setLinkUrl(null));
		}
		
		DialogAction linkClickAction = new DialogAction(analyticsActionId);
		
		// Link previews
		linkPreviewBlock.setParams(new UIBLinkPreviewsGroup.Params(controller.getMainActivity())
				.setLinksMetadataList(store.metadata)
				.setLinkClickAnalyticsActionParams(linkClickAction));
		
		descriptionBlock.setText(store.description);
		descriptionBlock.setLinkClickAnalyticsActionParams(linkClickAction);
		
		return location;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.STORE_INFO;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_store_info;
	}
	
	@Override
	protected int getTitleStringResId() {
		return model.getDetailsStringResId();
	}
	
	@Override
	protected void initComponents(View contentView) {
		UIBlocksContainer uiBlocksContainer = (UIBlocksContainer) contentView.findViewById(R.id.subpage_store_info_uiblock);
		
		// Kept in a field because kill has to release this block.
		location = addStoreBlocks(controller, mainView, model, uiBlocksContainer);
	}
	
	@Override
	public void kill() {
		// location is still null here if initComponents never ran.
		super.kill();
		UIBLocation.kill(location);
	}
}
