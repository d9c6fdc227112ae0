/*
 * Opens a web app, given as a RequestCycleI holding a URL and cookie values, inside an embedded
 * web view. When the view is added, each cookie value is resolved, the cookies are set for the
 * URL, and then the URL is loaded. Values starting with "$" are placeholders replaced by the
 * current school or session data; any that cannot be resolved are dropped. Navigation controls are
 * added without the browser button. The wait view is hidden once a page finishes loading. The
 * static parseLink picks the web app data out of an integration config.
 */
package com.jalladex.view.integration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.controller.service.UserService;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.Session;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.subresource.IntegrationConfigData;
import com.jalladex.studentlifemobileapi.resource.subresource.RequestCycleI;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.bookstore.WebSubPage;
import com.jalladex.view.uicomponents.uiblock.UIBWebBrowserNavControls;

import java.util.HashMap;
import java.util.Map;

public class CampusLinkParser extends WebSubPage {
	
	@NonNull
	private final RequestCycleI html5WebAppData;
	
	public CampusLinkParser(@NonNull MainViewController mainView, @NonNull RequestCycleI html5WebAppData) {
		super(mainView);
		
		this.html5WebAppData = html5WebAppData;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.HTML5_WEBAPP_INTEGRATION;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_webapp;
	}
	
	@Override
	protected int getWebViewId() {
		return R.id.subpage_webapp_webview;
	}
	
	@Override
	protected void initComponents(View rootView) {
		super.initComponents(rootView);
		
		LinearLayout webViewContainer = (LinearLayout) rootView.findViewById(R.id.subpage_webapp_webview_container);
		
		UIBWebBrowserNavControls browserNavControls = getNavControls();
		// Only the in-page navigation controls are shown; the button that opens the external
		// browser is hidden.
		browserNavControls.setBrowserButtonVisibleRun(false);
		
		webViewContainer.addView(browserNavControls.getInflatedView(), 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	protected void onPageLoaded(String url) {
		super.onPageLoaded(url);
		// The wait view stays up until the first page finishes loading.
		setWaitViewVisible(false);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// A cookie whose value resolves to null is left out, so it is not set at all.
		Map<String, String> transformedCookieMap = new HashMap<>();
		
		for (String cookieKey : html5WebAppData.cookies.keySet()) {
			String cookieVal = html5WebAppData.cookies.get(cookieKey);
			String cookieTransformedVal = getWebAppCookieValue(cookieVal);
			
			if(cookieTransformedVal == null) {
				continue;
			}
			
			transformedCookieMap.put(cookieKey, cookieTransformedVal);
		}
		
		// Cookies are set for the URL before loadUrl, so the page request can carry them.
		ViewUtils.setCookies(controller.getMainActivity(), html5WebAppData.url, transformedCookieMap);
		webView.loadUrl(html5WebAppData.url);
	}
	
	/**
	 * Empty input gives null, and any value not starting with "$" is returned as is.
	 * "$ready_school_id" gives the current school's id, for example "42". "$mw_user_session_key"
	 * gives "rea:" followed by the user's email, ":" and the session id, but only when both a user
	 * and a session exist. Any other "$" value gives null.
	 */
	private @Nullable String getWebAppCookieValue(@Nullable String serverWebAppIntegrationData) {
		if(GeneralUtils.isEmpty(serverWebAppIntegrationData)) {
			return null;
		}
		
		if(!serverWebAppIntegrationData.startsWith("$")) {
			return serverWebAppIntegrationData;
		}
		
		if("$ready_school_id".equals(serverWebAppIntegrationData)) {
			School currentSchool = controller.getModel().getSchoolInfo().getSchool();
			return currentSchool == null ? null : String.valueOf(currentSchool.id);
		}
		
		if("$mw_user_session_key".equals(serverWebAppIntegrationData)) {
			UserService sessionManager = controller.getSessionManager();
			User currentUser = sessionManager.getCurrentUser();
			Session currentSession = sessionManager.getCurrentSession();
			if(currentUser != null && currentSession != null) {
				return "rea:" + currentUser.email + ":" + currentSession.id;
			}
			return null;
		}
		
		return null;
	}

	/**
	 * Returns null for a null config, for an empty client_int list, or when the first entry has no
	 * URL. Only the first entry is looked at, even if later entries have URLs.
	 */
	public static @Nullable RequestCycleI parseLink(@Nullable IntegrationConfigData integrationConfigData) {
		if(integrationConfigData == null) {
			return null;
		}
		
		if(integrationConfigData.client_int.isEmpty()) {
			return null;
		}
		
		RequestCycleI webAppParams = integrationConfigData.client_int.get(0);
		if(GeneralUtils.isEmpty(webAppParams.url)) {
			return null;
		}
		
		return webAppParams;
	}
	
}
