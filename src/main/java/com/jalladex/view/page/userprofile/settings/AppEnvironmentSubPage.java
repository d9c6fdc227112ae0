/*
 * Settings page for choosing between the production environment and the sandbox test environment.
 * The sandbox flag read from the settings manager at construction is kept as the starting value.
 * Radio-button changes update only the current value and refresh the UI. The refresh unchecks the
 * other button and enables the update button only when the current value differs from the starting
 * one. Pressing update applies the new flag through the controller and closes the page. Moving
 * from production to test also needs a signed-in user with a verified primary email.
 */
package com.jalladex.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.RERadioButton;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

class AppEnvironmentSubPage extends SubPage {
	private final boolean initialSandboxTestEnv;
	
	private RERadioButton rbProduction;
	private RERadioButton rbTest;
	private View updateButton;
	
	private boolean currentSandboxTestEnv;

	AppEnvironmentSubPage(@NonNull MainViewController mainView) {
		super(mainView);
		initialSandboxTestEnv = controller.getSettingsManager().isSandboxMode();
		currentSandboxTestEnv = initialSandboxTestEnv;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.app_environment;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_app_environment;
	}

	@Override
	protected void initComponents(View rootView) {
		rbProduction = (RERadioButton)rootView.findViewById(R.id.subpage_app_environment_rb_production);
		rbTest = (RERadioButton)rootView.findViewById(R.id.subpage_app_environment_rb_test);
		updateButton = rootView.findViewById(R.id.subpage_app_environment_rb_update_button);
		
		rbProduction.setChecked(!currentSandboxTestEnv);
		rbTest.setChecked(currentSandboxTestEnv);
		
		rbProduction.setOnCheckedChangeListener(new CheckedChangeListener(AnalyticsEvent2.APP_ENVIRONMENT_CB_PRODUCTION) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton arg0, boolean isChecked, ClickCallback listenerCallback) {
				// Only the checked event changes the state; the unchecked event from the other
				// button still refreshes the UI.
				if (isChecked) {
					currentSandboxTestEnv = false;
				}
				
				refreshUI();
				listenerCallback.complete();
			}
		});
		rbTest.setOnCheckedChangeListener(new CheckedChangeListener(AnalyticsEvent2.APP_ENVIRONMENT_CB_TEST) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton arg0, boolean isChecked, ClickCallback listenerCallback) {
				if (isChecked) {
					currentSandboxTestEnv = true;
				}
				
				refreshUI();
				listenerCallback.complete();
			}
		});
		
		updateButton.setOnClickListener(new ClickListener(AnalyticsEvent2.APP_ENVIRONMENT_UPDATE_BUTTON) {
			@Override
			public void onClickImpl(View rootView, ClickCallback listenerCallback) {
				// Nothing to apply when the choice matches the starting value.
				if (initialSandboxTestEnv == currentSandboxTestEnv) {return;}
				
				// Only a move from production to the test environment is checked; switching back
				// to production skips these checks.
				if (!initialSandboxTestEnv) {
					User user = controller.getSessionManager().getCurrentUser();
					// With no current user, the switch is abandoned without any message.
					if (user == null) {return;}
					
					if (!user.primary_email_verified) {
						controller.showUnverifiedAlert();
						return;
					}
				}
				
				closeSubPage();
				
				controller.setSandboxEnabled(currentSandboxTestEnv);
				
				listenerCallback.complete();
			}
		});
		
		refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		// Keeps the two buttons exclusive, because each listener only records its checked state;
		// e.g. checking test leaves production checked until this line clears it.
		if (currentSandboxTestEnv) {
			if (rbProduction.isChecked()) {
				rbProduction.setChecked(false);
			}
		}else {
			if (rbTest.isChecked()) {
				rbTest.setChecked(false);
			}
		}
		// The update button is enabled only while the choice differs from the value read at
		// construction.
		updateButton.setEnabled(currentSandboxTestEnv != initialSandboxTestEnv);
	}

	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.APP_ENVIRONMENT;
	}

}
