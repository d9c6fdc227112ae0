/*
 * Web view sign-in page that loads the request cycle URL and checks each loaded URL against the
 * cycle's match pattern. On a match it takes a temporary password from the URL itself or from a
 * named cookie. The result is kept in selectedAuthData and reported through authDataSelected when
 * the page is removed, or null if nothing matched.
 */
package com.jalladex.view.page.login.integration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.controller.service.academicaccount.IntegrationAuthData;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.subresource.RequestCycleA;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.campuslinks.AbstractSubPageWithWebView;

class IntegrationWebViewAuthSubPage extends AbstractSubPageWithWebView implements IntegrationAuthSubPage {
	
	@NonNull private final IntegrationData integrationData;
	@NonNull private final RequestCycleA requestCycleA;
	
	/**
	 * This stays null unless a success URL was matched, so leaving the page early reports null.
	 */
	private IntegrationAuthData selectedAuthData = null;
	
	IntegrationWebViewAuthSubPage(MainView mainView, @NonNull IntegrationData integrationData, @NonNull RequestCycleA requestCycleA) {
		super(mainView);
		
		this.integrationData = integrationData;
		this.requestCycleA = requestCycleA;
	}
	
	@Override
	protected String getTitleString() {
		return integrationData.integration_short_name;
	}
	
	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.INTEGRATION_AUTH;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_integration_auth_webview;
	}
	
	@Override
	protected int getWebViewResId() {
		return R.id.subpage_integration_auth_webview;
	}

	
	@Override
	protected void initComponents(View _rootView) {
		super.initComponents(_rootView);
		webView.loadUrl(requestCycleA.url);
	}
	
	@Override
	protected void urlLoaded(String url) {
		super.urlLoaded(url);
		
		if (Utils.isStringNullOrEmpty(url)) return;
		
		if ("response.url".equals(requestCycleA.match_field)) {
			// match_str is quoted literally, each * becomes .*, and any literal \E is split out of
			// the quote. For example, done* becomes \Qdone\E.*\Q\E, which matches done?code=1, and
			// the whole URL must match.
			String regex = "\\Q" + requestCycleA.match_str.replace("\\E", "\\E\\\\E\\Q").replace("*", "\\E.*\\Q") + "\\E";
			
			if (url.matches(regex)) {
				String password = url;
				
				// By default the matched URL is the password. A cookies setting reads that cookie
				// for the URL, and any other setting leaves the page open.
				if (!requestCycleA.temp_password.equals("response.url")) {
					if (requestCycleA.temp_password.startsWith("response.headers.cookies.")) {
						String cookieName = requestCycleA.temp_password.substring("response.headers.cookies.".length());
						password = AndroidUtils.getWebkitCookie(url, cookieName);
					}
					else return;
				}
				
				performClosePageWithSuccessAnimation(password);
			}
		}
	}
	
	private void performClosePageWithSuccessAnimation(String tmpPassword) {
		User user = controller.getSessionManager().getCurrentUser();
		// With no signed-in user the login is the empty string.
		String userEmail = user == null? "" : user.email;
		
		selectedAuthData = new IntegrationAuthData(userEmail, tmpPassword);
		
		// The toast shows only for a non-empty password, but the page closes either way.
		if (!Utils.isStringNullOrEmpty(tmpPassword))
			AndroidUtils.showShortToastMessage(controller.getMainActivity(), R.string.authentication_succeeded);
		closeSubPage();
	}
	
	@Override
	public void viewRemoved() {
		super.viewRemoved();
		authDataSelected(selectedAuthData);
	}
	
	/**
	 * This is a no-op here; the creator overrides it to receive the result.
	 */
	@Override
	public void authDataSelected(@Nullable IntegrationAuthData _authData) {}
}
