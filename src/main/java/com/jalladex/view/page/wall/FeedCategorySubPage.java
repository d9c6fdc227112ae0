/*
 * Shows the campus feed restricted to one post category, which is looked up by channel id in the
 * school info of the model. initComponents builds a CampusFeedUI and starts the first refresh,
 * leaving the title on the loading text. A model listener retries that first refresh whenever post
 * categories change. The first refresh that finds the category sets the title, hides the wait view
 * and hands the category to the UI. Every later refresh just delegates to the UI.
 */
package com.jalladex.view.page.wall;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.controller.service.RENotificationsManager;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.model.listener.REModelAdapter;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.utils.tuple.Tuple2NN;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.page.userprofile.settings.notifications.NotificationTreeCampusFeedSettingsSubPage;
import com.jalladex.view.page.wall.ui.CampusFeedUI;

import java.util.List;

public final class FeedCategorySubPage extends AbstractSubPage implements IFeedPage {
	
	private final int campusFeedChannelId;
	/**
	 * May be null; getNotifiedPostId returns it unchanged.
	 */
	private @Nullable final Integer notifiedPostId;
	
	private CampusFeedUI campusFeedUI;
	
	/**
	 * Set once the category has been found. It switches refreshUIImpl from the lookup path to
	 * plain delegation, and it makes the category listener ignore later changes.
	 */
	private boolean firstRefreshDone = false;
	
	public FeedCategorySubPage(final MainView mainView, final int campusFeedChannelId, final @Nullable Integer notifiedPostId) {
		super(mainView);
		
		this.campusFeedChannelId = campusFeedChannelId;
		this.notifiedPostId = notifiedPostId;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_wall_category;
	}
	
	@Override
	public @NonNull AppContext getAnalyticsCurrentContext() {
		return AppContext.FEED_CATEGORY_FEED;
	}
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	protected void getViewedNotification(final List<Tuple2NN<RENotificationsManager.NotificationsTag, Integer>> outList) {
		// Marks two campus wall notification tags as viewed while this page is shown, both paired
		// with the same id value.
		outList.add(new Tuple2NN<>(RENotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_THREAD, Integer.valueOf(-2)));
		outList.add(new Tuple2NN<>(RENotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_THREAD_LIKE, Integer.valueOf(-2)));
	}
	
	@Override
	public void initComponents(final View topContainer) {
		setTitleComponentText(R.string.loading);
		
		campusFeedUI = new CampusFeedUI(controller, mainView, this, topContainer);
		campusFeedUI.setOpenSearchButtonRightMarginDip(0); // here no message button (no chat access in this page)
		
		addModelListener(new REModelAdapter() {
			@Override
			public void campusFeedPostCategoriesChanged() {
				// Once the category has been resolved, later category changes are ignored, so the
				// selected category and the title are not reset.
				if (firstRefreshDone) {
					return;
				}
				
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(final Runnable onRefreshUIDone) {
		if (firstRefreshDone) {
			campusFeedUI.refreshUI(onRefreshUIDone);
			
		} else {
			final SocialPostCategory selectedCampusFeedPostCategory = controller.getModel().getSchoolInfo().getCampusFeedPostCategory(campusFeedChannelId);
			// The category is not in the model yet, so the refresh completes without touching the
			// UI. firstRefreshDone stays false, so the next refresh or category change tries the
			// lookup again.
			if (selectedCampusFeedPostCategory == null) {
				onRefreshUIDone.run();
				return;
			}
			firstRefreshDone = true;
			
			setTitleComponentText(selectedCampusFeedPostCategory.name);
			
			setWaitViewVisible(false);
			
			// we propagate the given SocialPostCategory to the UI, the refreshUI process will handle it
			campusFeedUI.setCurrentlySelectedSocialPostCategory(selectedCampusFeedPostCategory);
			campusFeedUI.refreshUI(onRefreshUIDone);
		}
	}

	@Override
	public @Nullable Integer getNotifiedPostId() {
		return notifiedPostId;
	}
	
	@Override
	public boolean interceptBackButtonAction() {
		return campusFeedUI.interceptBackButtonAction();
	}
	
	@Override
	protected void actionSettingsButton(final REAUIActionListenerCallback actionFinishedCallback) {
		openPage(new NotificationTreeCampusFeedSettingsSubPage(mainView));
		
		// The callback completes right after the settings page is opened, not when it is closed.
		actionFinishedCallback.onUIActionCompleted();
	}
	
}
