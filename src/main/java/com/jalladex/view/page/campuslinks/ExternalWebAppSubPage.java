/*
 * Opens an external web app signed in with a session. When the page is added it checks the link
 * type, posts a request for an external session, stores the session id as the "rea.user_token"
 * cookie for the link's raw URL, and then loads that URL. The page closes itself when the link
 * isn't an external web app or no session comes back. Nav controls are added below the WebView
 * without the open-in-browser button.
 */
package com.jalladex.view.page.campuslinks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.ExternalSession;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.view.MainView;
import com.jalladex.view.uicomponents.uiblock.UIBWebBrowserNavControls;

import java.util.HashMap;
import java.util.Map;

public class ExternalWebAppSubPage extends AbstractSubPageWithWebView {
    @NonNull private final CampusLink campusLink;

    ExternalWebAppSubPage(@NonNull final MainView mainView, @NonNull final CampusLink campusLink) {
        super(mainView);
        this.campusLink = campusLink;
    }

    /**
     * The cookie is set before loadUrl so the first request already carries it; the raw link URL
     * is used for both.
     */
    private void initWithExternalSession(@NonNull final ExternalSession externalSession) {
        final Map<String, String> cookiesToSet = new HashMap<>();
        cookiesToSet.put("rea.user_token", externalSession.id);

        final String url = campusLink.getRawLinkURL();
        AndroidUtils.setWebkitCookies(controller.getMainActivity(),url, cookiesToSet);
        webView.loadUrl(url);
    }

    @NonNull
    @Override
    public AppContext getAnalyticsCurrentContext() {
        return AppContext.EXTERNAL_WEBAPP;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_webapp;
    }

    @Override
    protected int getWebViewResId() {
        return R.id.subpage_webapp_webview;
    }

    @Override
    protected void initComponents(final View rootView) {
        super.initComponents(rootView);
        final LinearLayout webViewContainer = rootView.findViewById(R.id.subpage_webapp_webview_container);

        // Called after super.initComponents because creating the controls needs the WebView.
        final UIBWebBrowserNavControls browserNavControls = getBrowserNavControls();
        browserNavControls.setBrowserButtonVisibleRun(false); //No open-in-browser button for web apps
        webViewContainer.addView(browserNavControls.getInflatedView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void urlLoaded(final String _url) {
        super.urlLoaded(_url);
        // Hides the wait view each time a page finishes loading.
        setWaitViewVisible(false);
    }

    @Override
    public void viewAdded() {
        super.viewAdded();

        // The type check runs before any session request is made.
        if (! CampusLink.CampusLinkType.isType(campusLink.link_type, CampusLink.CampusLinkType.TYPE_EXTERNAL_WEB_APP)) {
            closeSubPage();
            return;
        }

        //Get the session to sign in..
        controller.getWebserviceAPISubController().postExternalSession(new PostRequestCallBack<ExternalSession>() {
            @Override
            protected void requestResult(@Nullable final ExternalSession _resource) {
                // Without a session the page closes; a session is applied on the UI thread because
                // it touches the WebView.
                if (_resource == null) {
                    closeSubPage();
                    return;
                }

                controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initWithExternalSession(_resource);
                    }
                });
            }
        });
    }
}
