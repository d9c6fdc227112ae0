/*
 * Connects the five bottom tab views under a given root view to the main view's root pages, and
 * keeps their counters, visibility and highlighted state in step with model, session and settings
 * events. The constructor finds each tab, attaches click listeners that all go through
 * handleClickForOpenRootPage, registers three listeners, and then runs the initial counter,
 * visibility and accessibility updates. rootPageChanged records the shown root page in
 * currentRootPageClass, and click handling compares against that field. kill() must be called to
 * unregister the listeners this object added.
 */
package com.jalladex.view;

import android.support.annotation.NonNull;
import android.view.View;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.session.listener.RESessionManagerAdapter;
import com.jalladex.controller.service.settings.RESettingsAdapter;
import com.jalladex.controller.service.settings.RESettingsListener;
import com.jalladex.model.SchoolInfoSubModel;
import com.jalladex.model.listener.REModelAdapter;
import com.jalladex.model.listener.REModelListener;
import com.jalladex.view.page.AbstractRootPage;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.page.home.HomePage;
import com.jalladex.view.page.inbox.InboxPage;
import com.jalladex.view.page.inbox.NotificationCenterPage;
import com.jalladex.view.page.students.ProfilePage;
import com.jalladex.view.page.wall.CommunityPage;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
class MainViewBottomTabsManager {
	
	private final MainView mainView;
	
	private final REController controller;
	
	@NonNull
	private final View rootView;
	/**
	 * campusFeedTab can lead to either CommunityPage or InboxPage, and its counter combines wall
	 * and inbox counts.
	 */
	private final MainViewBottomTab homeTab, campusGuideTab, campusFeedTab, notificationsTab, profileTab;
	
	/**
	 * Written only by rootPageChanged and null until the first call, so before then any tab click
	 * takes the open-page branch.
	 */
	private Class<? extends AbstractRootPage> currentRootPageClass = null;
	
	private final REModelListener modelListener;
	private final RESessionManagerAdapter sessionListener;
	private final RESettingsListener settingsListener;
	
	/**
	 * rootViewId is looked up in the main activity, and the five tab ids are then looked up
	 * beneath it; each must be a MainViewBottomTab or the casts throw.
	 */
	MainViewBottomTabsManager(MainView mainView, int rootViewId) {
		this.mainView = mainView;
		
		this.controller = mainView.getController();
		
		this.rootView = controller.getMainActivity().findViewById(rootViewId);
		
		homeTab = (MainViewBottomTab)rootView.findViewById(R.id.main_view_tab_home);
		homeTab.setOnClickListener(new REAOnClickListener(AppAction.HOME_MAIN_TAB) {
			@Override public void onClickImpl(View v, REAUIActionListenerCallback callback) {
				handleClickForOpenRootPage(HomePage.class, callback);
			}
		});
		
		campusGuideTab = (MainViewBottomTab)rootView.findViewById(R.id.main_view_tab_campus);
		campusGuideTab.setOnClickListener(new REAOnClickListener(AppAction.CAMPUS_GUIDE_TAB) {
			@Override public void onClickImpl(View v, REAUIActionListenerCallback callback) {
				handleClickForOpenRootPage(CampusGuidePage.class, callback);
			}
		});
		
		campusFeedTab = (MainViewBottomTab)rootView.findViewById(R.id.main_view_tab_feed);
		// Hidden at first; updateTabsVisibility at the end of the constructor decides whether the
		// tab is shown.
		campusFeedTab.setVisibility(View.GONE);
		campusFeedTab.setOnClickListener(new REAOnClickListener(AppAction.CAMPUS_FEED_TAB) {
			@Override public void onClickImpl(View v, REAUIActionListenerCallback callback) {
				// The destination is chosen at click time, so a later change to the wall flag
				// redirects the tab without replacing its listener.
				Class<? extends AbstractRootPage> destinationClass = controller.getModel().getSchoolInfo().isCampusWallEnabled()?
						CommunityPage.class : InboxPage.class;
						
				handleClickForOpenRootPage(destinationClass, callback);
			}
		});
		
		notificationsTab = (MainViewBottomTab)rootView.findViewById(R.id.main_view_tab_notifications);
		notificationsTab.setOnClickListener(new REAOnClickListener(AppAction.NOTIFICATIONS_TAB) {
			@Override public void onClickImpl(View v, REAUIActionListenerCallback callback) {
				handleClickForOpenRootPage(NotificationCenterPage.class, callback);
			}
		});
		
		profileTab = (MainViewBottomTab)rootView.findViewById(R.id.main_view_tab_profile);
		
		// The sandbox icons are set only here, so a sandbox change after construction does not
		// reach this tab.
		if (controller.getSettingsManager().isSandboxMode()) {
			profileTab.setTabStateIcons(R.drawable.ic_helmet_solid, R.drawable.ic_helmet_outline);
		}
		
		profileTab.setOnClickListener(new REAOnClickListener(AppAction.PROFILE_TAB) {
			@Override public void onClickImpl(View v, REAUIActionListenerCallback callback) {
				handleClickForOpenRootPage(ProfilePage.class, callback);
			}
		});
		
		// Friend-request changes refresh only the notifications counter and inbox changes only the
		// community counter; notification-center changes refresh both.
		this.modelListener = new REModelAdapter() {
			@Override public void counterFriendRequestsChanged() {
				updateNotificationsTabCounter();
			}
			
			@Override public void counterInboxChanged() {
				updateCommunityTabCounter();
			}
			
			@Override public void notificationCenterContentChanged() {
				updateNotificationsTabCounter();
				updateCommunityTabCounter();
			}
			
			@Override public void schoolFeatureEnabledChanged() {
				updateTabsVisibility();
			}
		};
		
		sessionListener = new RESessionManagerAdapter() {
			@Override public void connectionStateChanged() {
				// A connection state of 1 is ignored; every other state re-evaluates tab
				// visibility.
				if (controller.getSessionManager().getConnectionState() == 1) {
					return;
				}
				updateTabsVisibility();
			}
		};
		
		settingsListener = new RESettingsAdapter() {
			@Override public void selectedSchoolPersonaChanged() {
				updateTabsVisibility();
			}
		};
		
		// The listeners are registered before the initial updates run below.
		controller.getModel().addREModelListener(modelListener);
		controller.getSessionManager().addSessionManagerListener(sessionListener);
		controller.getSettingsManager().addRESettingsListener(settingsListener);
		
		updateCommunityTabCounter();
		updateNotificationsTabCounter();
		updateTabsVisibility();
		updateAccessibilityState();
	}
	
