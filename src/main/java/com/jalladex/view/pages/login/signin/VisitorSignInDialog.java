/*
 * Acts as a full-screen registration sub-page whose layout, title, validate button and component
 * setup are all delegated to a handler chosen once in the constructor. When the options ignore
 * integration, a normal handler is used. Otherwise an auth academic account with integration data
 * gets an integration-auth handler, a registration account with integration data gets an
 * integration handler, and anything else gets a normal handler. The static `show` decides between
 * `LoginSubPage` and this dialog. After setup, school-info and connection-state events close the
 * dialog once the connection state is 2 and the app configuration states whether home is the
 * default tab.
 */
package com.jalladex.view.pages.login.signin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.WindowManager;

import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import app.chat.AppController;
import com.jalladex.controller.service.integration.IntegrationManager;
import com.jalladex.controller.service.integration.Credentials;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.pages.home.HomePage;
import com.jalladex.view.login.LoginSubPage;
import com.jalladex.view.pages.onboarding.school.SchoolSelectionPage;

public class VisitorSignInDialog extends SubPage {

    /**
     * Assigned on every constructor branch. Every delegating override and `initComponents` read
     * it.
     */
    private final AbstractRegistrationPageHandler registrationPageHandler;

    /**
     * Uses default options, meaning the sign-in option is shown and integration data is not
     * ignored.
     */
    public VisitorSignInDialog(MainViewController mainView, int schoolGroupId, @NonNull School school) {
        this(mainView, schoolGroupId, school, new RegistrationPageOptions());
    }
    /**
     * Called only from `show`, which has a school group id but no `School` object.
     */
    private VisitorSignInDialog(MainViewController mainView, int schoolGroupId) {
        this(mainView, schoolGroupId, null);
    }
    VisitorSignInDialog(MainViewController mainView, final int schoolGroupId, @Nullable School school, @NonNull RegistrationPageOptions options) {
        super(mainView);
        if(options.ignoreIntegrationOptions) {
            registrationPageHandler = new RegistrationNormalPageHandler(controller, mainView, this, schoolGroupId, school, options.showSignInOption);
        }else {
            final IntegrationManager authAcademicAccountInfo = controller.getAcademicAccountManager().getAuthAcademicAccountInfo();
            IntegrationData authIntegrationData = authAcademicAccountInfo == null ? null : authAcademicAccountInfo.getIntegrationData();
            if(authIntegrationData != null) {
                // After the base handling, if a `SchoolSelectionPage` is registered, the pending
                // credentials are cached on the controller, this dialog closes, and onboarding
                // starts. Without that page, only the base behaviour runs.
                registrationPageHandler = new RegistrationIntegrationAuthPageHandler(controller, mainView, this, schoolGroupId, school, authAcademicAccountInfo, authIntegrationData) {
                    @Override
                    void onSSORegistrationUserNotFound(@NonNull Credentials pendingIntegrationAuthData) {
                        super.onSSORegistrationUserNotFound(pendingIntegrationAuthData);

                        SchoolSelectionPage onBoardingHomePage = mainView.getPage(SchoolSelectionPage.class);
                        if(onBoardingHomePage == null) return;

                        controller.setCachedIntegratedAppAuthData(pendingIntegrationAuthData);
                        VisitorSignInDialog.this.closeSubPage();
                        onBoardingHomePage.startOnBoardingFlow(null);
                    }
                };
            }else {
                IntegrationManager registrationAcademicAccountInfo = controller.getAcademicAccountManager().getRegistrationAcademicAccountInfo();
                IntegrationData registrationIntegrationData = registrationAcademicAccountInfo == null ? null : registrationAcademicAccountInfo.getIntegrationData();

                if(registrationIntegrationData != null) {
                    registrationPageHandler = new RegistrationIntegrationPageHandler(controller, mainView, this, schoolGroupId, school, registrationAcademicAccountInfo, registrationIntegrationData, options.showSignInOption);
                }else {
                    registrationPageHandler = new RegistrationNormalPageHandler(controller, mainView, this, schoolGroupId, school, options.showSignInOption);
                }
            }
        }
    }
    /**
     * The only constructor sets `showSignInOption` to true, and `ignoreIntegrationOptions` starts
     * false. The setter returns `this` so it can be chained after `new`.
     */
    static final class RegistrationPageOptions {
        final boolean showSignInOption;
        boolean ignoreIntegrationOptions = false;

