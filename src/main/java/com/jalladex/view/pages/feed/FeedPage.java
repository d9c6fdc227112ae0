package com.jalladex.view.pages.feed;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.drawables.RERFBGDrawable;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.NotificationHelper;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import app.school.cache.UnreadContentState;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.TabPage;
import com.jalladex.view.pages.academics.catalog.calendars.SubscribableCalendarPage;
import com.jalladex.view.social.IdentifiedPage;
import com.jalladex.view.socialwall.CampusWallTab;
import com.jalladex.view.socialwall.SocialGroupWallTab;
import com.jalladex.view.store.StoreItemPage;

import java.util.List;

/**
 * Root page of the community wall. It shows either the campus feed or one social group's feed,
 * with a channels drawer and a messages drawer opened from the top bar.
 */
public final class FeedPage extends TabPage implements IdentifiedPage {
	
	private CampusWallTab campusFeedUI;
	private View campusWallView;
	private SocialGroupWallTab socialGroupWallUI;
	private View socialGroupWallView;
	@Nullable private CommunityChannelsDrawer communityChannelsDrawer;
	@Nullable private CommunityMessagesDrawer communityMessageDrawer;
	private TextView titleView;
	
	private final Integer notifiedPostId; // optional
	
	/**
	 * Builds the page with no notified post.
	 */
	public FeedPage(final MainViewController mainView) {
		this(mainView, null);
	}
	
