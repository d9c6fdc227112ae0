/*
 * Starts authentication for one integration and delivers the outcome through a callback, where
 * null means no credentials. performIntegrationAuth may first ask for confirmation in a yes/no
 * dialog, and declining or cancelling reports null. It then calls openIntegrationAuthSubPageRun,
 * which takes one route: reuse the stored credentials, use the verified school email for
 * integrations without auth, open the native sign-in page, or open the web view sign-in page.
 */
package com.jalladex.view.page.login.integration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.controller.REController;
import com.jalladex.controller.service.academicaccount.AcademicAccountInfo;
import com.jalladex.controller.service.academicaccount.IntegrationAuthData;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.subresource.RequestCycleA;
import com.jalladex.utils.Callback;
import com.jalladex.utils.Utils;
import com.jalladex.view.page.userprofile.settings.UserAccountEmailsSubPage;

public final class IntegrationAuth {
	
	public static void performIntegrationAuth(@NonNull REController _controller, @NonNull AcademicAccountInfo _academicAccountInfo, @NonNull IntegrationData _integrationData, @NonNull Callback<IntegrationAuthData> _integrationTokenCallback) {
		// A web view request cycle is picked only for client-side auth accounts whose integration
		// lists at least one client auth step, and then only the first one; null later selects the
		// native page.
		RequestCycleA requestCycle = _academicAccountInfo.isClientSideAuth() && !_integrationData.client_auth.isEmpty() ? _integrationData.client_auth.get(0) : null;
		Runnable openPageRunnable = new Runnable() {
			@Override
			public void run() {
				openIntegrationAuthSubPageRun(_controller, _academicAccountInfo, _integrationData, _integrationTokenCallback, requestCycle);
			}
		};
		
		// With no prompt text the page opens at once, with no dialog.
		if (Utils.isStringNullOrEmpty(_integrationData.app_add_account_prompt_text)) {
			openPageRunnable.run();
		}
		
		else {
			Runnable cancelRunnable = new Runnable() {
				@Override
				public void run() {
					_integrationTokenCallback.result(null);
				}
			};
			
			AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(_controller.getMainActivity())
					.setMessage(_integrationData.app_add_account_prompt_text)
					.setYesOptionText(R.string.yes_continue)
					.setNoOptionText(R.string.cancel)
					.setYesActionRunnable(new Runnable() {
						@Override
						public void run() {
							openPageRunnable.run();
						}
					})
					.setNoActionRunnable(cancelRunnable)
					.setCancelActionRunnable(cancelRunnable));
		}
	}
	
	private static void openIntegrationAuthSubPageRun(@NonNull REController _controller, @NonNull AcademicAccountInfo _academicAccountInfo, @NonNull IntegrationData _integrationData, @NonNull Callback<IntegrationAuthData> _integrationTokenCallback, @Nullable RequestCycleA requestCycle) {
		IntegrationAuthData authDataForFirstIntegrationTokenCallbackCall = _academicAccountInfo.getIntegrationAuthData();
		
		// Stored data is reused only when the account status is 4 and a non-empty password is
		// saved. The callback then runs synchronously and no page opens.
		if (_academicAccountInfo.getAccountStatus() == 4 && !Utils.isStringNullOrEmpty(authDataForFirstIntegrationTokenCallbackCall.password)) {
			//there is a password that we can reuse for the auth
			_integrationTokenCallback.result(authDataForFirstIntegrationTokenCallbackCall);
		} else if (_integrationData.isNoAuth()) {
			//integration has no auth
			String officialSchoolUserEmail = UserAccountEmailsSubPage.getVerifiedOfficialSchoolUserEmail(_controller);
			
			IntegrationAuthData res = null;
			// Without a verified official email the result stays null. The settings dialog appears
			// only when a school is known, and the callback below gets null at once without
			// waiting for the user's answer.
			if (officialSchoolUserEmail == null) {
				School school = _controller.getModel().getSchoolInfo().getSchool();
				if (school != null) {
					AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(_controller.getMainActivity())
							.setMessage(R.string.integration_no_verified_school_email_message)
							.setYesOptionText(R.string.email_settings)
							.setNoOptionText(R.string.cancel)
							.setYesActionRunnable(new Runnable() {
								@Override
								public void run() {
									_controller.getMainView().openPage(new UserAccountEmailsSubPage(_controller.getMainView(), school));
								}
							}));
				}
			} else {
				// The verified email becomes the login, with an empty password.
				res = new IntegrationAuthData(officialSchoolUserEmail, "");
			}
			
			_integrationTokenCallback.result(res);
		}
		
		//integration uses the app auth
		else if (requestCycle == null) {
			// Leaving this page reports null only if no auth data was reported before removal.
			_controller.getMainView().openPage(new IntegrationNativeAuthForLoginSubPage(_controller.getMainView(), _integrationData) {
				private boolean resultReported = false;
				@Override
				public void authDataSelected(@Nullable IntegrationAuthData _authData) {
					resultReported = true;
					_integrationTokenCallback.result(_authData);
				}
				@Override
				public void viewRemoved() {
					super.viewRemoved();
					if (!resultReported) {
						resultReported = true;
						_integrationTokenCallback.result(null);
					}
				}
			});
		}
		
		//integration webview auth
		else {
			// The web view page reports on removal, giving null unless a success URL was matched,
			// so this override is what forwards that result to the callback.
			_controller.getMainView().openPage(new IntegrationWebViewAuthSubPage(_controller.getMainView(), _integrationData, requestCycle) {
				@Override
				public void authDataSelected(@Nullable IntegrationAuthData _authData) {
					_integrationTokenCallback.result(_authData);
				}
			});
		}
	}

}
