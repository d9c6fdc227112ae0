/*
 * A full-screen page for signing in with email and password, with a forgot-password flow and a
 * long-press account picker in white-label builds. initComponents binds the fields and restores
 * the email saved in the UI state preferences under "loginSubpage". It then attaches a watcher
 * that enables the log-in button and saves state on every edit. Model and session listeners post
 * refreshState to the UI thread. refreshState closes the page once the session is signed in and
 * the app configuration is loaded, and shows the wait view while sign-in is in progress. A
 * password reset runs inside a progress task that blocks until the server replies.
 */
package com.jalladex.view.login;

import android.content.SharedPreferences;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.WhiteLabelConfig;
import app.chat.AppController;
import app.imaging.ViewUtils;
import app.core.model.listener.ModelListener;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.pages.home.HomePage;
import com.jalladex.view.page.userprofile.edit.help.HelpSubPage;

public class LoginSubPage extends SubPage {
	/**
	 * Both fields stay null until initComponents runs, which is why restoreState and
	 * serializeState check emailInput first.
	 */
	private EditText emailInput;
	private EditText passwordInput;

	public LoginSubPage(MainViewController mainViewController) {
		super(mainViewController);
	}

	/**
	 * Static, so it can be called without a page: it shows an input dialog prefilled with
	 * defaultValue and, on confirm, hands the address to sendPasswordReset.
	 */
	public static void showForgotPasswordDialog(@NonNull final AppController controller, @Nullable final TextView defaultValueTextView, @Nullable String defaultValue) {
		final ViewUtils.DialogBuilder                   dialogBuilder     = new ViewUtils.DialogBuilder(controller.getMainActivity());
		dialogBuilder.setTitleRes(R.string.forgot_password);
		dialogBuilder.setYesText(R.string.send_instructions);
		dialogBuilder.setCancelText(R.string.cancel);
		dialogBuilder.setInputText(defaultValue);
		dialogBuilder.setInputHint(R.string.enter_your_email_address);
		// The email is handled in the input callback; an empty or null entry does nothing.
		dialogBuilder.setInputCallback(new ResultCallback<String>() {
			@Override
			public void result(@Nullable String email) {
				if (GeneralUtils.isEmpty(email)) return;
				
				// When the target is this page's emailInput, setText fires the text watcher, so
				// the confirmed address is also saved as login state.
				if (defaultValueTextView != null) defaultValueTextView.setText(email);

				sendPasswordReset(controller, email);
			}
		});
		ViewUtils.showDialogAsync(dialogBuilder);
	}

	/**
	 * Only the email format is checked here, because the button is already disabled unless both
	 * fields are non-empty. The outcome of logIn is not handled here; refreshState reacts to it
	 * through the session listener.
	 */
	private void signIn(ClickCallback callback) {
		final String email = emailInput.getText().toString();
		if (GeneralUtils.isEmail(email)) controller.getWebserviceAPISubController().logIn(email, passwordInput.getText().toString());
		else {
			final ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(controller.getMainActivity());
			dialogBuilder.setTitleRes(R.string.invalid_email_address);
			dialogBuilder.setMessageRes(R.string.please_enter_valid_email);
			ViewUtils.showDialogAsync(dialogBuilder);
		}
		// The click callback completes at once on both branches, without waiting for the login
		// attempt.
		callback.complete();
	}
	
	/**
	 * A null state leaves the field untouched. A saved email that is missing or empty falls back
	 * to the controller's user email, so a stored emailText of "" shows controller.getUserEmail().
	 */
	private void restoreState(String serializedState) {
		if (serializedState == null) return;

		final LoginStateStore store = new LoginStateStore(serializedState);
		if (emailInput != null) {
			final String email = store.get(LoginStateStore.EMAIL_PROPERTY_NAME);
			if (email != null && !"".equals(email)) emailInput.setText(email);
			else emailInput.setText(controller.getUserEmail());
		}
	}
	
