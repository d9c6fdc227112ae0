/*
 * Holds what the store screens need about one store: the store, an optional campus service and
 * social group, a group id and two featured-item lists. Most methods choose a page, string
 * resource or analytics action from the store's isService flag, its category_id or whether it is a
 * deals store.
 */
package com.jalladex.view.store;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;
import com.jalladex.view.MainViewController;
import com.jalladex.view.events.EventsPage;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItem;

import java.util.ArrayList;
import java.util.List;

class StoreInfoModel {
	
	@NonNull	private final Store    			store;
	@Nullable	private final CampusService     campusService;
	@Nullable	private final SocialGroup     	socialGroup;
	private final int     					groupId;
	@NonNull	private final List<UIBFeaturedItem.Params> 	featuredItems  			= new ArrayList<>();
	@NonNull	private final List<UIBFeaturedItem.Params> 	otherFeaturedItems  = new ArrayList<>();
	 
	/**
	 * A null featured list becomes an empty one; items are copied into this model's own lists,
	 * which the getters return directly, so callers that change them change the model.
	 */
	StoreInfoModel(@NonNull Store store, @Nullable CampusService service, int objectId, @Nullable SocialGroup socialGroup, @Nullable List<UIBFeaturedItem.Params>	featuredItems,  @Nullable List<UIBFeaturedItem.Params> otherFeaturedItems) {
		this.store         	    		= store;
		this.campusService 		 		= service;
		this.groupId  		  	   		= objectId;
		this.socialGroup      	 		= socialGroup;
		
		if (featuredItems != null) {
			this.featuredItems.addAll(featuredItems);
		}
		if (otherFeaturedItems != null) {
			this.otherFeaturedItems.addAll(otherFeaturedItems);
		}
	}
	
	@Nullable
	public CampusService getCampusService() {
		return campusService;
	}
	
	/**
	 * Deals stores open DealsStorePage; all others open EventsPage for the store id.
	 */
	public void openDetailPage(MainViewController mainView) {
		if (Store.isDealsStore(store)) {
			mainView.showPage(new DealsStorePage(mainView, store));
		}
		else {
			mainView.showPage(new EventsPage(mainView, store.id));
		}
	}
	
	@NonNull
	public List<UIBFeaturedItem.Params> getFeaturedItems() {
		return featuredItems;
	}
	
	@NonNull
	public List<UIBFeaturedItem.Params> getOtherFeaturedItems() {
		return otherFeaturedItems;
	}
	
	public String getLogoUrl() {
		return store.logo_url;
	}
	
	/**
	 * Services and stores of category 0 or 16 report the events action; every other non-service
	 * store reports the deals action.
	 */
	public AnalyticsAction getHomeAnalyticsAction() {
		if (store.isService) {
			return AnalyticsEvent2.STORE_HOME_EVENTS;
		}
		else {
			// category 0 is a club, 16 a team
			return (store.category_id != 0 && store.category_id != 16) ? AnalyticsEvent2.STORE_HOME_DEALS : AnalyticsEvent2.STORE_HOME_EVENTS;
		}
	}
	
	public int getSectionStringResId() {		
		return Store.isDealsStore(store) ? R.string.deals : R.string.events;
	}
	
	@Nullable
	public SocialGroup getSocialGroup() {
		return socialGroup;
	}
	
	@NonNull
	public Store getStore() {
		return store;
	}
	
	/**
	 * The service flag is checked before category; other stores get the club, team or generic
	 * store title by category_id.
	 */
	public int getDetailsStringResId() {
		if (store.isService) {
			return R.string.service_details;
		}
		else {
			return store.category_id ==  0 ? R.string.club_details : 
				   store.category_id ==  16 ? R.string.team_details : R.string.store_details;
		}
	}
	
	/**
	 * False when no social group was given.
	 */
	public boolean hasMembers() {
		return socialGroup != null && socialGroup.member_count > 0;
	}
	
	/**
	 * A groupId of 0 or less counts as no group.
	 */
	public boolean hasGroupId() {
		return groupId > 0;
	}
	
	public boolean isMember() {
		return socialGroup != null && socialGroup.is_member;
	}
	
}
