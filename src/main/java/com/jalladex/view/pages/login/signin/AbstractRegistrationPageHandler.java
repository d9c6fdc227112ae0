/*
 * Shared base for registration page handlers. A subclass supplies the layout, the validate-button
 * behaviour and its own component setup. This class fills the terms text once the school's app
 * configuration exists, wires or hides the sign-in footer, and turns a profile-creation result
 * into either an error dialog or a confirmation dialog followed by login. initComponents must get
 * the inflated page view. After a successful creation, a subclass-set onSuccessfullSignInRunnable
 * runs once after login is started and is then cleared.
 */
package com.jalladex.view.pages.login.signin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import app.ui.WhiteLabelConfig;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;

abstract class AbstractRegistrationPageHandler
{
  /**
   * Nullable. When it is null, the allowed email suffix string is empty.
   */
  final @Nullable School school;
  /**
   * Not final, so a subclass can change it after calling this constructor. It is read only by
   * initializeSignInFooter.
   */
  boolean showSignInOption;
  
  final int schoolGroupId;
  
  final @NonNull AppController   controller;
  final @NonNull MainViewController       mainView;
  final @NonNull BasePage parentPage;
  
  /**
   * Becomes true only in initWithAppConfigurationRun after the terms text is set. Once true, later
   * model notifications and calls return at once.
   */
  private boolean appConfigLoaded = false;
  
  /**
   * One-shot hook that a subclass sets before handing a result to
   * handleAttemptCreateProfileResult. Only the success path runs it, after login has been started,
   * and then nulls it.
   */
  Runnable onSuccessfullSignInRunnable = null;
  
  AbstractRegistrationPageHandler(@NonNull AppController controller, @NonNull MainViewController mainView, @NonNull BasePage parentPage, int schoolGroupId, @Nullable School school, boolean showSignInOption) {
    this.controller    = controller;
    this.mainView      = mainView;
    this.parentPage   = parentPage;
    this.schoolGroupId = schoolGroupId;
    this.school        = school;
    this.showSignInOption = showSignInOption;
  }
  
  public abstract int getLayoutID();
  
  public int getTitleStringResId() {
    return R.string.sign_up;
  }
  
  public abstract boolean hasValidateButton();
  
  public abstract void actionValidateButton(ClickCallback callback);
  
  /**
   * Final so that every handler registers the configuration listener and makes the immediate
   * attempt before its own setup runs.
   */
  public final void initComponents(View pageView) {
    TextView tosTextView = (TextView) pageView.findViewById(R.id.subpage_create_new_profile_privacy_disclaimer_textview);
    
    // Keeps retrying on each school-info change until the configuration has been applied. After
    // that the flag makes it a no-op.
    parentPage.addModelListener(new ModelListener() {
      @Override
      public void onSchoolInfoChanged() {
        if (appConfigLoaded)
          return;
        
        initWithAppConfiguration(tosTextView);
      }
    });
    // Immediate attempt, for a configuration that is already in the model before any change
    // notification arrives.
    initWithAppConfiguration(tosTextView);
    
    initComponentsImpl(pageView);
  }
  
  protected abstract void initComponentsImpl(View pageView);
  
