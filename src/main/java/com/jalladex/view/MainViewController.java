/*
 * Builds and runs the main screen: it sets the activity layout, links a page container to two tab
 * bars (normal and large, only one shown at a time) and a progress overlay, and then opens the
 * first page. Listeners on the model, the activity, the session manager and the settings manager
 * turn their events into page changes, dialogs, tab visibility updates and analytics events. Page
 * opening goes through showPage, showPageTracked and showTabPage, which post to the UI thread, so
 * other threads can call them. destroy removes the four listeners the constructor registered.
 */
package com.jalladex.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.WhiteLabelConfig;
import app.chat.AppController;
import app.school.cache.AppContext;
import app.core.model.listener.ModelListener;
import app.imaging.ActivityThemeHelper;
import app.imaging.ViewUtils;
import app.imaging.ViewUtils.DialogBuilder;
import app.accessibility.AccessibilityHelper;

import com.dub.app.ou.R;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.mainactivity.listeners.ActivityListener;
import com.jalladex.controller.mainactivity.listeners.PendingAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.sandbox.SandboxListener;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.analytics.client.api.model.AnalyticsPageContext;
import com.jalladex.view.page.campusguide.CampusGuideLoadingPage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.TabPage;
import com.jalladex.view.pages.home.HomePage;
import com.jalladex.view.login.LoginSubPage;
import com.jalladex.view.pages.login.signin.VisitorSignInDialog;
import com.jalladex.view.onboarding.OnboardingSubpage;
import com.jalladex.view.pages.onboarding.school.SchoolSelectionPage;
import com.jalladex.view.pages.rating.RatingPrompt;
import com.jalladex.view.pages.userprofile.edit.ProfileEditHelper;

import java.util.ArrayList;
import java.util.List;

public class MainViewController {
    private final AppController controller;

    /**
     * Package-private so MainViewTabs can reach the container directly. It is looked up once in
     * the constructor, after setContentView.
     */
    @NonNull
    final MainViewPagesContainer pagesContainer;
    private final MainViewTabs normalTabs;
    private final MainViewTabs largeTabs;
    private final MainViewProgress progressOverlay;

    /**
     * The four listener fields hold the exact instances registered in the constructor, so destroy
     * can remove those same objects.
     */
    private final PendingAction mainActivityListener;
    private final ModelListener navigationListener;
    private final ConnectionListener2 serviceListener;
    private final SandboxListener sessionListener;