	private void forgotPasswordClicked() {
		// Passing emailInput as the target makes the address confirmed in the dialog replace the
		// field's text.
		showForgotPasswordDialog(controller, emailInput, emailInput.getText().toString());
	}

	private static void showResetFailed(AppController controller) {
		final ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(controller.getMainActivity());
		dialogBuilder.setTitleRes(R.string.reset_password_failed);
		dialogBuilder.setMessageRes(R.string.make_sure_email_address);
		ViewUtils.showDialogAsync(dialogBuilder);
	}
	
	/**
	 * Wraps performPasswordReset in a progress task that shows a please-wait dialog while the
	 * request runs.
	 */
	public static void sendPasswordReset(final AppController controller, final String email) {
		final AppController.Builder progressTask = new AppController.Builder();
		progressTask.setTitleRes(R.string.please_wait);
		progressTask.setMessageRes(R.string.processing);
		progressTask.setTask(new Runnable() {
			@Override
			public void run() {
				performPasswordReset(controller, email);
			}
		});
		controller.postProgressTask(progressTask);
	}
	
	private String serializeState() {
		final LoginStateStore store = new LoginStateStore();
		if (emailInput != null) store.put(LoginStateStore.EMAIL_PROPERTY_NAME, emailInput.getText().toString());
		return store.toString();
	}

	/**
	 * Sends the reset request and reports its outcome in a dialog. A returned resource means
	 * success. A null resource shows the failure dialog unless statusCode is -1, so a 404 shows
	 * "reset failed" while -1 shows nothing.
	 */
	private static void performPasswordReset(final AppController controller, String email) {
		final PutRequestCallBack<PlainTextResource> callback = new PutRequestCallBack<PlainTextResource>() {
			@Override
			public void requestResult(PlainTextResource resource, int statusCode, String message) {
				if (resource == null) {
					if (statusCode != -1) showResetFailed(controller);
				} else {
					final ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(controller.getMainActivity());
					dialogBuilder.setMessageRes(R.string.an_email_has_been_sent_reset);
					ViewUtils.showDialogAsync(dialogBuilder);
				}
			}
		};
		controller.getWebserviceAPISubController().requestPasswordReset(email, callback);
		// keeps the progress task running until the reply arrives
		callback.waitForRequestCompletion();
	}
	
	/**
	 * The "loginSubpage" key must match the one saveState writes.
	 */
	private void restoreSavedState() {
		restoreState(controller.getUIStatePreferences().getString("loginSubpage", null));
	}
	
	private void saveState() {
		final SharedPreferences.Editor editor = controller.getUIStatePreferences().edit();
		// Only the email goes into the saved state; the password is never written to preferences.
		editor.putString("loginSubpage", serializeState());
		// commit writes synchronously, and this runs after every keystroke.
		editor.commit();
	}
	
