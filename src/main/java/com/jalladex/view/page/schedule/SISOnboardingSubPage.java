/*
 * Shows a full-screen prompt to connect the integration described by integrationData, with its
 * short name in both the title and the button. The call-to-action opens IntegrationConfigPage and
 * hands it the same manager and data this page received. Skip turns off the integration reminder
 * and closes the page. A model listener also closes the page as soon as the academic account
 * manager stops asking for the event-integration prompt.
 */
package com.jalladex.view.page.schedule;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ImageLoader;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.controller.service.integration.IntegrationManager;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import app.core.model.listener.ModelListener;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.integration.IntegrationConfigPage;

public class SISOnboardingSubPage extends SubPage {

    @NonNull
    private final IntegrationManager eventsAcademicAccountInfo;
    @NonNull
    private final IntegrationData     integrationData;

    /**
     * The manager and data are only held here so they can be forwarded to the config page.
     */
    public SISOnboardingSubPage(MainViewController mainView, @NonNull IntegrationManager eventsAcademicAccountInfo, @NonNull IntegrationData integrationData) {
        super(mainView);
        this.eventsAcademicAccountInfo = eventsAcademicAccountInfo;
        this.integrationData = integrationData;
    }

    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.SIS_ONBOARDING;
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.subpage_sis_onboarding;
    }
    
    @Override
    public boolean isFullScreen() {
        return true;
    }
    
    @Override
    public boolean canBeClosedWithBackButton() {
        return true;
    }

    @Override
    protected void initComponents(View rootView) {
        WebImageView image = (WebImageView)rootView.findViewById(R.id.subpage_sis_onboarding_image);
        image.setImage(new ImageLoader.ImageSource(R.drawable.onboarding_integration_nodpi));

        TextView title = (TextView)rootView.findViewById(R.id.subpage_sis_onboarding_title);
        // The title and the button use the same connect_x string, both filled with the
        // integration's short name.
        title.setText(controller.getMainActivity().getString(R.string.connect_x, integrationData.integration_short_name));
        
        TextView ctaButton = (TextView)rootView.findViewById(R.id.subpage_sis_onboarding_cta_button);
        ctaButton.setText(controller.getMainActivity().getString(R.string.connect_x, integrationData.integration_short_name));
        // The ClickListener is tagged with SIS_ONBOARDING_CTA, and onClickImpl receives the
        // callback that signals the action is done.
        ctaButton.setOnClickListener(new ClickListener(AnalyticsEvent2.SIS_ONBOARDING_CTA) {
            @Override
            public void onClickImpl(View view, ClickCallback callback) {
                openPage(new IntegrationConfigPage(mainView, eventsAcademicAccountInfo, integrationData));
            }
        });

        // Skip is tagged with the generic back/close event rather than a page-specific one.
        rootView.findViewById(R.id.subpage_sis_onboarding_skip_button).setOnClickListener(new ClickListener(AnalyticsEvent2.BACK_CLOSE_BUTTON) {
            @Override
            public void onClickImpl(View view, ClickCallback callback) {
                skip(callback);
            }
        });

        // Any model change re-checks the prompt condition, so configuring the integration
        // elsewhere or disabling the reminder dismisses this page.
        addModelListener(new ModelListener() {
            @Override
            public void onModelChanged() {
                if (!controller.getAcademicAccountManager().shouldPromptForEventIntegration()) {
                    closeSubPage();
                }
            }
        });
    }

    /**
     * The reminder is disabled before the page closes, so the prompt condition is already off when
     * it closes. The callback is completed last, after both steps.
     */
    private void skip(ClickCallback onActionCompleted) {
        controller.getAcademicAccountManager().disableEventIntegrationSettingsReminder();
        closeSubPage();
        onActionCompleted.complete();
    }
}
