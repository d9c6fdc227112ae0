/*
 * Registers a user through an external integration instead of a form. A button press launches the
 * integration login. With a school, the returned credentials are posted as a new profile and the
 * result goes through the base result handling. Without a school, the flow tries a token login for
 * an existing user, and when none is found it stores the data for a later registration.
 * lastAttemptAuthData and onSuccessfullSignInRunnable are reset at each launch and then shared
 * between the callbacks and the subclass.
 */
package com.jalladex.view.pages.login.signin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import app.chat.AppController;
import com.jalladex.controller.service.integration.IntegrationManager;
import com.jalladex.controller.service.integration.Credentials;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.utils.tuple.Tuple3NN;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.integration.SignInHeader;
import com.jalladex.view.login.integration.IntegrationAuthLauncher;
import com.jalladex.view.login.integration.DefaultIntegrationAuthPage;

class RegistrationIntegrationPageHandler extends AbstractRegistrationPageHandler
{
  final @NonNull IntegrationData             registrationIntegrationData;
  private final  @NonNull IntegrationManager registrationAcademicAccountInfo;
  
  /**
   * Set by the launcher callback. Read later by the login callback and by the subclass's failure
   * handling.
   */
  @Nullable Credentials lastAttemptAuthData = null;
  
  RegistrationIntegrationPageHandler(AppController controller, MainViewController mainView, BasePage parentPage, int schoolGroupId, @Nullable School school,
                                     @NonNull IntegrationManager academicAccountInfo,
                                     @NonNull IntegrationData intAuthIntegrationData, boolean showSignInOption) {
    super(controller, mainView, parentPage, schoolGroupId, school, showSignInOption);
    
    registrationAcademicAccountInfo = academicAccountInfo;
    registrationIntegrationData     = intAuthIntegrationData;
  }
  
  @Override
  public int getLayoutID() {
    return R.layout.subpage_create_new_profile_int;
  }
  
  
  @Override
  public boolean hasValidateButton() {
    // This page has no validate button, so actionValidateButton has nothing to do.
    return false;
  }
  
  @Override
  public void actionValidateButton(ClickCallback uiActionCallback) {
  }
  
  @Override
  public void initComponentsImpl(View pageView) {
    // The local is never read. Only the overridden button text and click behaviour matter, and the
    // header is built on the page view passed in.
    @SuppressWarnings("unused")
    SignInHeader header = new SignInHeader(controller.getMainActivity(), pageView, registrationIntegrationData, true) {
      @Override
      protected String getButtonText() {
        return controller.getMainActivity().getString(R.string.sign_up_with_x, registrationIntegrationData.integration_short_name);
      }
      
      @Override
      protected void onConnectClicked(ClickCallback uiActionCallback) {
        actionRegisterWithIntegrationButton();
        uiActionCallback.complete();
      }
    };
    
    initializeSignInFooter(mainView, pageView);
  }
  
  
  /**
   * Clearing both fields first stops credentials or a sync hook from an earlier attempt leaking
   * into this one.
   */
  void actionRegisterWithIntegrationButton() {
    lastAttemptAuthData = null;
    onSuccessfullSignInRunnable = null;
    parentPage.setWaitViewVisible(true);
    
    IntegrationAuthLauncher.launch(controller, registrationAcademicAccountInfo, registrationIntegrationData, new ResultCallback<Credentials>() {
      @Override
      public void result(@Nullable Credentials retrievedAuthData) {
        lastAttemptAuthData = retrievedAuthData;
        
        // Null means the launcher produced no credentials. The wait view is hidden and nothing is
        // sent.
        if (lastAttemptAuthData == null) {
          parentPage.setWaitViewVisible(false);
          return;
        }
        
        // A profile can't be created without a school, so the flow tries to log in as an existing
        // user instead.
        if (school == null) {
          performIntegratedAuthAssumingUserExists(lastAttemptAuthData);
        }
        else {
          attemptCreateProfile(registrationIntegrationData, retrievedAuthData);
        }
      }
    });
  }
  
