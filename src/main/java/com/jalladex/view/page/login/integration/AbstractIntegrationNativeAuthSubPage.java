/*
 * Base for pages where the user types an integration's username and password into the app.
 * initComponents binds the prompt, hint, fields and button. A click runs actionSignIn, which
 * rejects empty input with a dialog and otherwise passes both strings to the subclass's
 * actionSignInImpl. The title and analytics context come from the integration data.
 */
package com.jalladex.view.page.login.integration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.controller.service.academicaccount.IntegrationAuthData;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;

public abstract class AbstractIntegrationNativeAuthSubPage extends AbstractSubPage implements IntegrationAuthSubPage {
	
	@NonNull private final IntegrationData integrationData;
	
	AbstractIntegrationNativeAuthSubPage(MainView mainView, @NonNull IntegrationData integrationData) {
		super(mainView);
		
		this.integrationData = integrationData;
	}
	
	@Override
	protected String getTitleString() {
		return integrationData.integration_short_name;
	}
	
	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.INTEGRATION_AUTH;
	}
	
	/**
	 * This does nothing by default, and the pages that report a result override it.
	 */
	@Override
	public void authDataSelected(@Nullable IntegrationAuthData _authData) {}
	
	@Override
	protected int getLayoutID() { 
		return R.layout.subpage_integration_auth_native;
	}
	
	/**
	 * Both fields are assigned in initComponents, so actionSignIn and subclasses may read them
	 * only after the view is built.
	 */
	TextView emailEditText;
	TextView passwordEditText;

	@Override
	protected void initComponents(View rootView) {
		
		// The prompt view is touched only when there is text for it, so a null or empty prompt
		// leaves the layout's own visibility in place.
		if (!Utils.isStringNullOrEmpty(integrationData.app_credential_prompt_text)) {
			TextView subPageIntegrationAuthNativeCredentialPromptTextView = (TextView)rootView.findViewById(R.id.subpage_integration_auth_native_cred_prompt);
			subPageIntegrationAuthNativeCredentialPromptTextView.setVisibility(View.VISIBLE);
			
			subPageIntegrationAuthNativeCredentialPromptTextView.setText(integrationData.app_credential_prompt_text);
		}
		
		emailEditText = (TextView)rootView.findViewById(R.id.login_email_input);
		// The layout's default hint stays unless the integration gives its own username prompt.
		if (!Utils.isStringNullOrEmpty(integrationData.app_username_prompt)) {
			emailEditText.setHint(integrationData.app_username_prompt);
		}
		
		passwordEditText = (TextView)rootView.findViewById(R.id.login_passwd_input);
		
		View loginButton = rootView.findViewById(R.id.subpage_login_log_in_button);
		
		loginButton.setOnClickListener(new REAOnClickListener(AppAction.INTEGRATION_SIGN_IN) {
			@Override
			public void onClickImpl(View v, REAUIActionListenerCallback actionCallBack) {
				actionSignIn();
				// The action is reported complete as soon as actionSignIn returns, even when a
				// subclass carries on with an asynchronous request.
				actionCallBack.onUIActionCompleted();
			}
		});
	}
	
	final void actionSignIn() {
		String email = emailEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		
		// Both fields must be non-empty; for example, an email with a blank password shows the
		// dialog and actionSignInImpl is never called.
		if (Utils.isStringNullOrEmpty(email) ||Utils.isStringNullOrEmpty(password)) {
			AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity()).setMessage(R.string.login_and_password_cannot_be_empty));
			return;
		}
		
		actionSignInImpl(email, password);
	}
	
	/**
	 * This receives only non-empty credentials, and the subclass decides what counts as success
	 * and how it is reported.
	 */
	abstract void actionSignInImpl(String email, String password);

}