	/**
	 * A tap on the tab of the page already shown only collapses any open sub pages. Otherwise
	 * CampusGuidePage always opens, while other pages open only when
	 * actionIsPromptForLoginIfNecessary returns false.
	 */
	private void handleClickForOpenRootPage(Class<? extends AbstractRootPage> rootPageClassToOpen, REAUIActionListenerCallback callback) {
		if (currentRootPageClass == rootPageClassToOpen) {
			if (mainView.getPagesContainer().getTopPage() instanceof AbstractSubPage) {
				mainView.pagesContainer.closeAllSubPagesWithOneAnimation(); //close all sub pages
			}
			
		}else {
			// Because of the short-circuit, the login prompt check is never evaluated for the
			// campus guide.
			if ((rootPageClassToOpen == CampusGuidePage.class) || !controller.actionIsPromptForLoginIfNecessary()) {
				if (currentRootPageClass == rootPageClassToOpen) {
					return;
				}
				// A class not matched below opens nothing, but the callback is still completed.
				if (rootPageClassToOpen == HomePage.class) {
					mainView.openPage(new HomePage(mainView));
				}else if (rootPageClassToOpen == CampusGuidePage.class) {
					mainView.openPage(new CampusGuidePage(mainView));
				}else if (rootPageClassToOpen == CommunityPage.class) {
					mainView.openPage(new CommunityPage(mainView));
				}else if (rootPageClassToOpen == InboxPage.class) {
					mainView.openPage(new InboxPage(mainView));
				}else if (rootPageClassToOpen == NotificationCenterPage.class) {
					mainView.openPage(new NotificationCenterPage(mainView));
				}else if (rootPageClassToOpen == ProfilePage.class) {
					mainView.openPage(new ProfilePage(mainView));
				}
			}
		}
		
		// Reached on every path, so the action is reported complete even when no page was opened
		// or a login prompt was shown instead.
		callback.onUIActionCompleted();
	}
	
	/**
	 * Adds only the counters of enabled features; for example, wall enabled with 3 unread and chat
	 * disabled with 5 inbox messages gives 3.
	 */
	private void updateCommunityTabCounter() {
		SchoolInfoSubModel schoolInfoSubModel = controller.getModel().getSchoolInfo();
		
		int totalCounter = 0;
		if (schoolInfoSubModel.isCampusWallEnabled()) {
			totalCounter += controller.getModel().getUserContent().getCurrentCounterUnreadWallNotifications();
		}
		if (schoolInfoSubModel.isChatEnabled()) {
			totalCounter += controller.getModel().getUserContent().getCurrentCounterInbox();
		}
		AndroidUtils.updateTextViewWith2DigitsCounter(controller.getMainActivity(), campusFeedTab.getCounterTextView(), totalCounter);
	}
	