  void performIntegratedAuthAssumingUserExists(@NonNull final Credentials initialAuthData) {
    // Without a password nothing is sent, and the wait view is hidden.
    if (GeneralUtils.isEmpty(initialAuthData.password)) {
      parentPage.setWaitViewVisible(false);
      return;
    }
    
    // auth_method 1 sends a null username. auth_method 2 only changes which error message a 403
    // gets.
    boolean authMethodNoUsername = registrationIntegrationData.auth_method == 1;
    boolean authMethodServerSide = registrationIntegrationData.auth_method == 2;
    
    String authUsername = authMethodNoUsername ? null : initialAuthData.username;
    controller.getWebserviceAPISubController().actionLoginWithIntegrationToken(schoolGroupId, authUsername, initialAuthData.password, new ResultCallback2<Pair<AcademicAccount, Integer>>() {
      @Override
      public void result(@NonNull Pair<AcademicAccount, Integer> result) {
        // With no school and a 404, the triple is stored for a later registration and the
        // integration auth page is popped. This returns before the sync and before the wait view
        // is hidden.
        if (school == null && result.getSecond() != null && result.getSecond() == 404) {
          //no user found for this integration: keep the data to complete the registration
          controller.getModel().getUserContent().setTemporarySSORegistrationData(new Tuple3NN<>(registrationAcademicAccountInfo, registrationIntegrationData, initialAuthData));
          onSSORegistrationUserNotFound(initialAuthData);
          return;
        }
        
        // An error dialog appears when no account came back and the code is not -1; a null code
        // counts as an error. For example, (null, 403) with auth_method 2 gives the credentials
        // message, (null, 500) gives the server message, and (null, -1) shows nothing.
        if (result.getFirst() == null && (result.getSecond() == null || result.getSecond() != -1)) {
          int messageRes = authMethodServerSide && (GeneralUtils.equalsNullSafe(result.getSecond(), 403)) ? R.string.integration_error_message_credentials : R.string.integration_error_message_server;
          ViewUtils.showDialogAsync(new ViewUtils.DialogBuilder(controller.getMainActivity()).setMessageRes(messageRes));
        }
        
        // Syncs the field's credentials, not the parameter. An empty username is replaced with the
        // current session user's username when there is one.
        Credentials authDataToSync = lastAttemptAuthData;
        
        if (authDataToSync != null && GeneralUtils.isEmpty(authDataToSync.username)) {
          User currentUser = controller.getSessionManager().getCurrentUser();
          if (currentUser != null) {
            authDataToSync = new Credentials(currentUser.username, authDataToSync.password);
          }
        }
        
        // Runs even after an error dialog.
        registrationAcademicAccountInfo.sync(authDataToSync);
        
        parentPage.setWaitViewVisible(false);
      }
    });
  }
  
  /**
   * Pops the top page only when it is a DefaultIntegrationAuthPage; otherwise nothing happens.
   */
  void onSSORegistrationUserNotFound(@NonNull final Credentials initialAuthData) {
    if (mainView.getPagesContainer().getTopPage() instanceof DefaultIntegrationAuthPage) {
      mainView.getPagesContainer().popPage();
    }
  }
  
  private void attemptCreateProfile(@NonNull final IntegrationData integrationData, final Credentials retrievedAuthData) {
    parentPage.setWaitViewVisible(true);
    
    // Guard for a null school: it reports a 409 with no user and an empty status. The base then
    // shows the generic message, and the auth subclass logs in when credentials are stored.
    if (school == null) {
      handleAttemptCreateProfileResult(null, null, null, "", 409);
      return;
    }
    
    // Values are copied into finals before the background task and the callback use them.
    final int schoolId                     = school.id;
    final int integrationId                = integrationData.id;
    final String username                  = retrievedAuthData.username;
    final String password                  = retrievedAuthData.password;
    final PostRequestCallBack postUserCallback = new PostRequestCallBack<User>() {
      @Override
      public void requestResult(final User resultUser, int httpCode, final String errorStatus) {
        // Built before the result is handed to the base, which runs it only on the success path,
        // after login starts. A null user makes it return at once.
        onSuccessfullSignInRunnable = new Runnable() {
          @Override
          public void run() {
            if (resultUser == null)
              return;
            
            Credentials resultAuthData;
            Credentials authDataToSync;
            // With an empty integration username, the credentials to sync pair the created user's
            // email with the integration password.
            if (GeneralUtils.isEmpty(username)) {
              resultAuthData = new Credentials(resultUser.email, password);
              authDataToSync = resultAuthData;
            }
            else {
              resultAuthData = retrievedAuthData;
              authDataToSync = retrievedAuthData;
            }
            
            registrationAcademicAccountInfo.sync(authDataToSync);
          }
        };
        
        handleAttemptCreateProfileResult(null, null, resultUser, errorStatus, httpCode);
      }
    };
    
    // The task posts the request and then blocks until it completes, so the "connecting" progress
    // task lasts for the whole request.
    controller.postProgressTask(new AppController.Builder().setMessageRes(R.string.connecting).setTask(new Runnable() {
      @Override
      public void run() {
        controller.getWebserviceAPISubController().postCreateProfile(schoolId, integrationId, username, password, postUserCallback);
        postUserCallback.waitForRequestCompletion();
      }
    }));
  }
}
