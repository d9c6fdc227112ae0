/*
 * Authenticates an integration through a web view. It loads the request cycle URL and watches
 * every loaded page. When match_field is "response.url" and a URL matches match_str, which may
 * contain * wildcards, it takes the temporary password from the URL itself or from a named cookie.
 * It pairs that password with the current user's email and closes the page. viewRemoved then
 * reports the captured credential through handleCredentials, null if nothing matched.
 */
package com.jalladex.view.login.integration;

import android.view.View;

import java.util.regex.Pattern;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.integration.Credentials;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.subresource.RequestCycleA;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.userprofile.edit.help.HelpSubPage;
import com.jalladex.view.bookstore.WebSubPage;

class WebIntegrationAuthPage extends WebSubPage implements IntegrationAuthContract {
	@NonNull private final RequestCycleA requestCycle;
	/**
	 * Stays null until a matching page is reached, and is reported when the page is removed.
	 */
	private Credentials credential = null;

	WebIntegrationAuthPage(MainViewController _controller, @NonNull RequestCycleA _requestCycle) {
		super(_controller);
		
		this.requestCycle = _requestCycle;
	}

	// always overridden by the launcher
	public void handleCredentials(@Nullable Credentials credential) {
		// throw null raises a NullPointerException, so an instance that does not override this
		// fails when its view is removed.
		throw null;
	}

	private void handleIntentUrl(String intentUrl) {
		User user = controller.getSessionManager().getCurrentUser();

		// The username is empty when no user is signed in. The credential is kept even when the
		// value is empty; the success toast only appears for a non-empty value, and the page
		// closes either way.
		credential = new Credentials(user == null ? "" : user.email, intentUrl);

		if (!GeneralUtils.isEmpty(intentUrl)) {
			ViewUtils.showShortToastResAsync(controller.getMainActivity(), R.string.authentication_succeeded);
		}
		closeSubPage();
	}

	@Override
	protected void onPageLoaded(String url) {
		super.onPageLoaded(url);

		if (GeneralUtils.isEmpty(url)) return;

		if ("response.url".equals(requestCycle.match_field)) {
			// Pattern.quote wraps the text in \Q...\E, and each * becomes \E.*\Q, which turns it
			// into a wildcard: "app/done*" matches "app/done?code=1". matches requires the whole
			// URL to match.
			if (url.matches(Pattern.quote(requestCycle.match_str).replace("*", "\\E.*\\Q"))) {
				// Any other temp_password source leaves the page open without capturing anything.
				if (requestCycle.temp_password.equals("response.url")) {
					handleIntentUrl(url);
				} else if (requestCycle.temp_password.startsWith("response.headers.cookies.")) {
					// The cookie name is whatever follows the prefix, so
					// "response.headers.cookies.token" reads the "token" cookie for this URL.
					handleIntentUrl(ViewUtils.getCookieValue(url, requestCycle.temp_password.substring("response.headers.cookies.".length())));
				}
			}
		}
	}

	@Override
	protected void actionHelpButton(@NonNull ClickCallback _clickCallback) {
		openPage(new HelpSubPage(mainView));
		_clickCallback.complete();
	}

	@Override
	protected int getWebViewId() {
		return R.id.subpage_integration_auth_webview;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.INTEGRATION_AUTH;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_integration_auth_webview;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.log_in;
	}

	@Override
	protected void initComponents(View _view) {
		super.initComponents(_view);
		
		// Called after super.initComponents, which the call depends on to have set up webView.
		webView.loadUrl(requestCycle.url);
	}

	@Override
	public void viewRemoved() {
		super.viewRemoved();
		// Reports even when no credential was captured, so the launcher's callback receives null
		// in that case.
		handleCredentials(credential);
	}
}
