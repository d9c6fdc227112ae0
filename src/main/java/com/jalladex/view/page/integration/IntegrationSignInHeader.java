/*
 * Builds a sign-in header inside a given root view. The constructor finds the header views, fills
 * the prompt, banner and button from the integration data, and leaves the button text and click
 * handling to subclass methods. A null integration data hides the whole container and leaves the
 * button with no text and no listener.
 */
package com.jalladex.view.page.integration;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidImageLoaderUtils;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.ViewWithScaledBackground;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.utils.Utils;

public abstract class IntegrationSignInHeader {
	
	public final View mainContainer; 
	
	public IntegrationSignInHeader(@NonNull Context context, @NonNull View rootView, @Nullable IntegrationData integrationData, boolean isRegisterMode) {
		mainContainer = rootView.findViewById(R.id.component_integration_sign_in_header_container);
		ViewWithScaledBackground bannerIcon = (ViewWithScaledBackground) rootView.findViewById(R.id.component_integration_sign_in_header_banner_icon);
		TextView promptText = (TextView) rootView.findViewById(R.id.component_integration_sign_in_header_prompt_text);
		TextView sign_in_button = (TextView) rootView.findViewById(R.id.component_integration_sign_in_header_sign_in_button);
		
		if(integrationData == null) {
			mainContainer.setVisibility(View.GONE);
		} else {
			String headerText;
			
			// Register mode shows app_register_prompt_text, otherwise app_credential_prompt_text;
			// a null or empty choice hides the prompt view.
			if(isRegisterMode) {
				headerText = integrationData.app_register_prompt_text;
			} else {
				headerText = integrationData.app_credential_prompt_text;
			}
			
			if(Utils.isStringNullOrEmpty(headerText)) {
				promptText.setVisibility(View.GONE);
			} else {
				promptText.setText(headerText);
			}
			// The banner always shows the local ic_integration drawable, never anything from the
			// integration data.
			AndroidImageLoaderUtils.loadImageIntoImageView(context, bannerIcon, R.drawable.ic_integration);
			
			// getSignInButtonText runs inside this constructor, before any subclass field
			// initializers, so implementations must not rely on their own instance fields.
			sign_in_button.setText(getSignInButtonText());
			sign_in_button.setOnClickListener(new REAOnClickListener(AppAction.INTEGRATION_SIGN_IN) {
				@Override
				public void onClickImpl(View v, REAUIActionListenerCallback actionFinishCallback) {
					// The finish callback is passed on unchanged, so completing it is up to
					// signInButtonAction.
					signInButtonAction(actionFinishCallback);
				}
			});
		}
	}
	
	protected abstract String getSignInButtonText();
	
	protected abstract void signInButtonAction(REAUIActionListenerCallback actionFinishCallback);
}