  private void initWithAppConfiguration(final TextView tosTextView) {
    // Both the listener path and the direct call end up on the main activity's UI thread, so the
    // flag checks and view updates in the run method happen one at a time.
    controller.getMainActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        initWithAppConfigurationRun(tosTextView);
      }
    });
  }
  
  private @UiThread void initWithAppConfigurationRun(TextView tosTextView) {
    if (appConfigLoaded)
      return;  //already done
    
    // A killed page is left untouched and stays unflagged.
    if (parentPage.isKilled())
      return;
    
    AppConfiguration appConfig = controller.getModel().getSchoolInfo().getAppConfiguration();
    // Returns without hiding the wait view or setting the flag, so the next school-info change
    // tries again.
    if (appConfig == null) //hasn't been set yet
      return;
    
    // An empty tos_str uses the default disclaimer, formatted with the white-label privacy policy
    // URL.
    if (GeneralUtils.isEmpty(appConfig.tos_str))
      tosTextView.setText(controller.getMainActivity().getString(R.string.privacy_disclaimer, WhiteLabelConfig.getPrivacyPolicyURL(controller.getMainActivity())));
    else {
      // Auto-linking is cleared so only links in the HTML become spans. LinkMovementMethod is what
      // makes those spans clickable.
      tosTextView.setAutoLinkMask(0);
      tosTextView.setText(ViewUtils.toSpanned(appConfig.getTosHTMLText()));
      tosTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    
    // The wait view is hidden only once a configuration has actually been applied.
    parentPage.setWaitViewVisible(false);
    
    appConfigLoaded = true;
  }
  
  /**
   * When the option is on, a footer tap opens VisitorSignInDialog and completes the click
   * callback. When it is off, the footer is set to GONE if the layout has one.
   */
  void initializeSignInFooter(final MainViewController mainView, View pageView){
    if(showSignInOption){
      ClickListener signInListener = new ClickListener(AnalyticsEvent2.SIGN_IN_BUTTON) {
        @Override
        public void onClickImpl(View view, ClickCallback listenerCallback) {
          VisitorSignInDialog.show(mainView);
          listenerCallback.complete();
        }
      };
      pageView.findViewById(R.id.subpage_create_new_profile_login_footer).setOnClickListener(signInListener);
    }else{
      View signInFooterView = pageView.findViewById(R.id.subpage_create_new_profile_login_footer);
      if(signInFooterView != null) signInFooterView.setVisibility(View.GONE);
    }
  }
  
  /**
   * Joins the school's allowed suffixes with ", ". For example, ["a.edu", "b.edu"] gives "a.edu,
   * b.edu". A null school, a null list or an empty list gives "".
   */
  String getAllowedEmailSuffixesString() {
    StringBuilder allowedEmailSuffixesBuilder = new StringBuilder();
    if (school != null && school.allowed_email_suffixes != null && !school.allowed_email_suffixes.isEmpty()) {
      allowedEmailSuffixesBuilder.append(school.allowed_email_suffixes.get(0));
      for (int i = 1; i < school.allowed_email_suffixes.size(); i++) {
        String currentSuffix = school.allowed_email_suffixes.get(i);
        allowedEmailSuffixesBuilder.append(", ");
        allowedEmailSuffixesBuilder.append(currentSuffix);
      }
    }
    return allowedEmailSuffixesBuilder.toString();
  }
  
  /**
   * A null user means failure, whatever the HTTP code. Password is used only on success.
   */
  void handleAttemptCreateProfileResult(@Nullable final String email, final @Nullable String password, @Nullable final User resultUser, final String errorStatus, final int httpCode) {
    if (resultUser == null) {
      handleAttemptCreateProfileResultFailed(email, errorStatus, httpCode);
    }
    else {
      handleAttemptCreateProfileResultSucceeded(resultUser, email, password);
    }
  }
  
  /**
   * Picks a message from errorStatus and httpCode and shows it in a dialog, then hides the wait
   * view. Subclasses override it and fall back to it for the cases they don't handle.
   */
  void handleAttemptCreateProfileResultFailed(@Nullable final String typedEmail, @Nullable String errorStatus, int httpCode) {
    String message;
    
    if ("age".equals(errorStatus)) {
      //UI: registration refused because of the user's age
      message = controller.getMainActivity().getString(R.string.registration_failed_age);
    }
    else if ("email".equals(errorStatus)) {
      // Only 403 (domain not allowed) and 409 get specific email messages. Any other code gets the
      // generic message with the support address.
      if (httpCode == 403) {
        //UI: email domain not allowed for this school
        message = controller.getMainActivity().getString(R.string.invalid_email_domain, getAllowedEmailSuffixesString());
      }
      else if (httpCode == 409) {
        // The integration handler passes a null email, so from there a 409 always picks the
        // no-email message.
        if (GeneralUtils.isEmpty(typedEmail)) {
          //UI: no email provided
          message = controller.getMainActivity().getString(R.string.registration_failed_with_no_email);
        }
        else {
          //UI: email already taken or invalid
          message = controller.getMainActivity().getString(R.string.registration_failed_with_email, typedEmail);
        }
      }
      else {
        //UI: generic registration failure
        message = controller.getMainActivity().getString(R.string.registration_failed_generic_message, WhiteLabelConfig.getSupportEmail(controller.getMainActivity()));
      }
    }
    else if ("sandbox_permission".equals(errorStatus) && httpCode == 403) {
      //UI: email not permitted in sandbox
      message = controller.getMainActivity().getString(R.string.invalid_email_sandbox);
    }
    else if ("integration".equals(errorStatus) && httpCode == 504) {
      //UI: integration error, reopen the registration without integration options
      final Runnable backToRegistrationSignUp = new Runnable() {
        @Override
        public void run() {
          mainView.showPage(new VisitorSignInDialog(mainView, schoolGroupId, school,
                                                    new VisitorSignInDialog.RegistrationPageOptions().setIgnoreIntegrationOptions(true)));
        }
      };
      // Yes, no and cancel all run the same runnable, so however the dialog closes, the sign-in
      // dialog reopens with integration options ignored.
      ViewUtils.DialogBuilder errorDialogParams = new ViewUtils.DialogBuilder(controller.getMainActivity()).setMessageRes(R.string.registration_failed_integration_error_message)
                                                                                         .setYesText(R.string.ok)
                                                                                         .setYesRunnable(backToRegistrationSignUp)
                                                                                         .setNoRunnable(backToRegistrationSignUp)
                                                                                         .setCancelRunnable(backToRegistrationSignUp);
      ViewUtils.showDialogAsync(errorDialogParams);
      parentPage.setWaitViewVisible(false);
      // Return skips the shared message dialog at the end, since this case has its own dialog.
      return;
    }
    else {
      //UI: generic registration failure
      message = controller.getMainActivity().getString(R.string.registration_failed_generic_message, WhiteLabelConfig.getSupportEmail(controller.getMainActivity()));
    }
    
    ViewUtils.DialogBuilder errorDialogParams = new ViewUtils.DialogBuilder(controller.getMainActivity()).setMessage(message);
    ViewUtils.showDialogAsync(errorDialogParams);
    
    parentPage.setWaitViewVisible(false);
  }
  
  /**
   * A non-empty temp_password marks an instructor sign-in: the returned email and temp password
   * replace the given ones and go to actionLoginMD5. Otherwise the given email and password go to
   * logIn. Status 1 shows the plain success message; any other status shows the message with the
   * (possibly replaced) email.
   */
  private void handleAttemptCreateProfileResultSucceeded(@NonNull User resultUser, @Nullable String email, @Nullable String password) {
    String confirmationMessage;
    boolean isInstructorSignIn = false;
    String loginMD5PassCode = resultUser.temp_password;
    if (!GeneralUtils.isEmpty(loginMD5PassCode)) {
      isInstructorSignIn = true;
      email = resultUser.email;
      password = loginMD5PassCode;
    }
    
    if (resultUser.status == 1) {
      confirmationMessage = controller.getMainActivity().getString(R.string.registration_successful);
    }
    else {
      confirmationMessage = controller.getMainActivity().getString(R.string.registration_successful_with_email, email);
    }
    
    ViewUtils.showDialogAsync(new ViewUtils.DialogBuilder(controller.getMainActivity()).setMessage(confirmationMessage));
    
    // The new user id is recorded in the settings manager before login is started.
    controller.getSettingsManager().addOBTodoUserId(resultUser.id);
    if (isInstructorSignIn) {
      controller.getWebserviceAPISubController().actionLoginMD5(email, password);
    }
    else {
      controller.getWebserviceAPISubController().logIn(email, password);
    }
    
    if (onSuccessfullSignInRunnable != null) {
      onSuccessfullSignInRunnable.run();
      // Cleared after running so a later success does not repeat it.
      onSuccessfullSignInRunnable = null;
    }
  }
}