	/**
	 * Stays 0 when there is no current user, so the badge is cleared while nobody is logged in;
	 * otherwise it is friend requests plus unread notifications.
	 */
	private void updateNotificationsTabCounter() {
		int counter = 0;
		if (controller.getSessionManager().getCurrentUser() != null) {
			counter = controller.getModel().getUserContent().getCurrentCounterFriendRequests() + 
					controller.getModel().getUserContent().getCurrentCounterUnreadNotifications();
		}
		AndroidUtils.updateTextViewWith2DigitsCounter(controller.getMainActivity(), notificationsTab.getCounterTextView(), counter);
	}
	
	/**
	 * Posted through runOnUiThread because the listeners that call it may fire off the UI thread.
	 * Home, campus guide and notifications are forced visible, the feed tab follows the wall and
	 * chat flags, and the profile tab is left unchanged.
	 */
	private void updateTabsVisibility() {
		controller.getMainActivity().runOnUiThread(new Runnable() { //make sure we are on the main UI thread
			@Override public void run() {
				SchoolInfoSubModel schoolInfoSubModel = controller.getModel().getSchoolInfo();
				homeTab.setVisibility(View.VISIBLE);
				campusGuideTab.setVisibility(View.VISIBLE);
				campusFeedTab.setVisibility(schoolInfoSubModel.isCampusWallEnabled() || schoolInfoSubModel.isChatEnabled() ? View.VISIBLE : View.GONE);
				notificationsTab.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@NonNull
	public View getRootView() {
		return rootView;
	}
	
	/**
	 * Mirrors the three registrations made in the constructor and also clears the page change
	 * listener on the pages container.
	 */
	public void kill() {
		controller.getModel().removeREModelListener(modelListener);
		controller.getSessionManager().removeSessionManagerListener(sessionListener);
		controller.getSettingsManager().removeRESettingsListener(settingsListener);
		mainView.pagesContainer.setPageChangeListener(null);
	}
	
	void rootPageChanged(Class<? extends AbstractRootPage> newRootPageClass) {
		// Calling again with the same class does nothing, so the highlighting is not redrawn.
		if (currentRootPageClass == newRootPageClass) return;
		currentRootPageClass = newRootPageClass;
		
		// All five tabs start in the deselect list, and the one matching the new page is removed
		// after being highlighted. An unrecognised class leaves all five deselected.
		List<MainViewBottomTab> tabsToDeselectList = new ArrayList<>();
		tabsToDeselectList.add(homeTab);
		tabsToDeselectList.add(campusGuideTab);
		tabsToDeselectList.add(campusFeedTab);
		tabsToDeselectList.add(notificationsTab);
		tabsToDeselectList.add(profileTab);
		
		if (newRootPageClass == HomePage.class) {
			homeTab.setSelectedRendering(true);
			tabsToDeselectList.remove(homeTab);
			
		}else if (newRootPageClass == CampusGuidePage.class) {
			campusGuideTab.setSelectedRendering(true);
			tabsToDeselectList.remove(campusGuideTab);
			
		}else if ((newRootPageClass == CommunityPage.class) || (newRootPageClass == InboxPage.class)) {
			campusFeedTab.setSelectedRendering(true);
			tabsToDeselectList.remove(campusFeedTab);
			
		}else if (newRootPageClass == NotificationCenterPage.class) {
			notificationsTab.setSelectedRendering(true);
			tabsToDeselectList.remove(notificationsTab);
			
		}else if (newRootPageClass == ProfilePage.class) {
			profileTab.setSelectedRendering(true);
			tabsToDeselectList.remove(profileTab);
		}
		
		for (MainViewBottomTab tabToDeselect : tabsToDeselectList) {
			tabToDeselect.setSelectedRendering(false);
		}
	}
	
	void updateAccessibilityState() {
		// The tabs count as reachable for accessibility only while the container holds one page or
		// none.
		boolean tabsAreVisible = mainView.pagesContainer.getPagesList().size() <= 1;
		
		AndroidUtils.setViewVisibleToAccessibility(homeTab, tabsAreVisible);
		AndroidUtils.setViewVisibleToAccessibility(campusGuideTab, tabsAreVisible);
		AndroidUtils.setViewVisibleToAccessibility(campusFeedTab, tabsAreVisible);
		AndroidUtils.setViewVisibleToAccessibility(notificationsTab, tabsAreVisible);
		AndroidUtils.setViewVisibleToAccessibility(profileTab, tabsAreVisible);
	}
	
}
