/*
 * Base class for the native username and password form used by integrations. initComponents binds
 * the two inputs, applies the integration's optional prompt texts and wires the button to submit.
 * submit checks that both fields are non-empty and passes them to the subclass's signIn.
 * loadCredentials refills the fields from the controller's cached integration data and submits
 * them when both parts are present. It needs the inputs, so it only works after initComponents.
 * Subclasses implement signIn and the handleCredentials hook.
 */
package com.jalladex.view.login.integration;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.integration.Credentials;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.userprofile.edit.help.HelpSubPage;

public abstract class IntegrationAuthPage extends SubPage implements IntegrationAuthContract {
	/**
	 * Supplies the optional prompt texts applied in initComponents.
	 */
	@NonNull private final IntegrationData integrationData;

	/**
	 * Assigned in initComponents; submit and loadCredentials dereference them, so they must run
	 * after it.
	 */
	private TextView usernameInput;
	private TextView passwordInput;
	
	IntegrationAuthPage(MainViewController _controller, @NonNull IntegrationData _integrationData) {
		super(_controller);
		
		this.integrationData = _integrationData;
	}

	/**
	 * Rejects the input with a dialog unless both fields have text. For example, user "a" with an
	 * empty password shows the error and never reaches signIn.
	 */
	private void submit() {
		final String input_code = usernameInput.getText().toString();
		final String input_passwd = passwordInput.getText().toString();

		if (!GeneralUtils.isEmpty(input_code) && !GeneralUtils.isEmpty(input_passwd)) {
			signIn(input_code, input_passwd);
		} else {
			ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(controller.getMainActivity());
			dialogBuilder.setMessageRes(R.string.login_and_password_cannot_be_empty);
			ViewUtils.showDialogAsync(dialogBuilder);
		}
	}

	/**
	 * Package-private, so only subclasses in this package can implement it; it performs the actual
	 * sign-in request.
	 */
	abstract void signIn(String user, String passwd);
	public abstract void handleCredentials(@Nullable Credentials credentials);
	
	@Override
	protected void actionHelpButton(@NonNull ClickCallback _clickCallback) {
		openPage(new HelpSubPage(mainView));
		_clickCallback.complete();
	}

	/**
	 * A cached entry with a username but an empty password, such as the one the native subclass
	 * stores after a 403, prefills the username and does not auto-submit.
	 */
	final void loadCredentials() {
		final Credentials credentials = controller.getCachedIntegratedAppAuthData();
		if (credentials == null) return;
		
		usernameInput.setText(credentials.username);
		passwordInput.setText(credentials.password);

		if (!GeneralUtils.isEmpty(credentials.username) && !GeneralUtils.isEmpty(credentials.password)) submit();
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.INTEGRATION_AUTH;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_integration_auth_native;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.log_in;
	}

	@Override
	protected void initComponents(View _view) {
		// The credential prompt view is made visible only when there is prompt text; otherwise it
		// keeps its layout visibility.
		if (!GeneralUtils.isEmpty(integrationData.app_credential_prompt_text)) {
			final TextView view = (TextView) _view.findViewById(R.id.subpage_integration_auth_native_cred_prompt);
			view.setVisibility(View.VISIBLE);
			view.setText(integrationData.app_credential_prompt_text);
		}

		usernameInput = (TextView) _view.findViewById(R.id.login_email_input);
		// The layout's default hint stays unless the integration supplies a username prompt.
		if (!GeneralUtils.isEmpty(integrationData.app_username_prompt)) {
			usernameInput.setHint(integrationData.app_username_prompt);
		}

		passwordInput = (TextView) _view.findViewById(R.id.login_passwd_input);

		final View logInButton = _view.findViewById(R.id.subpage_login_log_in_button);		
		logInButton.setOnClickListener(new ClickListener(AnalyticsEvent2.INTEGRATION_SIGN_IN) {
			@Override
			public void onClickImpl(View _v, @NonNull ClickCallback _clickCallback) {
				submit();
				// The click completes right after submit, without waiting for any request that
				// signIn starts.
				_clickCallback.complete();
			}
		});
	}
}