	/**
	 * Adds one item per configured credential pair, labelled with its first value. Choosing an
	 * item fills both fields, which fires the watcher, so the button is enabled and the email is
	 * saved.
	 */
	private void showAccountPicker() {
		final ViewUtils.MultiChoiceBuilder builder = new ViewUtils.MultiChoiceBuilder(controller.getMainActivity(), ViewUtils.MultiChoiceStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
		for (final Pair<String, String> pair : WhiteLabelConfig.credentials) {
			final ViewUtils.MultiChoiceItem item = builder.addItem(AnalyticsEvent2.ROW_SELECTION);
			item.setText(pair.getFirst());
			item.setAction(new Runnable() {
				@Override
				public void run() {
					emailInput.setText(pair.getFirst());
					passwordInput.setText(pair.getSecond());
				}
			});
		}
		ViewUtils.showMultiChoice(builder);
	}
	
	/**
	 * Listener callbacks are funnelled through runOnUiThread because refreshState changes views.
	 * It runs at once when already on the UI thread and is queued otherwise.
	 */
	private void scheduleRefresh() {
		controller.getMainActivity().runOnUiThread(new Runnable(){ 
			@Override
			public void run() {
				refreshState();
			}
		});		
	}

	private void refreshState() {
		// 2: signed in, 1: sign-in in progress
		if (controller.getSessionManager().getConnectionState() == 2) {
			// When signed in but the configuration is still null, nothing happens, and a later
			// model change triggers another refresh.
			AppConfiguration config = controller.getModel().getSchoolInfo().getAppConfiguration();
			if (config != null) {
				if (config.is_home_default_tab) {
					// The home tab is shown before this page closes only when the configuration
					// makes home the default tab.
					mainView.showTabPage(new HomePage(mainView));
				}
				closeSubPageAsAutomaticAction();
			}
		} else if (controller.getSessionManager().getConnectionState() == 1) setWaitViewVisible(true);
		else setWaitViewVisible(false);
	 }
	
	@Override
	protected void actionHelpButton(@NonNull ClickCallback callback) {
		// The keyboard is hidden before the help page covers the form.
		ViewUtils.hideKeyboard(controller.getMainActivity(), view);
		openPage(new HelpSubPage(mainView));
		callback.complete();
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.LOGIN_PAGE;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_login;
	}
	
	@Override
	protected int getSoftInputMode() {
		// ADJUST_PAN shifts the window to keep the focused field visible instead of resizing the
		// layout.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.log_in;
	}

	@Override
	public void initComponents(View _view) {
		_view.findViewById(R.id.subpage_login_forgot_password_button).setOnClickListener(new ClickListener(AnalyticsEvent2.FORGOT_PASSWORD_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				forgotPasswordClicked();
				callback.complete();
			}
		});
		
		final View logInButton = _view.findViewById(R.id.subpage_login_log_in_button);
		// The button starts disabled, and only the text watcher enables it, once both fields are
		// non-empty.
		logInButton.setEnabled(false);
		logInButton.setOnClickListener(new ClickListener(AnalyticsEvent2.SIGN_IN_BUTTON) {
			@Override
			public void onClickImpl(View _v, @NonNull ClickCallback _clickCallback) {
				signIn(_clickCallback);
			}
		});
		// The account picker on long press exists only in white-label builds; returning true
		// consumes the long press so no normal click follows.
		if (WhiteLabelConfig.isWhiteLabel) {
			logInButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showAccountPicker();
					return true;
				}
			} );
		}
		
		emailInput = (EditText) _view.findViewById(R.id.login_email_input);
		passwordInput = (EditText) _view.findViewById(R.id.login_passwd_input);
		// The state is restored before the watcher is attached, so the restored email neither
		// re-saves state nor enables the button until the user edits a field.
		restoreSavedState();
		
		final SimpleTextWatcher inputTextWatcher = new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				logInButton.setEnabled(emailInput.getText().length() > 0 && passwordInput.getText().length() > 0);
				// Saves on every change in either field, even though only the email is stored.
				saveState();
			}
		};
		emailInput.addTextChangedListener(inputTextWatcher);
		passwordInput.addTextChangedListener(inputTextWatcher);
		
		addModelListener(new ModelListener() {
			@Override
			public void onModelChanged() {
				scheduleRefresh();
			}
		});

		addSessionManagerListener(new ConnectionListener2() {
			@Override
			public void onConnectionStateChanged() {
				scheduleRefresh();
			}
		});

		// The initial refresh lets a session that is already signed in close the page without
		// waiting for a state change.
		scheduleRefresh();
	}

	@Override
	public boolean isApplyClosingToSubPages() {
		return false;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// Focuses the email field with the keyboard as soon as the page is added.
		ViewUtils.showKeyboard(controller.getMainActivity(), emailInput);
	}
	
	@Override
	public void viewAnimationRemovalOver() {
		// Clearing the fields fires the watcher. The explicit saveState then stores an empty
		// email, so the next restore falls back to the controller's user email.
		emailInput.setText("");
		passwordInput.setText("");
		saveState();
	}

	@Override
	public void viewRemoved() {
		// Hides the keyboard so it does not stay open over the next page.
		ViewUtils.hideKeyboard(controller.getMainActivity(), view);
	}
}
