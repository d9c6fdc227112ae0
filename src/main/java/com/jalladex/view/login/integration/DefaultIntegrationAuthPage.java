/*
 * Sign-in page for an integrated app. It passes the typed email and password to handleCredentials
 * as Credentials. While shown, it follows the session manager's connection state, showing the wait
 * view during a connection and closing on success. Cached credentials, if present, are filled into
 * the fields and submitted once.
 */
package com.jalladex.view.login.integration;

import android.support.annotation.NonNull;
import android.widget.TextView;

import com.dub.app.ou.R;
import com.jalladex.controller.service.integration.Credentials;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.view.MainViewController;

public abstract class DefaultIntegrationAuthPage extends IntegrationAuthPage {
	
	DefaultIntegrationAuthPage(MainViewController mainView, @NonNull IntegrationData integrationData) {
		super(mainView, integrationData);
	}
	
	/**
	 * State changes are applied inside runOnUiThread. State 1 shows the wait view, any other state
	 * hides it, and state 2 also closes the page.
	 */
	private void updateWaitViewState() {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 1: connection in progress, 2: connection succeeded
				setWaitViewVisible(controller.getSessionManager().getConnectionState() == 1);
				if (controller.getSessionManager().getConnectionState() == 2)
					closeSubPage();
			}
		});
	}
	
	@Override
	void signIn(String email, String password) {
		handleCredentials(new Credentials(email, password));
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		addSessionManagerListener(new ConnectionListener2() {
			@Override
			public void onConnectionStateChanged() {
				updateWaitViewState();
			}
		});
		// Applies the current state right away instead of waiting for the next change.
		updateWaitViewState();
		
		//fill in and submit cached credentials, if any
		Credentials cachedAuthData = controller.getCachedIntegratedAppAuthData();
		if (cachedAuthData == null)
			return;
		
		((TextView) findViewById(R.id.login_email_input)).setText(cachedAuthData.username);
		((TextView) findViewById(R.id.login_passwd_input)).setText(cachedAuthData.password);
		
		// The cache is cleared before signing in, so the same stored credentials are submitted
		// only once.
		controller.setCachedIntegratedAppAuthData(null);
		signIn(cachedAuthData.username, cachedAuthData.password);
	}
}
