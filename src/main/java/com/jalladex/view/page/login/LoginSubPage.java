/*
 * Drives a full-screen login form. initComponents wires up the email and password fields, the
 * buttons, and listeners on the model and session manager. Each text change saves the email to the
 * view-state preferences, and the saved email is restored when the page is built. Sign-in and
 * password reset go through the controller's web service sub-controller. Every connection-state
 * change either closes the page, sometimes first making the home page the root, or shows or hides
 * the wait view.
 */
package com.jalladex.view.page.login;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.REAppConstants;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.listeners.TextWatcherAdapter;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.controller.service.session.listener.RESessionManagerAdapter;
import com.jalladex.model.listener.REModelAdapter;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.Callback;
import com.jalladex.utils.Utils;
import com.jalladex.utils.tuple.Tuple2NN;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.page.home.HomePage;

public class LoginSubPage extends AbstractSubPage {

    /**
     * Key for the email inside the serialized properties string. The password is never written to
     * the saved state.
     */
    private static final String PROP_NAME_EMAIL_FIELD_TEXT              = "emailText";

    private EditText emailInput;
    private EditText passwordInput;

    public LoginSubPage(MainView mainView) {
        super(mainView);
    }

    /**
     * Used by the forgot-password button. It passes the email field so that a confirmed address is
     * written back into it, which means it needs the fields set by initComponents.
     */
    private void actionClickForgotPassword() {
        actionClickForgotPassword(controller, emailInput, emailInput.getText().toString());
    }

