/*
 * Variant of the integration registration handler for a dedicated integration-auth page. It has
 * its own layout, a sign-in title and a single button that launches the same integration flow, and
 * it never shows the sign-in footer. On a creation failure, a 409 with stored credentials switches
 * to logging in with those credentials. A 403 with "account_data" shows the credentials error, and
 * every other failure uses the inherited messages.
 */
package com.jalladex.view.pages.login.signin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.REButton;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import app.chat.AppController;
import com.jalladex.controller.service.integration.IntegrationManager;
import com.jalladex.controller.service.integration.Credentials;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;

class RegistrationIntegrationAuthPageHandler extends RegistrationIntegrationPageHandler
{
  RegistrationIntegrationAuthPageHandler(AppController controller, MainViewController mainView, BasePage parentPage,
                                         int schoolGroupId, @Nullable School school,
                                         @NonNull IntegrationManager intAuthAcademicAccountInfo, @NonNull IntegrationData intAuthIntegrationData) {
    super(controller, mainView, parentPage, schoolGroupId, school, intAuthAcademicAccountInfo, intAuthIntegrationData, false);
    // Forces the footer option off, whatever the base constructor received.
    showSignInOption = false;
  }
  
  @Override
  public int getLayoutID() {
    return R.layout.subpage_create_new_profile_int_auth;
  }
  
  @Override
  public int getTitleStringResId() {
    return R.string.sign_in;
  }
  
  @Override
  void handleAttemptCreateProfileResultFailed(@Nullable String email, @Nullable String errorStatus, int httpCode) {
    // Credentials from the latest launch. The field is reset to null at the start of each launch
    // and stays null if the launcher returned none.
    Credentials createProfileIntegrationAuthData = lastAttemptAuthData;
    
    // Without stored credentials, a 409 falls through to the base handling, where an empty or
    // email status picks one of the base messages.
    if (httpCode == 409 && createProfileIntegrationAuthData != null) {
      performIntegratedAuthAssumingUserExists(createProfileIntegrationAuthData); //account already exists, sign in with it instead
    }
    else if (httpCode == 403 && "account_data".equals(errorStatus)) {
      ViewUtils.showDialogAsync(new ViewUtils.DialogBuilder(controller.getMainActivity()).setMessageRes(R.string.integration_error_message_credentials));
      // No further request follows this message, so the wait view is hidden here.
      parentPage.setWaitViewVisible(false);
    }
    else {
      super.handleAttemptCreateProfileResultFailed(email, errorStatus, httpCode);
    }
  }
  
  /**
   * Unlike the parent, this does not call initializeSignInFooter, so footer wiring does not happen
   * on this page.
   */
  @Override
  public void initComponentsImpl(View pageView) {
    WebImageView icon     = (WebImageView) pageView.findViewById(R.id.subpage_create_new_profile_int_auth_icon_imageview);
    TextView hint         = (TextView) pageView.findViewById(R.id.subpage_create_new_profile_int_auth_hint_textview);
    REButton integrationLoginButton = (REButton) pageView.findViewById(R.id.subpage_create_new_profile_int_auth_button);
    
    // Icon, hint text and button label all come from the integration data given at construction.
    icon.setImage(AppController.imageFor(registrationIntegrationData));
    hint.setText(registrationIntegrationData.app_register_prompt_text);
    integrationLoginButton.setText(controller.getMainActivity().getString(R.string.sign_in_with_x, registrationIntegrationData.integration_short_name));
    // The button starts the same launch-and-register flow as the parent's header button, then
    // completes the click callback at once without waiting for the result.
    integrationLoginButton.setOnClickListener(new ClickListener(AnalyticsEvent2.INTEGRATION_SSO) {
      @Override
      public void onClickImpl(View v, ClickCallback listenerCallback) {
        actionRegisterWithIntegrationButton();
        listenerCallback.complete();
      }
    });
    
  }
}
