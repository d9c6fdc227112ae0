/*
 * Drives one bar of five bottom tabs inside a given container. Each tab's click listener is built
 * with its analytics event and calls navigateToTab, which either pops back to the tab root or
 * opens a new page of the tab's class through MainViewController. Listeners on the model, session
 * manager and settings manager keep the badges and the feed tab's visibility current, and the
 * constructor runs every update once after registering them. MainViewController pushes selection
 * highlighting and accessibility importance in through setSelectedTab and updateTabRendering, and
 * calls unregisterListeners from destroy.
 */
package com.jalladex.view;

import android.view.View;

import androidx.annotation.NonNull;

import app.chat.AppController;
import app.school.cache.SchoolInfoCache;
import app.core.model.listener.ModelListener;
import app.core.model.listener.ModelListener2;
import app.accessibility.AccessibilityHelper;
import app.accessibility.AccessibilityHelper.Importance;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.sandbox.SandboxListener;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.TabPage;
import com.jalladex.view.pages.feed.FeedPage;
import com.jalladex.view.inbox.InboxPage;
import com.jalladex.view.pages.home.HomePage;
import com.jalladex.view.pages.notifications.NotificationsPage;
import com.jalladex.view.pages.profile.ProfilePage;

import java.util.ArrayList;
import java.util.List;

public class MainViewTabs {
    private final AppController controller;
    private final MainViewController mainView;

    @NonNull
    private final View tabsContainer;
    private final MainViewBottomTab homeTab;
    private final MainViewBottomTab campusTab;
    private final MainViewBottomTab feedTab;
    private final MainViewBottomTab notificationsTab;
    private final MainViewBottomTab profileTab;

    private final ModelListener2 navigationListener;
    private final ConnectionListener2 serviceListener;
    private final SandboxListener sessionListener;

