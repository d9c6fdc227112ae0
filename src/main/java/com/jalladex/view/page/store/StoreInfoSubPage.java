/*
 * Builds the info tab of a store or campus-service page from a StoreSubPageModel. initComponents
 * finds the UI block container in the inflated layout and passes it to the static
 * fillUIBlockWithStoreInfo. That method appends blocks in a fixed order and fills them from the
 * model's Store. It returns the location block, which the page keeps so kill can release it after
 * the base class has torn down. The fill method takes everything it needs as parameters, so it
 * does not depend on this page's fields.
 */
package com.jalladex.view.page.store;

import android.support.annotation.NonNull;
import android.view.View;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.page.attendance.ServiceAttendanceSummarySubPage;
import com.jalladex.view.page.attendance.StoreAttendanceSummarySubPage;
import com.jalladex.view.page.campuslinks.CampusLinkDetailsSubPage;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBEmail;
import com.jalladex.view.uicomponents.uiblock.UIBLocation;
import com.jalladex.view.uicomponents.uiblock.UIBLocationString;
import com.jalladex.view.uicomponents.uiblock.UIBMyActivity;
import com.jalladex.view.uicomponents.uiblock.UIBPhone;
import com.jalladex.view.uicomponents.uiblock.UIBWebLink;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

public class StoreInfoSubPage extends AbstractSubPage {
	
	/**
	 * Supplies both the content and the title; the page never changes it after construction.
	 */
	@NonNull
	private final StoreSubPageModel storeSubPageModel;
	
	StoreInfoSubPage(@NonNull final MainView _mainView, @NonNull final StoreSubPageModel storeSubPageModel) {
		super(_mainView);
		
		this.storeSubPageModel = storeSubPageModel;
	}
	
	/**
	 * Appends, in order, an optional My Activity button, then the location map, location text,
	 * phone, email, website, Twitter link and description. The location block is returned so the
	 * caller can kill it later.
	 */
	static UIBLocation fillUIBlockWithStoreInfo(@NonNull final REController controller, @NonNull final MainView _mainView, @NonNull final StoreSubPageModel storeSubPageModel, final UIBlocksContainer uiBlocksContainer) {
		final Store store = storeSubPageModel.getStore();
		final CampusService campusService = storeSubPageModel.getCampusService();
		
		// attendance log button
		if (campusService != null && campusService.has_service_provider_attendance_log || storeSubPageModel.getStore().has_event_attendance_log) {
			final UIBMyActivity uiBlockButton = uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBMyActivity.class);
			uiBlockButton.setVisible(true);
			uiBlockButton.setText(R.string.my_activity);
			uiBlockButton.setOnClickListener(new REAOnClickListener(AppAction.STORE_MY_ACTIVITY_BUTTON) {
				@Override
				public void onClickImpl(final View v, final REAUIActionListenerCallback _actionListenerCallback) {
					// A present service always wins, so the service summary opens by service id
					// even if only the store's event log made the button visible. The callback is
					// told the action finished once the page is opened.
					_mainView.openPage(campusService == null ? new StoreAttendanceSummarySubPage(_mainView, store.id) : new ServiceAttendanceSummarySubPage(_mainView, campusService.id));
					_actionListenerCallback.onUIActionCompleted();
				}
			});
		}
		
		// Every block is added before any is filled, so on-screen order comes from these calls and
		// not from which store fields hold data.
		final UIBLocation uibLocation = uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBLocation.class);
		final UIBLocationString uibLocationString = uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBLocationString.class);
		final UIBPhone uibPhone = uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBPhone.class);
		final UIBEmail uibEmail = uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBEmail.class);
		final UIBWebLink uibWebLink = uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBWebLink.class);
		// A second, separate UIBWebLink instance, used only for the Twitter handle, so it never
		// overwrites the website block.
		final UIBWebLink uibWebLinkTwitter = uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBWebLink.class);
		final UIBDescription uibDescription = uiBlocksContainer.addUIBlockItem(controller.getMainActivity(), UIBDescription.class);
		
		uibLocation.setLocationInfo(controller, null, store.latitude, store.longitude);
		uibLocationString.setParams(new UIBLocationString.Params(controller.getMainActivity()).setLocationString(Store.getLocationString(store))
		    .setLatLng(store.latitude, store.longitude));
		uibPhone.setParams(new UIBPhone.Params(controller.getMainActivity()).setPhoneNumber(store.phone));
		uibEmail.setParams(new UIBEmail.Params(controller.getMainActivity()).setEmail(store.email));
		uibWebLink.setParams(new UIBWebLink.Params(controller.getMainActivity()).setLinkUrl(store.website));
		
		// The link is set only for a non-empty handle. Its text is the handle with "@" in front,
		// e.g. "abc" shows "@abc", and a click opens CampusLinkDetailsSubPage with the handle
		// appended to the Twitter base address.
		if (store.twitter_info != null && !Utils.isStringNullOrEmpty(store.twitter_info.twitter_handle)) {
			final String twitter_handle = store.twitter_info.twitter_handle;
			
			uibWebLinkTwitter.setParams(new UIBWebLink.Params(controller.getMainActivity()).setLinkUrl("@" + twitter_handle));
			uibWebLinkTwitter.setOnClickListener(new REAOnClickListener(AppAction.TWITTER_SUB_TAB) {
				@Override
				public void onClickImpl(final View v, final REAUIActionListenerCallback _actionListenerCallback) {
					_mainView.openPage(new CampusLinkDetailsSubPage(_mainView, new CampusLink(twitter_handle, "https://twitter.com/" + twitter_handle)));
				}
			});
		} else {
			// Without a handle the Twitter block still exists in the container but receives a null
			// URL.
			uibWebLinkTwitter.setParams(new UIBWebLink.Params(controller.getMainActivity()).setLinkUrl(null));
		}
		
		uibDescription.setText(store.description);
		
		return uibLocation;
	}
	
	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.STORE_INFO;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_store_info;
	}
	
	@Override
	protected int getTitleStringResId() {
		// Delegates to the model, so the title reflects whether this is a service, club, team or
		// ordinary store.
		return storeSubPageModel.getTitleComponentTextResId();
	}
	
	/**
	 * Null until initComponents runs, then holds the block that fillUIBlockWithStoreInfo returned.
	 */
	private UIBLocation locationItem;
	
	@Override
	protected void initComponents(final View rootView) {
		// The cast assumes the view with this id in subpage_store_info is a UIBlocksContainer.
		final UIBlocksContainer uiBlocksContainer = (UIBlocksContainer) rootView.findViewById(R.id.subpage_store_info_uiblock);
		
		locationItem = fillUIBlockWithStoreInfo(controller, mainView, storeSubPageModel, uiBlocksContainer);
	}
	
	@Override
	public void kill() {
		super.kill();
		
		// Runs after the base teardown and goes through UIBLocation's static kill rather than a
		// method on the instance.
		UIBLocation.kill(locationItem);
	}
	
}
