/*
 * Holds what one store page needs: the Store, an optional CampusService and SocialGroup, a social
 * group id, and featured-item params. From the store's isService flag, category_id and
 * Store.isDealsStore it derives titles, button labels, analytics actions and the next page to
 * open. Fields are set once in the constructor. Only the featured-items list can change, because
 * its getter hands out the list itself.
 */
package com.jalladex.view.page.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.page.events.EventsSubPage;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItem;

import java.util.ArrayList;
import java.util.List;

class StoreSubPageModel {
	
	@NonNull
	private final Store                          store;
	@Nullable
	private final CampusService                  campusService;
	private final int                            socialGroupId;
	@Nullable
	private final SocialGroup                    socialGroup;
	/**
	 * Starts empty and is never null. The constructor copies kept items into it, so callers' lists
	 * are not shared.
	 */
	@NonNull
	private final List<UIBFeaturedItem.Params> featuredItems = new ArrayList<>();
	
	/**
	 * A null featuredItemsKept leaves the list empty. socialGroupId may be positive while
	 * socialGroup is still null.
	 */
	StoreSubPageModel(@NonNull final Store store, @Nullable final CampusService campusService, final int socialGroupId, @Nullable final SocialGroup socialGroup, @Nullable final List<UIBFeaturedItem.Params> featuredItemsKept) {
		this.store = store;
		this.campusService = campusService;
		this.socialGroupId = socialGroupId;
		this.socialGroup = socialGroup;
		
		if (featuredItemsKept != null) {
			featuredItems.addAll(featuredItemsKept);
		}
	}
	
	
	@Nullable
	public CampusService getCampusService() {
		return campusService;
	}
	
	
	@NonNull
	public List<UIBFeaturedItem.Params> getFeaturedItems() {
		return featuredItems;
	}
	
	public String getHeaderImageURL() {
		return store.logo_url;
	}
	
	/**
	 * Services and categories 0 and 16 map to the events action, and everything else to deals.
	 * Example: a non-service store with category 5 gives STORE_HOME_DEALS.
	 */
	public IAnalyticsAppAction getItemsButtonAnalyticsAction() {
		if (store.isService) {
			return AppAction.STORE_HOME_EVENTS;
		} else if (store.category_id == 0 || store.category_id == 16) {
			return AppAction.STORE_HOME_EVENTS;
		} else {
			return AppAction.STORE_HOME_DEALS;
		}
	}
	
	/**
	 * Chosen by Store.isDealsStore, not by category_id.
	 */
	public int getItemsButtonTextResId() {
		return Store.isDealsStore(store) ? R.string.deals: R.string.events;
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
	 * isService is checked first, so a service whose category is 0 still gets service_details.
	 */
	public int getTitleComponentTextResId() {
		if (store.isService) {
			return R.string.service_details;
		} else if (store.category_id == 0) {
			return R.string.club_details;
		} else if (store.category_id == 16) {
			return R.string.team_details;
		} else {
			return R.string.store_details;
		}
	}
	
	/**
	 * False while the group is not loaded, even if socialGroupId is set.
	 */
	public boolean hasMembers() {
		return socialGroup != null && socialGroup.member_count > 0;
	}
	
	/**
	 * Looks only at the id, so it can be true before socialGroup has been loaded.
	 */
	public boolean hasSocialGroup() {
		return socialGroupId > 0;
	}
	
	public boolean isGroupMember() {
		return socialGroup != null && socialGroup.is_member;
	}
	
	public void itemsButtonAction(final MainView _mainView) {
		// A deals store opens DealStoresListSubPage with the whole Store. Any other store opens
		// EventsSubPage by store id.
		final AbstractSubPage nextPage = Store.isDealsStore(store) ? new DealStoresListSubPage(_mainView, store) : new EventsSubPage(_mainView, store.id);
		_mainView.openPage(nextPage);
	}
	
}
