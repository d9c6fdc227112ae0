/*
 * Obtains credentials for an integration and always answers through resultCallback, with null when
 * the user cancels or no usable data exists. launch checks the client_auth list and, when the
 * integration has a prompt text, asks for confirmation first. performAuth then picks one source,
 * in this order: cached credentials for an account in status 4 that have a password; the verified
 * school email for no-auth integrations; a native form when there is no request cycle; or a web
 * page driven by the first client_auth request cycle.
 */
package com.jalladex.view.login.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.AppController;
import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.controller.service.integration.Credentials;
import com.jalladex.controller.service.integration.IntegrationManager;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.subresource.RequestCycleA;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.userprofile.edit.EmailSettingsSubPage;

public final class IntegrationAuthLauncher {
	/**
	 * With password auth, only the first client_auth entry is used, and an empty list reports null
	 * at once without any prompt. Without password auth, the cycle stays null and performAuth
	 * falls through to the native form.
	 */
	public static void launch(@NonNull final AppController appController, @NonNull final IntegrationManager integrationManager, @NonNull final IntegrationData integrationData, @NonNull final ResultCallback<Credentials> resultCallback) {
		final boolean passwordAuthUsed = integrationManager.isPasswordAuth();
		RequestCycleA firstClientAuth = null;
		if (passwordAuthUsed) {
			if (integrationData.client_auth.isEmpty()) {
				resultCallback.result(null);
				return;
			}
			firstClientAuth = integrationData.client_auth.get(0);
		}
		// A final copy is needed so the anonymous Runnable can capture the chosen cycle.
		final RequestCycleA requestCycle = firstClientAuth;

		final Runnable authRunnable = new Runnable() {
			@Override
			public void run() {
				performAuth(appController, integrationManager, integrationData, resultCallback, requestCycle);
			}
		};

		// An empty or missing prompt text skips the confirmation dialog and starts authentication
		// directly.
		if (GeneralUtils.isEmpty(integrationData.app_add_account_prompt_text)) {
			authRunnable.run();
		} else {
			final Runnable cancelRunnable = new Runnable() {
				@Override
				public void run() {
					resultCallback.result(null);
				}
			};

			final ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(appController.getMainActivity());
			dialogBuilder.setMessage(integrationData.app_add_account_prompt_text);
			dialogBuilder.setYesText(R.string.yes_continue);
			dialogBuilder.setNoText(R.string.cancel);
			dialogBuilder.setYesRunnable(new Runnable() {
				@Override
				public void run() {
					authRunnable.run();
				}
			});
			// Both the No button and dismissing the dialog report null, so declining still answers
			// the callback.
			dialogBuilder.setNoRunnable(cancelRunnable);
			dialogBuilder.setCancelRunnable(cancelRunnable);
			ViewUtils.showDialogAsync(dialogBuilder);
		}
	}

	private static void performAuth(@NonNull final AppController appController, @NonNull final IntegrationManager integrationManager, @NonNull final IntegrationData integrationData, @NonNull final ResultCallback<Credentials> resultCallback, @Nullable final RequestCycleA requestCycle) {
		final Credentials credentials = integrationManager.getCredentials();
		// This case comes first, so an account in status 4 with a cached password is reused
		// without showing any page.
		if (integrationManager.getAccountStatus() == 4 && !GeneralUtils.isEmpty(credentials.password)) {
			resultCallback.result(credentials);
		} else if (integrationData.isNoAuth()) {
			// No-auth integrations use the verified school email as the username with an empty
			// password. Without such an email, and when the school is known, a dialog offers to
			// open the email settings.
			String userEmail = EmailSettingsSubPage.getVerifiedSchoolEmail(appController);
			Credentials credentials1 = null;
			if (userEmail == null) {
				final School school = appController.getModel().getSchoolInfo().getSchool();
				if (school != null) {
					final ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(appController.getMainActivity());
					dialogBuilder.setMessageRes(R.string.integration_no_verified_school_email_message);
					dialogBuilder.setYesText(R.string.email_settings);
					dialogBuilder.setNoText(R.string.cancel);
					dialogBuilder.setYesRunnable(new Runnable() {
						@Override
						public void run() {
							appController.getMainView().showPage(new EmailSettingsSubPage(appController.getMainView(), school));
						}
					});
					ViewUtils.showDialogAsync(dialogBuilder);
				}
			} else {
				credentials1 = new Credentials(userEmail, "");
			}
			// The result is reported right away, null when no email was found, even while the
			// email-settings dialog is still open; the dialog's outcome never reaches the
			// callback.
			resultCallback.result(credentials1);
		} else {
			final MainViewController pageManager = appController.getMainView();
			// With no request cycle, the native form is shown. Its viewRemoved reports null only
			// when no credentials were reported before.
			if (requestCycle == null) {
				pageManager.showPage(new DefaultIntegrationAuthPage(appController.getMainView(), integrationData) {
					// Guards against reporting twice: once credentials are handled, closing the
					// page does not send a second null.
					private boolean resultReported;

					@Override
					public void handleCredentials(@Nullable Credentials credentials) {
						resultReported = true;
						resultCallback.result(credentials);
					}

					@Override
					public void viewRemoved() {
						super.viewRemoved();
						if (!resultReported) {
							resultReported = true;
							resultCallback.result(null);
						}
					}
				});
			} else {
				// The web page reports on removal whatever credential it captured, which is null
				// if no matching page was reached.
				pageManager.showPage(new WebIntegrationAuthPage(appController.getMainView(), requestCycle) {
					@Override
					public void handleCredentials(@Nullable Credentials credentials) {
						resultCallback.result(credentials);
					}
				});
			}
		}
	}
}
