/*
 * Opens a campus link of the external web app type inside the inherited WebView after getting a
 * session for it. viewAdded closes the page for any other link type and otherwise posts a request
 * for an external session. A null session closes the page with the returned HTTP code. A real
 * session is set as a cookie for the link's raw URL, and that URL is then loaded on the UI thread.
 */
package com.jalladex.view.bookstore;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;
import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.ExternalSession;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.view.MainViewController;
import com.jalladex.view.uicomponents.uiblock.UIBWebBrowserNavControls;

import java.util.HashMap;
import java.util.Map;

public class ExternalWebAppSubPage extends WebSubPage {
	
	@NonNull
	private final CampusLink campusLink;
	
	ExternalWebAppSubPage(@NonNull MainViewController activity, @NonNull CampusLink campusLink) {
		super(activity);
		this.campusLink = campusLink;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.EXTERNAL_WEBAPP;
	}
	
	@Override
	protected int getWebViewId() {
		return R.id.subpage_webapp_webview;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_webapp;
	}
	
	@Override
	protected void initComponents(View view) {
		super.initComponents(view); //Create the WebView
		
		LinearLayout webContainer = (LinearLayout)view.findViewById(R.id.subpage_webapp_webview_container);
		UIBWebBrowserNavControls mainUIBlock = getNavControls();
		// The navigation controls are shown without their browser button.
		mainUIBlock.setBrowserButtonVisibleRun(false);
		webContainer.addView(mainUIBlock.getInflatedView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	protected void onPageLoaded(String webLinkUrl) {
		super.onPageLoaded(webLinkUrl);
		setWaitViewVisible(false);
	}
	
	private void loadSession(@NonNull ExternalSession session) {
        Map<String, String> cookies = new HashMap<String, String>();
        // The session id is the only cookie, stored under this exact name.
        cookies.put("rea.user_token", session.id);

		String url = campusLink.getRawLinkURL();
		// Cookies are set for the raw link URL before it is loaded, so the first request to that
		// URL can already carry them.
		ViewUtils.setCookies(controller.getMainActivity(), url, cookies);

		webView.loadUrl(url);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		if (!CampusLink.CampusLinkType.isType(campusLink.link_type, CampusLink.CampusLinkType.TYPE_EXTERNAL_WEB_APP)) {
			closeSubPage();
			return;
		}
		
		controller.getWebserviceAPISubController().postExternalSession(new PostRequestCallBack<ExternalSession>() {
			@Override
			protected void requestResult(final @Nullable ExternalSession session, int httpRequestResult, String message) {
				// On failure the page closes straight from the request callback, with no switch to
				// the UI thread.
				if (session == null) {
					closeSubPageWithHttpErrorCode(httpRequestResult);
					return;
				}
				
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadSession(session);
					}
				});
			}
		});
	}
}
