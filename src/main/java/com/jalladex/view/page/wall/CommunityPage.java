package com.jalladex.view.page.wall;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.drawables.RERFBGDrawable;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.NotificationHelper;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.model.UserContentSubModel;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.PageFactory;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.AbstractRootPage;
import com.jalladex.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.jalladex.view.page.store.StoreHomeSubPage;
import com.jalladex.view.page.wall.ui.CampusFeedUI;
import com.jalladex.view.page.wall.ui.SocialGroupFeedUI;

import java.util.List;

import org.json.JSONObject;

/**
 * Root page of the community wall. It shows either the campus feed or one social group's feed,
 * with a channels drawer and a messages drawer opened from the top bar.
 */
public final class CommunityPage extends AbstractRootPage implements IFeedPage {
	
	public final static PageFactory.AbstractPageBuilder<CommunityPage> BUILDER = new PageFactory.AbstractPageBuilder<CommunityPage>() {
		@Override
		public CommunityPage buildPage(final MainView mainView, final PageFactory.AbstractPageParams<CommunityPage> pageParams) {
			// Page params are not used here, so a page built from saved params never has a
			// notified post id.
			return new CommunityPage(mainView);
		}

		@Override
		public PageFactory.AbstractPageParams<CommunityPage> buildPageParams(final JSONObject pageParamsJSON) {
			return new PageParams(pageParamsJSON);
		}
	};
	
	private CampusFeedUI campusFeedUI;
	private View campusWallView;
	private SocialGroupFeedUI socialGroupWallUI;
	private View socialGroupWallView;
	@Nullable private CommunityChannelsDrawer communityChannelsDrawer;
	@Nullable private CommunityMessagesDrawer communityMessageDrawer;
	private TextView titleView;
	
	private final Integer notifiedPostId; // optional
	
	/**
	 * Builds the page with no notified post.
	 */
	public CommunityPage(final MainView mainView) {
		this(mainView, null);
	}
	
	public CommunityPage(final MainView mainView, final Integer notifiedPostId) {
		// Always uses fresh empty params; the notified post id is held only on the instance and is
		// never serialized.
		super(mainView, new PageParams());
		
		this.notifiedPostId = notifiedPostId;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.page_community;
	}
	
	@Override
	public AbstractPage.MultiPaneMode getMultiPaneMode() {
		return AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN;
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
		
		campusFeedUI = new CampusFeedUI(controller, mainView, this, campusWallView);
		socialGroupWallUI = new SocialGroupFeedUI(controller, mainView, this, socialGroupWallView);
		
		if (!controller.getModel().getSchoolInfo().isChatEnabled()) {
			// schools without chat: no message button, so the search button is pulled back to the right edge
			campusFeedUI.setOpenSearchButtonRightMarginDip(0);
			socialGroupWallUI.setOpenSearchButtonRightMarginDip(0);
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
		campusFeedUI.setSearchOpenRunnable(new Runnable() {
			@Override
			public void run() {
				communityChannelsDrawer.closeDrawer();
				communityMessageDrawer.closeDrawer();
				communityChannelsDrawer.setDrawerLocked(true);
				communityMessageDrawer.setDrawerLocked(true);
			}
		});
		
		campusFeedUI.setSearchCloseRunnable(new Runnable() {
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
			socialGroupWallUI.refreshUI();
		} else {
			// any selection other than a social group (including null) is shown in the campus feed
			campusFeedUI.refreshUI();
		}
	}
	
	/**
	 * Left dot shows unread wall notifications. Right dot shows the inbox count, forced to 0 when
	 * the school has chat disabled.
	 */
	private void refreshTopUnreadCounterViews() {
		final UserContentSubModel userContentSubModel = controller.getModel().getUserContent();
		setUnreadDotLeftCounter(userContentSubModel.getCurrentCounterUnreadWallNotifications());
		setUnreadDotRightCounter(controller.getModel().getSchoolInfo().isChatEnabled() ? userContentSubModel.getCurrentCounterInbox() : 0);
	}
	
	@Override
	public boolean interceptBackButtonAction() {
		// Order gives the campus feed first claim on back, for example closing its search, before
		// the drawers. Short-circuiting means at most one consumer handles each press.
		return campusFeedUI.interceptBackButtonAction() || (communityChannelsDrawer != null && communityChannelsDrawer.interceptBackButtonAction()) || (communityMessageDrawer != null && communityMessageDrawer.interceptBackButtonAction());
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
			socialGroupWallUI.setSocialGroupId(socialGroup.id);
			setTitleComponentText(socialGroup.name);
			setTitleViewOnClickListener(socialGroup);
			
		} else if (currentlySelectedWallObject instanceof SocialPostCategory) {
			campusWallView.setVisibility(View.VISIBLE);
			socialGroupWallView.setVisibility(View.GONE);
			
			final SocialPostCategory campusCategory = (SocialPostCategory) currentlySelectedWallObject;
			campusFeedUI.setCurrentlySelectedSocialPostCategory(campusCategory);
			setTitleComponentText(campusCategory.name);
			// Category titles are never clickable.
			setTitleViewOnClickListener(null);
			
		} else if (currentlySelectedWallObject == null) {
			campusWallView.setVisibility(View.VISIBLE);
			socialGroupWallView.setVisibility(View.GONE);
			campusFeedUI.setCurrentlySelectedSocialPostCategory(null);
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
					openPage(new StoreHomeSubPage(mainView, socialGroup.related_obj_id));
					
					actionPerformedCallback.complete();
				}
			};
			
		} else if (socialGroupType == SocialGroup.SocialGroupType.TYPE_CALENDAR) {
			listener = new ClickListener(AnalyticsEvent2.COMMUNITY_TITLE_CLICK, socialGroup.id) {
				@Override
				public void onClickImpl(final View v, final ClickCallback actionPerformedCallback) {
					// For calendar groups, related_obj_id is the calendar id.
					openPage(new SchoolCalendarDetailsSubPage(mainView, socialGroup.related_obj_id));
					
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
	
	
	/********************************************************************
	 ****************************** Params ******************************
	 ********************************************************************/
	
	private static class PageParams extends PageFactory.AbstractPageParams<CommunityPage> {
		
		PageParams() {
		}
		
		PageParams(final JSONObject pageParamsJSON) {
			super(pageParamsJSON);
		}
	}
	
}
