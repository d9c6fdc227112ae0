/*
 * Shows one store by id: a header with logo, name and featured deals or events (six are
 * requested), above the wall of the store's social group. refreshUIImpl chains asynchronous
 * requests: the store, its campus service when it is a service, the featured items, and the social
 * group when the store has one and a user is signed in. It closes the page if the store or the
 * group cannot be read. The results go into a StoreInfoModel, which performRefreshUI applies on
 * the UI thread by rebuilding the header for a member, a non-member or a store without a group. A
 * model listener refreshes again when the user's membership changes.
 */
package com.jalladex.view.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.Deal;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Tuple3;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.campusdirectory.SocialGroupsMembersListSubPage;
import com.jalladex.view.events.CampusEventPage;
import com.jalladex.view.page.store.DealDetailSubPage;
import com.jalladex.view.social.IdentifiedPage;
import com.jalladex.view.page.wall.SocialGroupSettingsSubPage;
import com.jalladex.view.socialwall.SocialGroupWallTab;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItem;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItems;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBLocation;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

public class StoreItemPage extends SubPage implements IdentifiedPage {

	/**
	 * With a start of 1, this asks for six cards whether the request reads its third argument as a
	 * count or as an inclusive end.
	 */
	private static final int FEATURED_ITEMS_MAX_COUNT = 6;
	
	private final int storeId;
	@Nullable
	private final Integer notifiedPostId;
	
	private View headerTopContainer;
	private LinearLayout headerMainContainer;
	private TextView headerTitleTextView;
	private WebImageView headerImageView;
	@Nullable
	private Integer socialGroupId;
	private UIBListSectionTitle featuredItemsTitleUIBlock;
	private UIBFeaturedItems featuredItemsUIBlock;
	/**
	 * Location block built by the last no-group header; it is released before a new one is made
	 * and when the page is killed.
	 */
	@Nullable
	private UIBLocation currentItemLocation = null;
	
	private PullToRefreshListViewContainer pullToRefreshListView;
	private SocialGroupWallTab socialGroupFeedUI;
	
	public StoreItemPage(@NonNull MainViewController mainView, int storeId) {
		this(mainView, storeId, null);
	}
	
	/**
	 * notifiedPostId is only stored here and returned through IdentifiedPage; nothing else in this
	 * class reads it.
	 */
	public StoreItemPage(@NonNull MainViewController mainView, int storeId, @Nullable Integer notifiedPostId) {
		super(mainView);
		this.storeId = storeId;
		this.notifiedPostId = notifiedPostId;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_store;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.STORE_HOME;
	}
	
	@Override
	protected int getTitleStringResId() {
		// The title shows a loading text until refreshUIRun sets the store's own title text.
		return R.string.loading;
	} 
	
	@Override
	@Nullable
	public Integer getNotifiedPostId() {
		return notifiedPostId;
	}
	
	@Override
	protected void initComponents(View inflatedLayout) {
		pullToRefreshListView = (PullToRefreshListViewContainer) inflatedLayout.findViewById(R.id.page_wall_threads_list);
		
		View headerView = ViewUtils.getLayoutInflater(controller.getMainActivity()).inflate(R.layout.subpage_store__header, null);
		headerImageView = (WebImageView) headerView.findViewById(R.id.subpage_store_header_imageview);
		headerTitleTextView = (TextView) headerView.findViewById(R.id.subpage_store_header_title_textview);
		headerTopContainer = headerView.findViewById(R.id.subpage_store_header_top_container);
		headerMainContainer = (LinearLayout) headerView.findViewById(R.id.subpage_store_header_main_container);
		
		featuredItemsTitleUIBlock = UIBlocksContainer.createUIBlock(controller.getMainActivity(), UIBListSectionTitle.class);
		featuredItemsUIBlock = UIBlocksContainer.createUIBlock(controller.getMainActivity(), UIBFeaturedItems.class);
		
		// The store header scrolls with the wall as the list's first row.
		pullToRefreshListView.getListView().addHeaderView(headerView);
		
		// Pull-to-refresh stays off until refreshUIRun finds that the user is a member of the
		// group.
		pullToRefreshListView.setPullToRefreshMotionEnabled(false);
		
		socialGroupFeedUI = new SocialGroupWallTab(controller, mainView, this, view);
		socialGroupFeedUI.setSearchHeight(0);
		socialGroupFeedUI.setOnCollapseCallback(new Runnable() { //the header is hidden while searching
			public void run() {
				headerTopContainer.setVisibility(View.GONE);
				headerMainContainer.setVisibility(View.GONE);
			}
		});
		socialGroupFeedUI.setOnExpandCallback(new Runnable() {
			public void run() {
				headerTopContainer.setVisibility(View.VISIBLE);
				headerMainContainer.setVisibility(View.VISIBLE);
			}
		});
		
		addModelListener(new ModelListener() {
			// Remembers the last membership value seen, so refreshUI runs only when equalsNullSafe
			// finds a new value different; it starts null, before any reading.
			private Boolean lastIsMemberValue = null;
			
			@Override
			public void onModelChanged() {
				if (socialGroupId == null) {
					return; // store not loaded yet
				}
				
				// Membership is read from the local user content, not from a new request.
				boolean isMember = controller.getModel().getUserContent().hasSocialGroup(socialGroupId);
				if (!GeneralUtils.equalsNullSafe(isMember, lastIsMemberValue)) {
					lastIsMemberValue = isMember;
					refreshUI();
				}
			}
		});
		
		//initial load
		refreshUI(); 
	}
	