        RegistrationPageOptions() {
            this.showSignInOption = true;
        }

        RegistrationPageOptions setIgnoreIntegrationOptions(boolean ignoreIntegrationOptions) {
            this.ignoreIntegrationOptions = ignoreIntegrationOptions;
            return this;
        }
    }
    @Override
    public int getLayoutID() { return registrationPageHandler.getLayoutID(); }
    @Override
    @StringRes protected int getTitleStringResId() { return registrationPageHandler.getTitleStringResId(); }
    @Override
    public int getInAnimation() { return 0; }
    /**
     * Returns 4 when the session's connection state equals 2, and 1 otherwise.
     */
    @Override
    public int getOutAnimation() { return controller.getSessionManager().getConnectionState() == 2 ? 4 : 1; }
    @Override
    public boolean isFullScreen() { return true; }
    @Override
    protected int getSoftInputMode() { return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN; }
    @Override @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() { return AnalyticsContext.REGISTRATION_PAGE; }
    @Override
    protected void actionValidateButton(ClickCallback callback) {
        registrationPageHandler.actionValidateButton(callback);
    }

    /**
     * If the current school persona is barred from login, the selected persona is cleared first.
     * `LoginSubPage` is shown when there is no auth academic account or it has no integration
     * data. Otherwise this dialog is shown for the current school group, and nothing is shown if
     * that id is null.
     */
    public static void show(final MainViewController mainView) {
        AppController controller = mainView.getController();
        if(controller.getSettingsManager().isCurrentSchoolPersonaLoginForbidden()) {
            controller.getSettingsManager().setSelectedSchoolPersona(null);
        }
        IntegrationManager authAcademicAccountInfo = controller.getAcademicAccountManager().getAuthAcademicAccountInfo();
        if(authAcademicAccountInfo == null) {
            mainView.showPage(new LoginSubPage(mainView));
        }else {
            if(authAcademicAccountInfo.getIntegrationData() == null) {
                mainView.showPage(new LoginSubPage(mainView));
            }else {
                Integer schoolGroupId = controller.getCurrentSchoolGroupId();
                if(schoolGroupId != null) {
                    mainView.showPage(new VisitorSignInDialog(mainView, schoolGroupId));
                }
            }
        }
    }

    @Override
    public void initComponents(View parentView) {
        // Set before the handler initializes; `setWaitViewVisible` later toggles it again.
        setValidateButtonVisible(registrationPageHandler.hasValidateButton());

        registrationPageHandler.initComponents(parentView);

        // Both listeners route to one method that moves to the UI thread before touching views.
        addModelListener(new ModelListener() {
            @Override
            public void onSchoolInfoChanged() {
                updateViewAccordingToConnectionState();
            }
        });
        addSessionManagerListener(new ConnectionListener2() {
            @Override
            public void onConnectionStateChanged() {
                updateViewAccordingToConnectionState();
            }
        });
    }
    private void updateViewAccordingToConnectionState() {
        controller.getMainActivity().runOnUiThread(new Runnable() { @Override public void run() { updateViewAccordingToConnectionStateRun(); }});
    }
    private void updateViewAccordingToConnectionStateRun() {
        // Any state other than 2 leaves the dialog open until a later school-info or connection
        // event.
        if(controller.getSessionManager().getConnectionState() != 2) return;

        // We wait until we are back online before changing tab
        AppConfiguration appConfig = controller.getModel().getSchoolInfo().getAppConfiguration();
        // With no configuration or an unset flag, the dialog stays open and waits for the next
        // event.
        if(appConfig == null || appConfig.is_home_default_tab == null) return;

        // When home is not the default tab, the dialog just closes and the tab underneath stays.
        if(appConfig.is_home_default_tab) {
            mainView.showTabPage(new HomePage(mainView));
        }
        closeSubPage();
    }

    @Override
    public void setWaitViewVisible(final boolean visible) {
        super.setWaitViewVisible(visible);
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                // The validate button is hidden while waiting and afterwards comes back only if
                // the handler has one. The keyboard is hidden when the wait view appears, and is
                // left alone when it goes away.
                setValidateButtonVisible(!visible && registrationPageHandler.hasValidateButton());

                if(visible) {
                    ViewUtils.hideKeyboard(controller.getMainActivity(), view);
                }
            }
        });
    }
}
