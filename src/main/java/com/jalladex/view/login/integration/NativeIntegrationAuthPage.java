/*
 * Signs in by adding an academic account for the current school. On success it caches the
 * credentials, passes them to handleCredentials and closes the page; on failure it shows a
 * status-specific message and stays open. viewAdded refills cached credentials, which may
 * auto-submit. viewRemoved reports null unless a sign-in succeeded.
 */
package com.jalladex.view.login.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.controller.service.integration.Credentials;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.view.MainViewController;

public abstract class NativeIntegrationAuthPage extends IntegrationAuthPage {
	/**
	 * Set only after a successful request, so viewRemoved does not report null after real
	 * credentials have been handled.
	 */
	private boolean credentialsSaved = false;
	
	protected NativeIntegrationAuthPage(MainViewController _controller, @NonNull IntegrationData _integrationData) {
		super(_controller, _integrationData);
	}


	@Override
	void signIn(final String input_login, final String input_passwd) {
		Integer schoolId = controller.getSchoolId();
		// Without a school id nothing happens, and the wait view is never shown.
		if (schoolId == null) return;

		setWaitViewVisible(true);
		controller.getWebserviceAPISubController().addAcademicAccount(schoolId.intValue(), input_login, input_passwd, new PutRequestCallBack<AcademicAccount>() {
			@Override
			protected void requestResult(@Nullable AcademicAccount result, int statusCode, String errorMessage) {
				// A page already killed ignores late replies.
				if (isKilled()) return;

				Integer errMsgKey = null;
				if (result == null) {
					if (statusCode == 403) {
						errMsgKey = R.string.integration_error_message_credentials;
						// A 403 caches the username with an empty password: the next visit
						// prefills the username, but loadCredentials will not auto-submit.
						controller.setCachedIntegratedAppAuthData(new Credentials(input_login, ""));
					} else if (statusCode == -1) {
						// Status -1 shows no dialog but still hides the wait view below.
						errMsgKey = null;
					} else {
						errMsgKey = R.string.integration_error_message_server;
					}
				}
				
				if (errMsgKey != null) {
					ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(controller.getMainActivity());
					dialogBuilder.setMessageRes(errMsgKey);
					ViewUtils.showDialogAsync(dialogBuilder);
				}
				
				if (result != null) {
					// The flag is set before closeSubPage, because closing triggers viewRemoved,
					// which checks it.
					credentialsSaved = true;
					final Credentials credentials = new Credentials(input_login, input_passwd);
					
					controller.setCachedIntegratedAppAuthData(credentials);
					handleCredentials(credentials);

					closeSubPage();
				} else {
					setWaitViewVisible(false);
				}
			}
		});
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		// The wait view is hidden before loadCredentials, which may submit and show it again.
		setWaitViewVisible(false);
		loadCredentials();
	}

	@Override
	public void viewRemoved() {
		super.viewRemoved();
		if (!credentialsSaved) handleCredentials(null);
	}
}