    /**
     * Order matters here. setContentView must come before findViews and every findViewById,
     * including the ones inside the MainViewTabs constructors, or the lookups have no layout to
     * search. The tab bars are built before the page change listener is set, because its callbacks
     * use them. showInitialPage runs last.
     */
    public MainViewController(AppController controller) {
        this.controller           = controller;
        this.progressOverlay      = new MainViewProgress(controller.getMainActivity());

        this.controller.getMainActivity().setContentView(R.layout.main_view);
        // findViews only caches the bar views; MainViewProgress drops updates until it has them.
        progressOverlay.findViews();

        pagesContainer = (MainViewPagesContainer) this.controller.getMainActivity().findViewById(R.id.main_view_pages_container);

        // Each bar binds to its own container and registers its own model, session and settings
        // listeners; updateTabsVisibility decides which one is visible.
        normalTabs = new MainViewTabs(this, R.id.main_view_tabs_container_normal);
        largeTabs  = new MainViewTabs(this, R.id.main_view_tabs_container_large);

        // Both bars are updated on every page event, whichever one is visible, so a width change
        // never shows stale selection or accessibility state.
        pagesContainer.setPageChangeListener(new MainViewPagesContainer.PageChangeListener() {
            @Override
            public void onPagesChanged() {
                normalTabs.updateTabRendering();
                largeTabs.updateTabRendering();
            }

            // Besides re-rendering the bars, this records the new page on the model. The cast
            // throws ClassCastException if the model is not an AppContext.
            @Override
            public void onPageChanged(BasePage page) {
                normalTabs.updateTabRendering();
                largeTabs.updateTabRendering();

                ((AppContext) MainViewController.this.controller.getModel()).setCurrentPage(page);
            }

            // Selection comes from here rather than from tab clicks, so it also follows pages
            // opened by code.
            @Override
            public void onTabChanged(Class<? extends TabPage> tabClass) {
                normalTabs.setSelectedTab(tabClass);
                largeTabs.setSelectedTab(tabClass);
            }
        });

        ActivityThemeHelper.applyTheme(this.controller.getMainActivity(), pagesContainer);

        // openCampusGuide(false) goes through pushPage, so a user update logs a tracked page open
        // whenever an emergency announcement exists.
        navigationListener = new ModelListener() {
            @Override
            public void onUserUpdated() {
                openCampusGuide(false);
            }

            @Override
            public void onOnboardingRequired() {
                OnboardingSubpage.showIfNeeded(MainViewController.this, false);
            }

            @Override
            public void onProfileEdited() {
                ProfileEditHelper.promptIfNeeded(MainViewController.this);
            }
        };

        this.controller.getModel().addListener(navigationListener);

        // Stored in a PendingAction field because that is the type addPendingAction and
        // removePendingAction take.
        mainActivityListener = new ActivityListener() {
            @Override
            public void onResumeStateChanged(boolean background) {
                // Read before reset, so the later steps use the page that was on top when the
                // callback fired, not what reset leaves.
                BasePage topPage = MainViewController.this.pagesContainer.getTopPage();

                // As written, background true resets the stack and logs ACTIVE_FROM_BACKGROUND
                // under the BACKGROUND context with value 3. False logs INACTIVE_TO_BACKGROUND
                // under the saved top page's context, or a null context when there was no page.
                if (background) {
                    MainViewController.this.pagesContainer.reset();

                    AppController.logActionWithContext(MainViewController.this.controller.getMainActivity(), AnalyticsContext.BACKGROUND, AnalyticsEvent2.ACTIVE_FROM_BACKGROUND, 3);
                }
                else {
                    AppController.logActionWithContext(MainViewController.this.controller.getMainActivity(), topPage == null ? null : topPage.getAnalyticsCurrentContext(),
                            AnalyticsEvent2.INACTIVE_TO_BACKGROUND, null);
                }

                // Runs only for background true with a saved top page. With an empty stack, the
                // accessibility, rendering and prompt steps are skipped.
                if (background && topPage != null) {
                    AccessibilityHelper.refreshAccessibilityState(MainViewController.this.controller.getMainActivity());
                    normalTabs.updateTabRendering();
                    largeTabs.updateTabRendering();

                    // Iterates a copy, so the loop does not depend on the container's list staying
                    // unchanged during the calls. Index 0 stays visible to accessibility and every
                    // later entry is hidden; with three pages, only the first stays reachable.
                    List<BasePage> pages = new ArrayList<>(MainViewController.this.pagesContainer.getPagesList());
                    for (int i = 1; i < pages.size(); i++) {
                        BasePage page = pages.get(i);
                        BasePage.setVisibleToAccessibility(page, false);
                    }

                    // Tells the saved top page it is displayed again, then lets the forced rating
                    // and profile-edit prompts show if they need to.
                    topPage.viewDisplayed(true);

                    RatingPrompt.promptForForcedRatingIfNeeded(MainViewController.this);
                    ProfileEditHelper.promptIfNeeded(MainViewController.this);
                }
            }
        };
        this.controller.getMainActivity().addPendingAction(mainActivityListener);
        AccessibilityHelper.refreshAccessibilityState(this.controller.getMainActivity());

        // Runs before showInitialPage, so the first page is chosen and opened on the container's
        // reset state.
        pagesContainer.reset();

        // The container calls this on orientation change, when its width, and so the choice of
        // bar, may change.
        pagesContainer.setOnOrientationChangeRunnable(new Runnable() {
            @Override
            public void run() {
                updateTabsVisibility();
            }
        });
        // Before the container has been measured, getMeasuredWidth returns 0, so this first call
        // picks the normal bar unless tabs are hidden altogether.
        updateTabsVisibility();

        serviceListener = new ConnectionListener2() {
            @Override
            public void onConnectionStateChanged() {
                // Only states 0 and 2 are handled; any other state changes no page here. State 0
                // installs a fresh CampusGuidePage as the tab page.
                if (MainViewController.this.controller.getSessionManager().getConnectionState() == 0) {
                    showTabPage(new CampusGuidePage(MainViewController.this));
                }
                else if (MainViewController.this.controller.getSessionManager().getConnectionState() == 2) {
                    // The welcome pages close once signed in and take the pages above them along,
                    // so they close first and the first step goes on top of the page left below.
                    SchoolSelectionPage welcome = getPage(SchoolSelectionPage.class);
                    if (welcome != null) welcome.closeSubPageWithoutAnimation();
                    OnboardingSubpage.showIfNeeded(MainViewController.this, true);
                }
            }

            @Override
            public void onServiceError(final int reason, final Object modelObject) {
                // The dialog and the page reset below are posted to the UI thread separately; the
                // dialog takes the login state now, before either of them runs.
                handleServiceEvent(reason, modelObject);

                MainViewController.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unless the login page is on top, the campus guide is opened and then the
                        // school selection page, so the school selection page is opened last.
                        // runOnUiThread runs at once when already on the UI thread, so the two
                        // showPage calls keep this order.
                        if (!(getPagesContainer().getTopPage() instanceof LoginSubPage)) {
                            showPage(new CampusGuidePage(MainViewController.this));
                            showPage(new SchoolSelectionPage(MainViewController.this));
                        }
                    }
                });
            }

            @Override
            public void onNetworkError() {
                MainViewController.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast shows only while the activity is resumed, so a network error
                        // arriving in the background shows nothing.
                        if (MainViewController.this.controller.getMainActivity().isResumed()) {
                            ViewUtils.showShortToastResAsync(MainViewController.this.controller.getMainActivity(), R.string.network_error_message);
                        }
                    }
                });
            }

            @Override
            public void onUnverifiedUser() {
                MainViewController.this.controller.showUnverifiedAlert();
            }

            @Override
            public void onRestricted() {
                MainViewController.this.controller.showRestrictedError();
            }

            @Override
            public void onProfileEditRequired() {
                ProfileEditHelper.promptIfNeeded(MainViewController.this);
            }
        };
        this.controller.getSessionManager().addListener(serviceListener);

        // Posts to the UI thread before touching views. MainViewTabs listens to the same settings
        // manager separately, for its own tab visibility.
        sessionListener = new SandboxListener() {
            @Override
            public void onServiceUpdated() {
                MainViewController.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTabsVisibility();
                    }
                });
            }
        };
        this.controller.getSettingsManager().addListener(sessionListener);

        // Called last, so the first page opens with every listener already registered.
        showInitialPage();
    }

    /**
     * userLoggedIn is captured on the calling thread when the event arrives, before the dialog is
     * posted, so the dialog reflects the session at the time of the error.
     */
    private void handleServiceEvent(final int reason, final Object modelObject) {
        final MainActivity activity = controller.getMainActivity();
        final boolean userLoggedIn = controller.getSessionManager().getCurrentUser() != null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showServiceError(activity, reason, modelObject, userLoggedIn);
            }
        });
    }

    /**
     * Maps a numeric reason to UI. Reason 1 gives a sign-in or password-reset dialog, 4 the
     * trial-expired screen, 5 an OK-only notice and 6 a white-labeled school notice. Any other
     * reason shows nothing.
     */
    private void showServiceError(MainActivity activity, int reason, Object modelObject, boolean userLoggedIn) {
        Runnable yesRunnable;
        int yesResId;
        int noResId;
        int msgResId;
        int titleId;
        switch (reason) {
            case 1:
                // When signed in, this shows the expired-connection message, and yes opens the
                // visitor sign-in dialog. When not signed in, it shows the bad-credentials
                // message, and yes sends a password reset to the stored user email.
                if (userLoggedIn) {
                    yesResId = R.string.sign_in;
                    noResId = R.string.cancel;
                    msgResId = R.string.error_account_connection_expired_message;
                    titleId = R.string.error_account_connection_expired_title;
                    yesRunnable = new Runnable() {
                        @Override
                        public void run() {
                            VisitorSignInDialog.show(MainViewController.this);
                        }
                    };
                }
                else {
                    titleId = R.string.invalid_email_or_password;
                    msgResId = R.string.error_bad_credentials_with_email;
                    yesResId = R.string.action_reset;
                    noResId = R.string.no;
                    yesRunnable = new Runnable() {
                        @Override
                        public void run() {
                            LoginSubPage.sendPasswordReset(MainViewController.this.controller, MainViewController.this.controller.getUserEmail());
                        }
                    };
                }
                // Both branches set all five values, so this shared builder always gets a title, a
                // message, both button texts and a yes action.
                DialogBuilder dlg = new DialogBuilder(activity);
                dlg.setTitleRes(titleId);
                dlg.setMessageRes(msgResId);
                dlg.setYesText(yesResId);
                dlg.setNoText(noResId);
                dlg.setYesRunnable(yesRunnable);
                ViewUtils.showDialogAsync(dlg);
                break;
            case 4:
                controller.showTrialExpired();
                break;
            case 5:
                // An OK-only dialog; no action runs on confirm.
                DialogBuilder overlapBuilder = new DialogBuilder(controller.getMainActivity());
                overlapBuilder.setMessageRes(R.string.cannot_connect_to_different_school);
                overlapBuilder.setYesText(R.string.ok);
                ViewUtils.showDialogAsync(overlapBuilder);
                break;
            case 6:
                // Any modelObject that is not a School, null included, leads to the OK-only dialog
                // and an empty dev suffix.
                School targetSchool = modelObject instanceof School ? (School) modelObject : null;

                if (targetSchool != null && !GeneralUtils.isEmpty(targetSchool.app_url_android)) {
                    // Any Throwable from opening the link is caught and printed, so the dialog
                    // action never throws.
                    Runnable downloadRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                controller.openLinkNoCallback(targetSchool.app_url_android);
                            }
                            catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    DialogBuilder downloadDlg = new DialogBuilder(controller.getMainActivity());
                    downloadDlg.setMessageRes(R.string.cannot_connect_to_white_labeled_school);
                    downloadDlg.setYesText(R.string.download);
                    downloadDlg.setNoText(R.string.ok);
                    downloadDlg.setYesRunnable(downloadRunnable);
                    ViewUtils.showDialogAsync(downloadDlg);
                }
                else {
                    DialogBuilder okDlg = new DialogBuilder(controller.getMainActivity());
                    okDlg.setMessageRes(R.string.cannot_connect_to_white_labeled_school);
                    okDlg.setYesText(R.string.ok);
                    ViewUtils.showDialogAsync(okDlg);
                }

                // White-label builds add a second dialog naming the school. For example, a school
                // named X with id 12 gives the suffix "X (12)"; with no school, the suffix is
                // empty.
                if (!WhiteLabelConfig.isWhiteLabel) break;
                String inMessageDevSuffix = targetSchool == null ? "" : targetSchool.name + " (" + targetSchool.id + ")";
                DialogBuilder whiteLabelDebugDlg = new DialogBuilder(controller.getMainActivity());
                whiteLabelDebugDlg.setMessage("Dev option message: " + inMessageDevSuffix);
                ViewUtils.showDialogAsync(whiteLabelDebugDlg);
        }
    }

    /**
     * Called with true from showStartupPages, which opens the page untracked, and with false from
     * the user-updated listener, which opens it tracked.
     */
    private void openCampusGuide(boolean animated) {
        // Does nothing without an emergency announcement. Animated opens go through showPage;
        // others go through pushPage, which also logs a page-open event.
        if (controller.getModel().getUserContent().getEmergencyAnnouncement() != null) {
            if (animated) {
                showPage(new CampusGuideLoadingPage(this));
            }
            else {
                pushPage(new CampusGuideLoadingPage(this));
            }
        }
    }

    /**
     * A signed-in user, or a selected visitor persona, skips school selection. A user with
     * is_home_default_tab true gets HomePage. A user whose flag is false or who has no
     * configuration gets CampusGuidePage, and so does a visitor persona with no user. No user and
     * no visitor persona gives CampusGuidePage with SchoolSelectionPage opened after it.
     */
    private void showInitialPage() {
        BasePage openPage;

        User user = controller.getSessionManager().getCurrentUser();

        if (user != null || (controller.getSettingsManager().getSelectedSchoolPersona() != null && controller.getSettingsManager().isCurrentSchoolPersonaVisitor())) {
            AppConfiguration configuration = controller.getModel().getSchoolInfo().getAppConfiguration();
            if (user != null && configuration != null && configuration.is_home_default_tab) {
                openPage = new HomePage(this);
            }
            else {
                openPage = new CampusGuidePage(this);
            }
        }
        else {
            showPage(new CampusGuidePage(this));
            openPage = new SchoolSelectionPage(this);
        }

        showPage(openPage);
    }

    /**
     * Picks one of the two bars by container width, and the other bar is always set to GONE.
     */
    private void updateTabsVisibility() {
        // Sandbox without a signed-in user shows no tabs at all
        if (controller.getSettingsManager().isCurrentSchoolPersonaLoginForbidden() && controller.getSessionManager().getCurrentUser() == null) {
            largeTabs.getContainerView().setVisibility(View.GONE);
            normalTabs.getContainerView().setVisibility(View.GONE);
            return;
        }

        // Strictly greater than the converted width. For example, if dpToPx gives 1024 for 512, a
        // container 1080 px wide picks the large bar, while one 1024 or 1000 px wide picks the
        // normal bar.
        boolean isLargeTabs = pagesContainer.getMeasuredWidth() > ViewUtils.dpToPx(controller.getMainActivity(), 512.0F);

        largeTabs.getContainerView().setVisibility(isLargeTabs ? View.VISIBLE : View.GONE);
        normalTabs.getContainerView().setVisibility(isLargeTabs ? View.GONE    : View.VISIBLE);
    }

    public AppController getController() {
        return controller;
    }

    /**
     * May return null; the connection listener checks for null before closing the welcome page.
     */
    public <T extends BasePage> T getPage(Class<T> cls) {
        return pagesContainer.findPage(cls);
    }

    /**
     * Posted to the UI thread, so any thread can call this; from a background thread, the page
     * opens after this returns.
     */
    public void showPage(final BasePage page) {
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pagesContainer.openPage(page);
            }
        });
    }

    /**
     * Reads the default analytics context just before and just after openPage, in the same UI
     * runnable, then logs AUTOMATIC_PAGE_OPEN between the two with the given loading time, which
     * may be null.
     */
    public void showPageTracked(@NonNull final BasePage page, @Nullable final Integer loadingTimeMs) {
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnalyticsPageContext fromPage = controller.getDefaultAnalyticsContext();
                pagesContainer.openPage(page);
                AnalyticsPageContext toPage = controller.getDefaultAnalyticsContext();

                controller.logAnalytics(controller.getMainActivity(), fromPage, AnalyticsEvent2.AUTOMATIC_PAGE_OPEN, toPage, loadingTimeMs);
            }
        });
    }

    /**
     * Swaps the tab page through setTabPage on the UI thread, rather than opening a page on top.
     */
    public void showTabPage(final TabPage page) {
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPagesContainer().setTabPage(page);
            }
        });
    }

    /**
     * Back handling: a popped page consumes the press with no dialog. When no page can be popped,
     * on the root page too, the exit prompt runs.
     */
    public void confirmExit(@NonNull Runnable onYes) {
        // A true result means a page was removed, so the back press is handled and no dialog
        // appears.
        if (pagesContainer.popPage()) {
            return;
        }

        DialogBuilder exitDlg = new DialogBuilder(controller.getMainActivity());
        exitDlg.setMessageRes(R.string.exit_app_question);
        exitDlg.setYesText(R.string.yes);
        exitDlg.setNoText(R.string.no);
        exitDlg.setYesRunnable(onYes);

        ViewUtils.showDialogAsync(exitDlg);
    }

    @NonNull
    public MainViewPagesContainer getPagesContainer() {
        return pagesContainer;
    }

    /**
     * The same as showPageTracked with no loading time, so every push logs a page-open event.
     */
    public void pushPage(@NonNull final BasePage page) {
        showPageTracked(page, null);
    }

    /**
     * The tab bar shown for the current width.
     */
    public MainViewTabs getTabBar() {
        // When both bars are hidden, as for a login-forbidden persona with no user, neither is
        // visible and the normal bar is returned.
        return largeTabs.isVisible() ? largeTabs : normalTabs;
    }

    public MainViewProgress getProgressIndicator() {
        return progressOverlay;
    }

    /**
     * Runs the startup sequence in this order: the campus guide (animated, untracked, and only
     * with an emergency announcement), onboarding, the forced rating prompt, then the profile-edit
     * prompt.
     */
    public void showStartupPages() {
        openCampusGuide(true);
        OnboardingSubpage.showIfNeeded(this, false);
        RatingPrompt.promptForForcedRatingIfNeeded(this);
        ProfileEditHelper.promptIfNeeded(MainViewController.this);
    }

    /**
     * Removes the four listeners registered in the constructor. Each bar's unregisterListeners
     * also clears the container's page change listener, so the one the constructor set is dropped
     * too.
     */
    public void destroy() {
        controller.getModel().removeListener(navigationListener);
        controller.getMainActivity().removePendingAction(mainActivityListener);
        controller.getSessionManager().removeListener(serviceListener);
        controller.getSettingsManager().removeListener(sessionListener);

        pagesContainer.release();
        normalTabs.unregisterListeners();
        largeTabs.unregisterListeners();
    }
}
