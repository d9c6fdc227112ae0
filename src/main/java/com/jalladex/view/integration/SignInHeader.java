/*
 * Binds the integration sign-in banner found inside a given root view. With no integration data
 * the whole header is hidden. Otherwise it shows the sign-in or register prompt text, hiding the
 * text view when that text is empty, loads the integration image and wires the button. Subclasses
 * supply the label and click action through the two abstract methods. getButtonText is called from
 * the constructor, so it runs before any subclass field initializers.
 */
package com.jalladex.view.integration;

import app.chat.AppController;
import app.imaging.ImageLoader;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.ViewWithScaledBackground;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.utils.GeneralUtils;

public abstract class SignInHeader {

  /**
   * Header container, looked up before the null check so callers can toggle its visibility in
   * every case.
   */
  public final View view;

  /**
   * Shortcut for sign-in mode, using the credential prompt text.
   */
  SignInHeader(@NonNull Context ctx, @NonNull View rootView, @Nullable IntegrationData integrationData) {
    this(ctx, rootView, integrationData, false);
  }

  /** Register mode prompts with the integration's register text instead of its sign-in text. */
  public SignInHeader(@NonNull Context ctx, @NonNull View rootView, @Nullable IntegrationData integrationData, boolean isRegisterMode) {
    view = rootView.findViewById(R.id.component_integration_sign_in_header_container);

    ViewWithScaledBackground iconView   = (ViewWithScaledBackground) rootView.findViewById(R.id.component_integration_sign_in_header_banner_icon);
    TextView                 bodyView   = (TextView) rootView.findViewById(R.id.component_integration_sign_in_header_prompt_text);
    TextView                 buttonView = (TextView) rootView.findViewById(R.id.component_integration_sign_in_header_sign_in_button);

    if (integrationData == null) {
      view.setVisibility(View.GONE);
      return;
    }

    String descriptiveText = isRegisterMode ? integrationData.app_register_prompt_text : integrationData.app_credential_prompt_text;
    if (GeneralUtils.isEmpty(descriptiveText))
      bodyView.setVisibility(View.GONE);
    else
      bodyView.setText(descriptiveText);

    ImageLoader.ImageSource imageSrc = AppController.imageFor(integrationData);

    ImageLoader.setImageSource(ctx, iconView, imageSrc);

    buttonView.setText(getButtonText());
    buttonView.setOnClickListener(new ClickListener(AnalyticsEvent2.INTEGRATION_SIGN_IN) {
      @Override
      public void onClickImpl(View clickedView, @NonNull ClickCallback clickCallback) {
        onConnectClicked(clickCallback);
      }
    });
  }

  protected abstract String getButtonText();

  /**
   * Receives the click callback; the implementation in IntegrationConfigPage completes it right
   * after starting the sync flow.
   */
  protected abstract void onConnectClicked(ClickCallback clickCallback);
}