    /**
     * Tabs are looked up inside the given container, so the shared ids resolve to this bar's own
     * views. The container must already be in the layout.
     */
    MainViewTabs(MainViewController view, int containerViewId) {
        this.mainView = view;
        this.controller = this.mainView.getController();

        tabsContainer   = controller.getMainActivity().findViewById(containerViewId);
        homeTab         = (MainViewBottomTab) tabsContainer.findViewById(R.id.main_view_tab_home);
        homeTab.setOnClickListener(new ClickListener(AnalyticsEvent2.HOME_MAIN_TAB) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback onclickCompletionCallback) {
                navigateToTab(HomePage.class, onclickCompletionCallback);
            }
        });

        campusTab = (MainViewBottomTab) tabsContainer.findViewById(R.id.main_view_tab_campus);
        campusTab.setOnClickListener(new ClickListener(AnalyticsEvent2.CAMPUS_GUIDE_TAB) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback onclickCompletionCallback) {
                navigateToTab(CampusGuidePage.class, onclickCompletionCallback);
            }
        });

        feedTab = (MainViewBottomTab) tabsContainer.findViewById(R.id.main_view_tab_feed);
        // Starts hidden. updateTabVisibility decides whether it shows; it runs at the end of the
        // constructor and on school info, connection and settings events.
        feedTab.setVisibility(View.GONE);
        feedTab.setOnClickListener(new ClickListener(AnalyticsEvent2.CAMPUS_FEED_TAB) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback onclickCompletionCallback) {
                // Any enabled wall opens FeedPage, and otherwise the tab opens InboxPage. So chat
                // alone gives InboxPage, matching the rule in updateTabVisibility that shows this
                // tab for chat.
                SchoolInfoCache schoolInfo = controller.getModel().getSchoolInfo();

                Class<? extends TabPage> targetPageClass;
                if (schoolInfo.isCampusWallEnabled() || schoolInfo.isGroupWallEnabled() || schoolInfo.isChannelWallEnabled()) {
                    targetPageClass = FeedPage.class;

                }
                else {
                    targetPageClass = InboxPage.class;
                }

                navigateToTab(targetPageClass, onclickCompletionCallback);
            }
        });

        notificationsTab = (MainViewBottomTab) tabsContainer.findViewById(R.id.main_view_tab_notifications);
        notificationsTab.setOnClickListener(new ClickListener(AnalyticsEvent2.NOTIFICATIONS_TAB) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback onclickCompletionCallback) {
                navigateToTab(NotificationsPage.class, onclickCompletionCallback);
            }
        });

        profileTab = (MainViewBottomTab) tabsContainer.findViewById(R.id.main_view_tab_profile);

        // The profile icons are chosen only here, from the sandbox mode at construction time.
        if (controller.getSettingsManager().isSandboxMode()) {
            profileTab.setIcons(R.drawable.ic_helmet_solid, R.drawable.ic_helmet_outline);
        }

        profileTab.setOnClickListener(new ClickListener(AnalyticsEvent2.PROFILE_TAB) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback onclickCompletionCallback) {
                navigateToTab(ProfilePage.class, onclickCompletionCallback);
            }
        });

        // onBadgesChanged refreshes both the feed badge and the notifications tab badge.
        navigationListener = new ModelListener() {
            @Override
            public void onCampusBadgeChanged() {
                updateCampusBadge();
            }

            @Override
            public void onFeedBadgeChanged() {
                updateFeedBadge();
            }

            @Override
            public void onSchoolInfoChanged() {
                updateTabVisibility();
            }

            @Override
            public void onBadgesChanged() {
                updateFeedBadge();
                updateProfileBadge();
            }
        };

        serviceListener = new ConnectionListener2() {
            @Override
            public void onConnectionStateChanged() {
                // State 1 is ignored; every other state refreshes the campus badge and the tab
                // visibility.
                if (MainViewTabs.this.controller.getSessionManager().getConnectionState() == 1) {
                    return;
                }

                updateCampusBadge();
                updateTabVisibility();
            }
        };

        sessionListener = new SandboxListener() {
            @Override
            public void onServiceUpdated() {
                updateTabVisibility();
            }
        };

        controller.getModel().addListener(navigationListener);
        controller.getSessionManager().addListener(serviceListener);
        controller.getSettingsManager().addListener(sessionListener);

        // An initial sync after registration, so the bar is correct before any event arrives.
        updateCampusBadge();
        updateFeedBadge();
        updateProfileBadge();
        updateTabVisibility();
        updateTabRendering();
    }

    /**
     * Tapping the selected tab pops a sub-page back to the tab root. A different tab is opened
     * for the campus guide, or when checkVisitorAccess shows no sign-in prompt. The callback
     * always runs.
     */
    private void navigateToTab(Class <? extends TabPage> tabPageClass, ClickCallback onclickCompletionCallback) {
        // selectedTabClass is set only by setSelectedTab, so a tap is compared against the last
        // tab the container reported, or against null before any report.
        if (selectedTabClass == tabPageClass) {
            if (mainView.getPagesContainer().getTopPage() instanceof SubPage) {
                mainView.pagesContainer.popToRoot();
            }
        }
        else {
            // The || short-circuits, so checkVisitorAccess is called only for tabs other than the
            // campus guide. Each listed class opens a new page instance, and a class not listed
            // opens nothing.
            if (tabPageClass == CampusGuidePage.class || !controller.checkVisitorAccess()) {
                if (selectedTabClass == tabPageClass) {
                    return;
                }

                if (tabPageClass == HomePage.class) {
                    mainView.showPage(new HomePage(mainView));
                } else if (tabPageClass == CampusGuidePage.class) {
                    mainView.showPage(new CampusGuidePage(mainView));
                }
                else if (tabPageClass == FeedPage.class) {
                    mainView.showPage(new FeedPage(mainView));
                }
                else if (tabPageClass == InboxPage.class) {
                    mainView.showPage(new InboxPage(mainView));
                } else if (tabPageClass == NotificationsPage.class) {
                    mainView.showPage(new NotificationsPage(mainView));
                } else if (tabPageClass == ProfilePage.class) {
                    mainView.showPage(new ProfilePage(mainView));
                }
            }
        }
        onclickCompletionCallback.complete();
    }

    private void updateCampusBadge() {
        // State 2 forces a zero count; otherwise the tab shows the total announcement count.
        int count = controller.getSessionManager().getConnectionState() == 2 ? 0 : controller.getModel().getUserContent().getTotalAnnouncementCount();
        campusTab.setBadge(controller.getMainActivity(), count);
    }

    /**
     * With walls enabled and 3 unread, plus chat enabled with an inbox count of 2, the badge is 5.
     * With walls off and chat on it is 2, and with both off it is 0.
     */
    private void updateFeedBadge() {
        SchoolInfoCache schoolInfo = controller.getModel().getSchoolInfo();

        int feedCount = 0;

        if (schoolInfo.isCampusWallEnabled() || schoolInfo.isGroupWallEnabled() || schoolInfo.isChannelWallEnabled()) {
            feedCount += controller.getModel().getUserContent().getUnreadWallNotificationsCounter();
        }

        if (schoolInfo.isChatEnabled()) {
            feedCount += controller.getModel().getUserContent().getInboxCounter();
        }

        feedTab.setBadge(controller.getMainActivity(), feedCount);
    }

    /**
     * Sets the badge on the notifications tab: the unread notifications count, or 0 when no user
     * is signed in.
     */
    private void updateProfileBadge() {
        int count = controller.getSessionManager().getCurrentUser() == null ? 0 : controller.getModel().getUserContent().getUnreadNotificationsCounter();
        notificationsTab.setBadge(controller.getMainActivity(), count);
    }

    /**
     * Posted to the UI thread, so the view changes run there whichever thread calls. Home, campus
     * and notifications are always made visible, and feed only when any wall or chat is enabled.
     * The profile tab is left as it is.
     */
    private void updateTabVisibility() {
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SchoolInfoCache schoolInfo = controller.getModel().getSchoolInfo();

                homeTab.setVisibility(View.VISIBLE);
                campusTab.setVisibility(View.VISIBLE);

                if (schoolInfo.isCampusWallEnabled() || schoolInfo.isGroupWallEnabled() || schoolInfo.isChannelWallEnabled() || schoolInfo.isChatEnabled()) {
                    feedTab.setVisibility(View.VISIBLE);
                }
                else {
                    feedTab.setVisibility(View.GONE);
                }

                notificationsTab.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * MainViewController.getTabBar uses this to pick the bar in use.
     */
    public boolean isVisible() {
        return tabsContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Acts as a tap on the tab with this view id.
     */
    public void selectTab(int tabId) {
        // performClick goes through the tab's click listener, so navigateToTab runs just as it
        // does for a tap. An id not found in this bar's container gives null, and the call throws
        // NullPointerException.
        tabsContainer.findViewById(tabId).performClick();
    }

    @NonNull
    public View getContainerView() {
        return tabsContainer;
    }

    /**
     * Null until the first setSelectedTab call.
     */
    private Class<? extends TabPage> selectedTabClass = null;

    /**
     * Returns early for the class already selected. Otherwise the matching tab is highlighted and
     * the other four are cleared. FeedPage and InboxPage both highlight the feed tab, and an
     * unlisted class leaves all five cleared.
     */
    void setSelectedTab(Class<? extends TabPage> tabPageClass) {
        if (selectedTabClass == tabPageClass) {
            return;
        }

        selectedTabClass = tabPageClass;

        List<MainViewBottomTab> tabs = new ArrayList<>();

        tabs.add(homeTab);
        tabs.add(campusTab);
        tabs.add(feedTab);
        tabs.add(notificationsTab);
        tabs.add(profileTab);

        MainViewBottomTab tabToSelect = null;

        if (tabPageClass == HomePage.class) {
            tabToSelect = homeTab;
        }
        else if (tabPageClass == CampusGuidePage.class) {
            tabToSelect = campusTab;
        }
        else if (tabPageClass == FeedPage.class || tabPageClass == InboxPage.class) {
            tabToSelect = feedTab;
        }
        else if (tabPageClass == NotificationsPage.class) {
            tabToSelect = notificationsTab;
        }
        else if (tabPageClass == ProfilePage.class) {
            tabToSelect = profileTab;
        }

        if (tabToSelect != null) {
            tabToSelect.setSelectedRendering(true);
            tabs.remove(tabToSelect);
        }

        for (MainViewBottomTab tab : tabs) {
            tab.setSelectedRendering(false);
        }
    }

    /**
     * Also clears the container's page change listener. The container is shared, so this removes
     * the listener MainViewController set, not one owned by this bar.
     */
    public void unregisterListeners() {
        controller.getModel().removeListener(navigationListener);
        controller.getSessionManager().removeListener(serviceListener);
        controller.getSettingsManager().removeListener(sessionListener);

        mainView.pagesContainer.setPageChangeListener(null);
    }

    void updateTabRendering() {
        // One page or fewer gives AUTO. A sub-page opened over a tab root makes two pages, which
        // sets all five tabs to NO_HIDE_DESCENDANTS.
        Importance importance = mainView.pagesContainer.getPagesList().size() <= 1 ? Importance.AUTO : Importance.NO_HIDE_DESCENDANTS;

        AccessibilityHelper.setImportance(homeTab, importance);
        AccessibilityHelper.setImportance(campusTab, importance);
        AccessibilityHelper.setImportance(feedTab, importance);
        AccessibilityHelper.setImportance(notificationsTab, importance);
        AccessibilityHelper.setImportance(profileTab, importance);
    }
}