	public FeedPage(final MainViewController mainView, final Integer notifiedPostId) {
		// Always uses fresh empty params; the notified post id is held only on the instance and is
		// never serialized.
		super(mainView);
		
		this.notifiedPostId = notifiedPostId;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.page_community;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.all_channels; // this is default page title even if nothing is currently selected 
	}
	
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.COMMUNITY;
	}
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	
	@Override
	protected void getViewedNotification(final List<Pair<NotificationHelper.NotificationType, Integer>> outList) {
		// -2 is passed as the id for every tag, the same as in FeedCategorySubPage; its meaning is
		// set by NotificationHelper.
		outList.add(new Pair<>(NotificationHelper.NotificationType.NEW_CAMPUS_WALL_THREAD, Integer.valueOf(-2)));
		outList.add(new Pair<>(NotificationHelper.NotificationType.NEW_CAMPUS_WALL_THREAD_LIKE, Integer.valueOf(-2)));
		// Group thread notifications are also marked as viewed because this page can show a social
		// group wall.
		outList.add(new Pair<>(NotificationHelper.NotificationType.NEW_SOCIAL_GROUP_THREAD, Integer.valueOf(-2)));
		outList.add(new Pair<>(NotificationHelper.NotificationType.NEW_SOCIAL_GROUP_THREAD_LIKE, Integer.valueOf(-2)));
	}
	
	@Override
	public void initComponents(final View topContainer) {		
		titleView = getTitleView();
		if (titleView != null) {
			// extra padding on the right of the title
			titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop(), (int) ViewUtils.dpToPx(controller.getMainActivity(), 48), titleView.getPaddingBottom());
		}
		
		campusWallView = topContainer.findViewById(R.id.page_community_campus_wall_content);
		socialGroupWallView = topContainer.findViewById(R.id.page_community_social_group_wall_content);
		socialGroupWallView.setVisibility(View.GONE);
		
		campusFeedUI = new CampusWallTab(controller, mainView, this, campusWallView);
		socialGroupWallUI = new SocialGroupWallTab(controller, mainView, this, socialGroupWallView);
		
		if (!controller.getModel().getSchoolInfo().isChatEnabled()) {
			// schools without chat: no message button, so the search button is pulled back to the right edge
			campusFeedUI.setSearchHeight(0);
			socialGroupWallUI.setSearchHeight(0);
		}
		
		// Both drawers are created here and are non-null from now on. Back handling still
		// null-checks them because it may run before initComponents.
		communityChannelsDrawer = new CommunityChannelsDrawer(mainView, this, topContainer);
		communityMessageDrawer = new CommunityMessagesDrawer(mainView, this, topContainer);
		// Opening the channels drawer locks the messages drawer so both drawers can never be open
		// together.
		communityChannelsDrawer.setOnDrawerOpenRunnable(new Runnable() {
			@Override
			public void run() {
				communityMessageDrawer.setDrawerLocked(true);
			}
		});
		communityChannelsDrawer.setOnDrawerClosedRunnable(new Runnable() {
			@Override
			public void run() {
				communityMessageDrawer.setDrawerLocked(false);
			}
		});
		
		// set listener on campus feed UI to control drawers opening/closing
		campusFeedUI.setOnCollapseCallback(new Runnable() {
			@Override
			public void run() {
				communityChannelsDrawer.closeDrawer();
				communityMessageDrawer.closeDrawer();
				communityChannelsDrawer.setDrawerLocked(true);
				communityMessageDrawer.setDrawerLocked(true);
			}
		});
		
		campusFeedUI.setOnExpandCallback(new Runnable() {
			@Override
			public void run() {
				communityChannelsDrawer.setDrawerLocked(false);
				communityMessageDrawer.setDrawerLocked(false);
			}
		});
		
		
		// Unread counters in the top bar follow both the notification center and the inbox
		// counter.
		addModelListener(new ModelListener() {
			@Override
			public void onBadgesChanged() {
				refreshTopUnreadCounterViews();
			}
			@Override
			public void onFeedBadgeChanged() {
				refreshTopUnreadCounterViews();
			}
		});
		
		refreshUI();
	}

	@Override
	public void refreshUI() {
		// Only the feed that matches the current selection is refreshed, so the hidden feed stays
		// stale until it is selected again.
		refreshTopUnreadCounterViews();
		
		if (currentlySelectedWallObject instanceof SocialGroup) {
			socialGroupWallUI.refresh();
		} else {
			// any selection other than a social group (including null) is shown in the campus feed
			campusFeedUI.refresh();
		}
	}
	
	/**
	 * Left dot shows unread wall notifications. Right dot shows the inbox count, forced to 0 when
	 * the school has chat disabled.
	 */
	private void refreshTopUnreadCounterViews() {
		final UnreadContentState userContentSubModel = controller.getModel().getUserContent();
		setUnreadDotLeftVisible(userContentSubModel.getUnreadWallNotificationsCounter() > 0);
		if (communityMessageDrawer != null) communityMessageDrawer.setUnreadCount(controller.getModel().getSchoolInfo().isChatEnabled() ? userContentSubModel.getInboxCounter() : 0);
	}
	
	@Override
	public boolean interceptBackButtonAction() {
		// Order gives the campus feed first claim on back, for example closing its search, before
		// the drawers. Short-circuiting means at most one consumer handles each press.
		return campusFeedUI.isSearchActive() || (communityChannelsDrawer != null && communityChannelsDrawer.interceptBackButtonAction()) || (communityMessageDrawer != null && communityMessageDrawer.interceptBackButtonAction());
	}
	
	
	/**
	 * Holds null, a SocialPostCategory or a SocialGroup. Any other type is stored, but
	 * setCurrentlySelectedWallObject changes no views for it.
	 */
	private Object currentlySelectedWallObject;
	
	/** Sets which object is THE ONE in the currently open wall.
	<br/>That object can be either a <code>SocialPostCategory</code> from campus feed, a <code>SocialGroup</code> or can be set to <code>null</code> to use default wall.
	<br/>Refer to the cast below to get the different possible cases.*/
	public void setCurrentlySelectedWallObject(@Nullable final Object newlySelectedWallObjectObj) {
		this.currentlySelectedWallObject = newlySelectedWallObjectObj;
		
		if (currentlySelectedWallObject instanceof SocialGroup) {
			campusWallView.setVisibility(View.GONE);
			socialGroupWallView.setVisibility(View.VISIBLE);
			
			final SocialGroup socialGroup = (SocialGroup) currentlySelectedWallObject;
			// The group wall is repointed and retitled here. Its content refresh happens in
			// refreshUI, not in this method.
			socialGroupWallUI.setGroupId(socialGroup.id);
			setTitleComponentText(socialGroup.name);
			setTitleViewOnClickListener(socialGroup);
			
		} else if (currentlySelectedWallObject instanceof SocialPostCategory) {
			campusWallView.setVisibility(View.VISIBLE);
			socialGroupWallView.setVisibility(View.GONE);
			
			final SocialPostCategory campusCategory = (SocialPostCategory) currentlySelectedWallObject;
			campusFeedUI.setCategory(campusCategory);
			setTitleComponentText(campusCategory.name);
			// Category titles are never clickable.
			setTitleViewOnClickListener(null);
			
		} else if (currentlySelectedWallObject == null) {
			campusWallView.setVisibility(View.VISIBLE);
			socialGroupWallView.setVisibility(View.GONE);
			campusFeedUI.setCategory(null);
			setTitleComponentText(R.string.all_channels);
			setTitleViewOnClickListener(null);
		}
		
	}
	
	/**
	 * @param socialGroup <code>null</code> to remove title OnClickListener 
	 */
	private void setTitleViewOnClickListener(@Nullable final SocialGroup socialGroup) {
		if (titleView == null) {
			return;
		}
		
		ClickListener listener = null;
		
		// getSocialGroupType is called with null for non-group selections; a null result leaves
		// the title unclickable.
		final SocialGroup.SocialGroupType socialGroupType = SocialGroup.SocialGroupType.getSocialGroupType(socialGroup);
		if (socialGroupType == null) {
			// listener won't be active
			
		} else if (socialGroupType == SocialGroup.SocialGroupType.TYPE_STORE_CLUB) {
			listener = new ClickListener(AnalyticsEvent2.COMMUNITY_TITLE_CLICK, socialGroup.id) {
				@Override
				public void onClickImpl(final View v, final ClickCallback actionPerformedCallback) {
					// related_obj_id points to the store. The click is also logged under
					// COMMUNITY_TITLE_CLICK with the group id.
					openPage(new StoreItemPage(mainView, socialGroup.related_obj_id));
					
					actionPerformedCallback.complete();
				}
			};
			
		} else if (socialGroupType == SocialGroup.SocialGroupType.TYPE_CALENDAR) {
			listener = new ClickListener(AnalyticsEvent2.COMMUNITY_TITLE_CLICK, socialGroup.id) {
				@Override
				public void onClickImpl(final View v, final ClickCallback actionPerformedCallback) {
					// For calendar groups, related_obj_id is the calendar id.
					openPage(new SubscribableCalendarPage(mainView, socialGroup.related_obj_id));
					
					actionPerformedCallback.complete();
				}
			};
			
		} else {
			// listener won't be active
		}
		
		// clickable titles get a light background, others have their background removed
		if (listener == null) {
			ViewUtils.setBackgroundCompat(titleView, null);
		} else {
			RERFBGDrawable.createSquareLightBgNoBorder(titleView);
		}
		titleView.setOnClickListener(listener);
	}
	
	
	public Object getCurrentlySelectedWallObject() {
		return currentlySelectedWallObject;
	}
	
	@Override
	public Integer getNotifiedPostId() {
		return notifiedPostId;
	}
	
	
}