	@NonNull
	private UIBFeaturedItem.Params createFeaturedItemEntry(@NonNull String itemImageURL, @NonNull String itemTitle, @Nullable String itemTimeText, @NonNull ClickListener action) {
		return new UIBFeaturedItem.Params(controller.getMainActivity())
				.setImageURL(itemImageURL)
				.setTitleText(itemTitle)
				.setHintText(itemTimeText)
				.setOnClickListener(action);
	}
	
	@Nullable
	private List<UIBFeaturedItem.Params> dealsWSResultToFeaturedItemsList(final int storeId, @Nullable ResourcesListResource<Deal> deals) {
		if (deals == null) {
			return null;
		}
		
		ArrayList<UIBFeaturedItem.Params> result = new ArrayList<>(); 
		for (final Deal deal: deals.resourcesList) {
			result.add(createFeaturedItemEntry(deal.image_url, deal.title, null,
					new ClickListener(AnalyticsEvent2.DEAL_CARD_CLICK) {
				@Override
				public void onClickImpl(View clickedView, ClickCallback callback) {
					openPage(new DealDetailSubPage(mainView, storeId, deal.id));
					
					callback.completeWithExtra(deal.id);
				}
			}));
		}
		return result;
	}
	
	@Nullable
	private List<UIBFeaturedItem.Params> eventsWSResultToFeaturedItemsList(@Nullable ResourcesListResource<Event> events) {
		if (events == null) {
			return null;
		}
		
		ArrayList<UIBFeaturedItem.Params> result = new ArrayList<>(); 
		for (final Event event: events.resourcesList) {
			String timeText = RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromUnixSeconds(event.start)); //start date of the event
			
			result.add(createFeaturedItemEntry(event.getImageUrl(), event.title, timeText,
					new ClickListener(AnalyticsEvent2.EVENT_CARD_CLICK) {
				@Override
				public void onClickImpl(View clickedView, ClickCallback callback) {
					openPage(new CampusEventPage(mainView, event.id));
					
					callback.completeWithExtra(event.id);
				}
			}));
		}
		return result;
	}
	
	private void performGetFirstStoreItems(@NonNull Store store, @NonNull final ResultCallback<List<UIBFeaturedItem.Params>> resultProcessingPostGetCallback) {
		final int storeId = store.id;
		
		// Stores that Store.isDealsStore accepts feature deals; any other store features its
		// events.
		if (Store.isDealsStore(store)) {
			controller.getWebserviceAPISubController().getDeals(storeId, 1, FEATURED_ITEMS_MAX_COUNT, new GetRequestCallBack<ResourcesListResource<Deal>>() {
				@Override
				protected void requestResult(@Nullable ResourcesListResource<Deal> deals) {
					resultProcessingPostGetCallback.result(dealsWSResultToFeaturedItemsList(storeId, deals));
				}
			});
		} else {
			controller.getWebserviceAPISubController().getEventsForStoreId(storeId, 1, FEATURED_ITEMS_MAX_COUNT, new GetRequestCallBack<ResourcesListResource<Event>>() {
				@Override
				protected void requestResult(@Nullable ResourcesListResource<Event> events) {
					resultProcessingPostGetCallback.result(eventsWSResultToFeaturedItemsList(events));
				}
			});
		}
	}
	
	/**
	 * Delivers the store, the campus service and the HTTP error code together. The campus service
	 * is fetched only for a store marked isService; for any other store, or after a failed store
	 * request, it is null. A failed campus-service request still delivers the store.
	 */
	protected void performGetStore(@NonNull final ResultCallback2<Tuple3<Store, CampusService, Integer>> resultProcessingPostGetCallback) {
		controller.getWebserviceAPISubController().getStore(storeId, new GetRequestCallBack<Store>() {
			@Override
			protected void requestResult(@Nullable final Store store, final int httpErrorCode, final String rawErrorMessage) {
				if (store != null && store.isService) {
					controller.getWebserviceAPISubController().getCampusServiceByStoreId(storeId, new GetRequestCallBack<CampusService>() {
						@Override
						protected void requestResult(@Nullable CampusService campusService) {
							resultProcessingPostGetCallback.result(new Tuple3<>(store, campusService, httpErrorCode));
						}
					});
				} else {
					resultProcessingPostGetCallback.result(new Tuple3<Store, CampusService, Integer>(store, null, httpErrorCode));
				}
			}
		});
	}

	@Override
	protected void refreshUIImpl(final Runnable refreshEndRunnable) {
		// The wait view is shown before the request chain starts. refreshEndRunnable runs only
		// once the chain reaches performRefreshUI, and not on the paths that close the page.
		setWaitViewVisible(true);
		performGetStore(new ResultCallback2<Tuple3<Store, CampusService, Integer>>() {
			@Override
			public void result(@NonNull final Tuple3<Store, CampusService, Integer> storeGetResult) {
				final Store store = storeGetResult.getFirst();
				if (store == null) { //error occurred while getting store
					// A null store closes the page with the store request's HTTP error code, and
					// no item or group request is made.
					closeSubPageWithHttpErrorCode(storeGetResult.get3());
					
				} else {
					performGetFirstStoreItems(store, new ResultCallback<List<UIBFeaturedItem.Params>>() {
						@Override
						public void result(@Nullable List<UIBFeaturedItem.Params> featuredItems) {
							// The group is fetched only when the store's group id is above 0 and a
							// user is signed in. Otherwise the model gets a null group, and the
							// header then treats the user as not a member.
							if (store.group_id > 0 && controller.getSessionManager().getCurrentUser() != null) {
								controller.getWebserviceAPISubController().getSocialGroup(store.group_id, new GetRequestCallBack<SocialGroup>() {
									@Override
									protected void requestResult(@Nullable SocialGroup socialGroup, int httpErrorCode, String rawErrorMessage) {
										if (socialGroup == null) {
											// A failed group request closes the whole page with
											// its HTTP error code, even though the store itself
											// loaded.
											closeSubPageWithHttpErrorCode(httpErrorCode);
										} else {
											// featuredItems may be null when the deals or events
											// request failed. StoreInfoModel is given it as is,
											// and the header later calls isEmpty() on
											// getFeaturedItems().
											performRefreshUI(new StoreInfoModel(store, storeGetResult.getSecond(), store.group_id, socialGroup, featuredItems, null), refreshEndRunnable);
										}
									}
								});
							} else {
								performRefreshUI(new StoreInfoModel(store, storeGetResult.getSecond(), store.group_id, null, featuredItems, null), refreshEndRunnable);
							}
						}
					});
				}
			}
		});
	}
	
	private void performRefreshUI(@NonNull final StoreInfoModel storeSubPageModel, final Runnable refreshEndRunnable) {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// refreshEndRunnable runs before the header is rebuilt, and both run on the UI
				// thread.
				refreshEndRunnable.run(); //called in the UI thread
				
				refreshUIRun(storeSubPageModel);
			}
		});
	}
	
	@Override
	public synchronized void kill() {
		super.kill();
		
		// After the base kill, releases the location block kept from the last no-group header.
		UIBLocation.kill(currentItemLocation);
	}
	
	private void refreshUIRun(@NonNull StoreInfoModel storeSubPageModel) { //only called in UI thread
		final Store store = storeSubPageModel.getStore();
		
		// Setting this lets the model listener start comparing membership values.
		socialGroupId = store.group_id;
		
		setTitleComponentText(storeSubPageModel.getDetailsStringResId());
		
		refreshUIHeaderRun(storeSubPageModel);
		
		boolean hasSocialGroup = store.group_id > 0;
		boolean isMember = storeSubPageModel.isMember();
		
		// Without a group, the wall tab gets null rather than a non-positive id.
		socialGroupFeedUI.setGroupId(hasSocialGroup ? socialGroupId : null);
		pullToRefreshListView.setPullToRefreshMotionEnabled(hasSocialGroup && isMember); //pull to refresh only for members of the store's group
	}
	
	private void refreshUIHeaderRun(StoreInfoModel storeSubPageModel) { //part of refreshUIRun
		headerImageView.setBitmapUrl(storeSubPageModel.getLogoUrl());
		
		final Store store = storeSubPageModel.getStore();
		
		// A category id of 0 marks a club; this only changes the join button's text.
		boolean isClub = store.category_id == 0;
		headerTitleTextView.setText(store.name);
		
		final int groupId = store.group_id;
		final SocialGroup socialGroup = storeSubPageModel.getSocialGroup();
		
		boolean hasSocialGroup = storeSubPageModel.hasGroupId();
		// Membership comes from the fetched group here, so a signed-out user, or anyone on a store
		// without a group, is never a member.
		boolean isMember = socialGroup != null && socialGroup.is_member;
		
		//inflating main container
		int containerLayoutToUseId;
		// Chooses the main layout: a group plus membership gives the joined layout, a group
		// without membership the not-joined layout, and no group the store info content.
		if (hasSocialGroup && isMember) {
			//the user is a member of the store's group
			containerLayoutToUseId = R.layout.subpage_store__header__joined;
		} else {
			if (hasSocialGroup) {
				containerLayoutToUseId = R.layout.subpage_store__header__not_joined;
			} else {
				//store without social group: store info content is shown
				containerLayoutToUseId = R.layout.subpage_store_info__content;
			}
		}
		
		
		// Clearing first detaches the featured blocks reused from the last refresh; Android
		// refuses to add a view that still has a parent.
		headerMainContainer.removeAllViews();
		ViewUtils.getLayoutInflater(controller.getMainActivity()).inflate(containerLayoutToUseId, headerMainContainer, true);
		
		//adding featured items blocks and separators
		if (containerLayoutToUseId == R.layout.subpage_store__header__joined) {
			// In the joined layout these are appended below the inflated layout: separator,
			// section title, cards, then a thin separator.
			headerMainContainer.addView(ViewUtils.getLayoutInflater(controller.getMainActivity()).inflate(R.layout.component_simple_line_separator_full_12_dp, null));
			headerMainContainer.addView(featuredItemsTitleUIBlock.getInflatedView());
			headerMainContainer.addView(featuredItemsUIBlock.getInflatedView());
			headerMainContainer.addView(ViewUtils.getLayoutInflater(controller.getMainActivity()).inflate(R.layout.component_simple_line_separator_full_1_dp_embedded, null));
		} else if (containerLayoutToUseId == R.layout.subpage_store_info__content) {
			// Inserting each view at index 0 reverses the call order: after the three calls the
			// top reads title, cards, separator, and then the info content.
			headerMainContainer.addView(ViewUtils.getLayoutInflater(controller.getMainActivity()).inflate(R.layout.component_simple_line_separator_full_12_dp, null), 0);
			headerMainContainer.addView(featuredItemsUIBlock.getInflatedView(), 0);
			headerMainContainer.addView(featuredItemsTitleUIBlock.getInflatedView(), 0);
		} else {
			// In the not-joined layout, title and then cards go above the layout, again by
			// inserting at 0 in reverse order, with no separators.
			headerMainContainer.addView(featuredItemsUIBlock.getInflatedView(), 0);
			headerMainContainer.addView(featuredItemsTitleUIBlock.getInflatedView(), 0);
		}
		
		List<UIBFeaturedItem.Params> featuredItems = storeSubPageModel.getFeaturedItems();
		// An empty list hides both blocks, which still stay in the container.
		if (featuredItems.isEmpty()) {
			featuredItemsTitleUIBlock.setVisible(false);
			featuredItemsUIBlock.setVisible(false);
		} else {
			featuredItemsTitleUIBlock.setVisible(true);
			featuredItemsUIBlock.setVisible(true);
			
			// The section's view-all button opens the model's detail page and logs the model's own
			// analytics action.
			featuredItemsTitleUIBlock.setParams(new UIBListSectionTitle.Params(controller.getMainActivity())
					.setTitleTextResId(storeSubPageModel.getSectionStringResId())
					.setActionButtonText(R.string.view_all)
					.setActionButtonAction(new ClickListener(storeSubPageModel.getHomeAnalyticsAction()) {
						@Override
						public void onClickImpl(View clickedView, ClickCallback callback) {
							storeSubPageModel.openDetailPage(mainView);
							callback.complete();
						}
					}));
			
			featuredItemsUIBlock.setParams(new UIBFeaturedItems.Params(controller.getMainActivity())
					.setFeaturedItems(featuredItems));
		}
		
		//setting click actions of buttons in subview
		if (containerLayoutToUseId == R.layout.subpage_store_info__content) {
			// Only the info-content layout builds a location block; the previous one is released
			// first, so only the latest is kept.
			UIBLocation.kill(currentItemLocation);
			
			UIBlocksContainer contentUIBContainer = (UIBlocksContainer) headerMainContainer.findViewById(R.id.subpage_store_info__content_ui_block);
			currentItemLocation = StoreInfoPage.addStoreBlocks(controller, mainView, storeSubPageModel, contentUIBContainer);
			
		} else {
			// These views are looked up in the joined or not-joined layout; findViewById gives
			// null for any view a layout lacks, hence the checks below.
			View joinButtonContainer = headerMainContainer.findViewById(R.id.subpage_store_header_join_button_container);
			final TextView joinButton = (TextView) headerMainContainer.findViewById(R.id.subpage_store_header_join_button);
			TextView descriptionView = (TextView) headerMainContainer.findViewById(R.id.subpage_store_header_description);
			View membersButton = headerMainContainer.findViewById(R.id.subpage_store_header_button_members);
			View settingsButton = headerMainContainer.findViewById(R.id.subpage_store_header_button_settings);
			View infoButton = headerMainContainer.findViewById(R.id.subpage_store_header_button_info);
			
			if (joinButtonContainer != null && joinButton != null) {
				if (isClub) {
					joinButton.setText(R.string.join_club);
				}
				// The join button container shows only for non-members.
				joinButtonContainer.setVisibility(isMember ? View.GONE : View.VISIBLE);
				joinButton.setOnClickListener(new ClickListener(AnalyticsEvent2.JOIN_GROUP) {
					@Override
					public void onClickImpl(View clickedView, ClickCallback callback) {
						// When checkVisitorAccess returns true, the tap ends here without
						// completing the callback.
						if (controller.checkVisitorAccess()) {
							return;
						}
						
						// The button stays disabled until the membership request answers, so
						// further taps send no second request in the meantime.
						joinButton.setEnabled(false);
						
						controller.getWebserviceAPISubController().actionSetSocialGroupMembership(groupId, true, new ResultCallback<Boolean>() {
							@Override
							public void result(@Nullable Boolean newStateOK) {
								// Re-enabled on the UI thread whatever the result, including null.
								controller.getMainActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										joinButton.setEnabled(true);
									}
								});
								refreshUI(); //refresh to reflect the membership state
							}
						});
						
						// Completes the click at once, without waiting for the request.
						callback.complete();
					}
				});
			}
			
			if (descriptionView != null) {
				final String description = store.description;
				// A description that GeneralUtils.isEmpty judges empty hides the view.
				descriptionView.setVisibility(GeneralUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
				descriptionView.setText(description);
			}
			
			if (membersButton != null) {
				// Shown only when the model reports members; the click listener is set either way.
				membersButton.setVisibility(storeSubPageModel.hasMembers() ? View.VISIBLE : View.GONE);
				membersButton.setOnClickListener(new ClickListener(AnalyticsEvent2.SHOW_MEMBERS) {
					@Override
					public void onClickImpl(View clickedView, ClickCallback callback) {
						// Opens the member list with the whole store and its group id.
						openPage(new SocialGroupsMembersListSubPage(mainView, store, groupId));
						callback.complete();
					}
				});
			}
			
			if (settingsButton != null) {
				settingsButton.setOnClickListener(new ClickListener(AnalyticsEvent2.STORE_HOME_SETTINGS) {
					@Override
					public void onClickImpl(View clickedView, ClickCallback callback) {
						// The settings page is opened for the group id, with no membership check
						// here.
						openPage(new SocialGroupSettingsSubPage(mainView, groupId));
						callback.complete();
					}
				});
			}
			
			if (infoButton != null) {
				infoButton.setOnClickListener(new ClickListener(AnalyticsEvent2.STORE_HOME_INFO) {
					@Override
					public void onClickImpl(View clickedView, ClickCallback callback) {
						// The info page receives the model that is already loaded.
						openPage(new StoreInfoPage(mainView, storeSubPageModel));
						callback.complete();
					}
				});
			}
		}
	}
}
