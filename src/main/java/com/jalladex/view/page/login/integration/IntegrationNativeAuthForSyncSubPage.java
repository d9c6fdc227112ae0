/*
 * Native sign-in page that checks integration credentials by putting an academic account to the
 * web service for the current school group. On success it reports the credentials and closes.
 * Leaving the page any other way reports null through viewRemoved.
 */
package com.jalladex.view.page.login.integration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.controller.service.academicaccount.IntegrationAuthData;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.view.MainView;

public class IntegrationNativeAuthForSyncSubPage extends AbstractIntegrationNativeAuthSubPage {
	
	@Nullable private final String preFilledLogin;
	/**
	 * This is set before reporting and closing on success, so viewRemoved does not also report
	 * null.
	 */
	private boolean successfullAuth = false;
	
	protected IntegrationNativeAuthForSyncSubPage(MainView mainView, @NonNull IntegrationData integrationData, @Nullable String preFilledLogin) {
		super(mainView, integrationData);
		
		this.preFilledLogin = preFilledLogin;
	}
	
	@Override
	void actionSignInImpl(final String login, final String password) {
		Integer schoolGroupId = controller.getCurrentSchoolGroupId();
		// Without a current school group the click does nothing: no request, no wait view and no
		// dialog.
		if (schoolGroupId == null) return;
		
		setWaitViewVisible(true);
		controller.getWebserviceAPISubController().putAcademicAccountForAuth(schoolGroupId, login, password, new PutRequestCallBack<AcademicAccount>() {
			@Override
			protected void requestResult(@Nullable AcademicAccount _putObject, int _responseCode, String _errorMessage) {
				// Results that arrive after the page was killed are dropped.
				if (isKilled()) return;
				
				if (_putObject == null) {
					// A 403 response means the credentials were rejected, and any other failure,
					// for example 500, shows the server message. The page stays open for another
					// try.
					int errorMessage = _responseCode == 403? R.string.integration_error_message_credentials : R.string.integration_error_message_server;
					AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity()).setMessage(errorMessage));
					setWaitViewVisible(false);
					
				} else {
					successfullAuth = true;
					authDataSelected(new IntegrationAuthData(login, password));
					closeSubPage();
				}
			}
		});
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// The view is built by now, so the field exists, and the login given at construction
		// replaces its contents.
		emailEditText.setText(preFilledLogin);
		setWaitViewVisible(false);
	}
	
	@Override
	public void viewRemoved() {
		super.viewRemoved();
		
		if (!successfullAuth) { //we send an authDataSelected(null) when we leave the page without successful auth
			authDataSelected(null);
		}
	}
}