    /**
     * Public and static, and needs only a controller, so it does not depend on a page instance.
     * When the text view is null, the entered address is not copied anywhere before the reset
     * request starts.
     */
    public static void actionClickForgotPassword(@NonNull final REController _controller, @Nullable final TextView _emailTextView,
                                                 @Nullable String initialText) {
        AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(_controller.getMainActivity())
                .setTitle(R.string.forgot_password)
                .setYesOptionText(R.string.send_instructions)
                .setCancelOptionText(R.string.cancel)
                .setInitialInputText(initialText)
                .setInputTextHint(R.string.enter_your_email_address)
                .setOutputTextCallback(new Callback<String>() {

                    @Override
                    public void result(@Nullable String emailString) {
                        // A null or empty answer ends here, and no reset request is sent.
                        if (Utils.isStringNullOrEmpty(emailString)) {
                            return;
                        }
                        if (_emailTextView != null) {
                            _emailTextView.setText(emailString);
                        }

                        actionRecoverPasswordForEmail(_controller, emailString);
                    }
                })
        );
    }

    /**
     * Runs the reset request as a background task behind a please-wait dialog. The runnable calls
     * the blocking method, so the task lasts for the whole request.
     */
    public static void actionRecoverPasswordForEmail(final REController _controller, final String _email) {
        _controller.runTaskInBackgroundWithWaitDialog(new REController.BGTaskParams()
                .setTitleTextResId(R.string.please_wait)
                .setMessageTextResId(R.string.processing)
                .setTaskRunnable(new Runnable() {

                    @Override
                    public void run() {
                        LoginSubPage.actionRecoverPasswordForEmailRun(_controller, _email);
                    }
                })
        );
    }

    private static void actionRecoverPasswordForEmailFailedMessage(REController controller) {
        AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity())
                .setTitle(R.string.reset_password_failed)
                .setMessage(R.string.make_sure_email_address)
        );
    }

    /**
     * Runs inside the background task started above.
     */
    private static void actionRecoverPasswordForEmailRun(final REController _controller,
                                                         final String email) {

        final PutRequestCallBack<PlainTextResource> callback = new PutRequestCallBack<PlainTextResource>() {

            @Override
            public void requestResult(PlainTextResource plainTextResource, int returnCode, String message) {

                // A null resource with return code -1 shows no dialog at all. A null resource with
                // any other code shows the failure dialog. Any non-null resource shows the
                // email-sent message.
                if (plainTextResource == null) {
                    if (returnCode != -1) {
                        actionRecoverPasswordForEmailFailedMessage(_controller);
                    }
                } else {
                    AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(_controller.getMainActivity())
                            .setMessage(R.string.an_email_has_been_sent_reset)
                    );
                }
            }
        };
        _controller.getWebserviceAPISubController().putAppConfigurationRequestResetPassword(email, callback);
        // Called after the request is issued, so this background run waits on the callback before
        // it returns.
        callback.waitForRequestCompletion();
    }

    /**
     * Only a well-formed email leads to a login request. The password is not checked here, because
     * the button stays disabled unless both fields are non-empty. The login outcome is not handled
     * here: it arrives through the session listener as a connection-state change.
     */
    private void actionSignInButton(REAUIActionListenerCallback uiActionCallback) {

        String emailString = emailInput.getText().toString();

        if (Utils.isValidEmailString(emailString)) {
            String password = passwordInput.getText().toString();
            controller.getWebserviceAPISubController().actionLogin(emailString, password);
        }
        else {
            AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity())
                    .setTitle(R.string.invalid_email_address)
                    .setMessage(R.string.please_enter_valid_email)
            );
        }

        // Reached on both branches, so the click counts as complete whether a login was sent or
        // the error dialog was shown.
        uiActionCallback.onUIActionCompleted();
    }

    /**
     * Serializes only the email. If the field is null, the result is a set with no entries.
     */
    private String getViewStateToString() {

        LoginViewPropertiesSet viewProperties = new LoginViewPropertiesSet();

        if (emailInput != null) {
            viewProperties.putString(PROP_NAME_EMAIL_FIELD_TEXT, emailInput.getText().toString());
        }

        return viewProperties.toString();
    }

    private void restoreUIState() {
        // Reads the same "loginSubpage" key that saveUIState writes. A missing entry gives null,
        // which leaves the fields untouched.
        String viewStateStr = controller.getViewStatePreferences().getString("loginSubpage", null);
        restoreViewStateFromString(viewStateStr);
    }

    private void restoreViewStateFromString(String viewStateStr) {

        if (viewStateStr == null) {
            return;
        }

        LoginViewPropertiesSet viewProperties = new LoginViewPropertiesSet(viewStateStr);

        if (emailInput != null) {
            String emailInputText = viewProperties.getString(PROP_NAME_EMAIL_FIELD_TEXT);
            // An absent or empty saved email falls back to the cached user address. For example,
            // after viewAnimationRemovalOver has stored an empty field, the next restore shows the
            // cached address.
            if (emailInputText == null || "".equals(emailInputText)) {
                emailInputText = controller.getCachedUserEmailAddress();
            }
            emailInput.setText(emailInputText);
        }
    }

    private void saveUIState() {
        // Uses commit, which writes synchronously and runs on every keystroke through the text
        // watcher.
        SharedPreferences.Editor editor = controller.getViewStatePreferences().edit();
        editor.putString("loginSubpage", getViewStateToString());
        editor.commit();
    }

    /**
     * Adds one choice per configured credential pair, labelled by its first element. Picking one
     * fills both fields, which fires the text watcher, so the button is enabled and the email is
     * saved.
     */
    private void showDevOptions() {
        AndroidUtils.REMultiChoiceDialogParams params = new AndroidUtils.REMultiChoiceDialogParams(controller.getMainActivity(), 0);

        for (final Tuple2NN<String, String> credential : REAppConstants.WL_CONFIG_CREDENTIALS) {
            params.addChoice(AppAction.ROW_SELECTION)
                    .setName(credential.get1())
                    .setRunnable(new Runnable() {

                        @Override
                        public void run() {
                            emailInput.setText(credential.get1());
                            passwordInput.setText(credential.get2());
                        }
                    });
        }

        AndroidUtils.showMultiChoiceDialog(params);
    }

    private void updateViewAccordingToConnectionState() {

        // Posted to the UI thread because it touches views and is triggered from model and session
        // listeners as well as from initComponents.
        controller.getMainActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateViewAccordingToConnectionStateRun();
            }
        });
    }

    private void updateViewAccordingToConnectionStateRun() {
        // In state 2, the page leaves only once is_home_default_tab is known. While the
        // configuration or the flag is null, nothing happens until appConfigurationChanged calls
        // back in. State 1 shows the wait view, and any other state hides it.
        if (controller.getSessionManager().getConnectionState() == 2) {
            AppConfiguration appConfiguration = controller.getModel().getSchoolInfo().getAppConfiguration();
            if (appConfiguration != null && appConfiguration.is_home_default_tab != null) { //may be null sometimes

                // When the flag is true, the home page silently becomes the root before this sub
                // page closes itself. When it is false, the page just closes.
                if (appConfiguration.is_home_default_tab) {
                    mainView.silentlyReplaceRootPageWith(new HomePage(mainView));
                }
                closeSubPageAsAutomaticAction();
            }
        } else if (controller.getSessionManager().getConnectionState() == 1) {
            setWaitViewVisible(true);
        } else {
            setWaitViewVisible(false);
        }
    }

    @NonNull
    @Override
    public AppContext getAnalyticsCurrentContext() {
        return AppContext.LOGIN_PAGE;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_login;
    }

    @Override
    protected int getSoftInputMode() {
        // Pans the window instead of resizing it, so the focused field stays visible above the
        // soft keyboard.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.log_in;
    }

    @Override
    public void initComponents(View rootView) {

        rootView.findViewById(R.id.subpage_login_forgot_password_button).setOnClickListener(new REAOnClickListener(AppAction.FORGOT_PASSWORD_BUTTON) {

            @Override
            public void onClickImpl(View view, REAUIActionListenerCallback uiActionCallback) {
                actionClickForgotPassword();
                uiActionCallback.onUIActionCompleted();
            }
        });

        final View logInButton = rootView.findViewById(R.id.subpage_login_log_in_button);
        // Starts disabled and is re-enabled by the text watcher only when both fields are
        // non-empty.
        logInButton.setEnabled(false);
        logInButton.setOnClickListener(new REAOnClickListener(AppAction.SIGN_IN_BUTTON) {

            @Override
            public void onClickImpl(View view, REAUIActionListenerCallback uiActionCallback) {
                actionSignInButton(uiActionCallback);
            }
        });

        // The long-press that opens the credential picker is attached only when dev options are
        // enabled.
        if (REAppConstants.DEV_OPTIONS_ENABLED) {
            logInButton.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    showDevOptions();
                    return true;
                }
            });
        }

        emailInput = (EditText) rootView.findViewById(R.id.login_email_input);
        passwordInput = (EditText) rootView.findViewById(R.id.login_passwd_input);

        // Runs before the watcher is attached, so restoring the email neither saves state again
        // nor enables the button. The password is empty at this point anyway.
        restoreUIState();

        // A single watcher serves both fields. It re-checks that both are non-empty and then saves
        // the email state.
        TextWatcherAdapter stateChangeListener = new TextWatcherAdapter() {

            @Override
            public void afterTextChanged(Editable s) {
                logInButton.setEnabled(emailInput.getText().length() > 0 && passwordInput.getText().length() > 0);
                saveUIState();
            }
        };
        emailInput.addTextChangedListener(stateChangeListener);
        passwordInput.addTextChangedListener(stateChangeListener);

        // A configuration change can supply the is_home_default_tab flag that the connected state
        // waits for.
        addModelListener(new REModelAdapter() {

            @Override
            public void appConfigurationChanged() {
                updateViewAccordingToConnectionState();
            }
        });

        addSessionManagerListener(new RESessionManagerAdapter() {

            @Override
            public void connectionStateChanged() {
                updateViewAccordingToConnectionState();
            }

        });

        // Initial sync with the current state, so a session that is already connected can close
        // the page right after it is built.
        updateViewAccordingToConnectionState();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isFullScreenOverridesMultiPane() {
        return true;
    }

    @Override
    public void viewAdded() {
        super.viewAdded();

        // Relies on emailInput, which is set in initComponents.
        AndroidUtils.showSoftKeyboard(controller.getMainActivity(), emailInput);
    }

    @Override
    public void viewAnimationRemovalOver() {
        // Clearing fires the text watcher. The save afterwards leaves an empty email stored, so
        // the next restore falls back to the cached address.
        emailInput.setText("");
        passwordInput.setText("");

        saveUIState();
    }

    @Override
    public void viewRemoved() {
        // Hides the keyboard using the page's root view.
        AndroidUtils.hideSoftKeyboard(controller.getMainActivity(), view);
    }
}
