package com.jalladex.view.login.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.controller.service.integration.Credentials;
import com.jalladex.studentlifemobileapi.resource.subresource.RequestCycleA;
import com.jalladex.testing.AppHost;
import com.jalladex.view.MainViewController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Connecting the school's integration through its single sign-on page: the integration's web sign-in runs in a web view and
 * the credential is read from the URL (or a cookie) the SSO server redirects to.
 */
@RunWith(RobolectricTestRunner.class)
public class WebIntegrationAuthPageTest {

	private static final String LOGIN = "https://sso.oakridge.example.org/login";
	private static final String DONE = "https://sso.oakridge.example.org/done?ticket=ST-42";

	private AppHost host;
	private final List<Credentials> delivered = new ArrayList<>();

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	/** Signs in, opens the web sign-in page for the request cycle and answers its first load. */
	private WebView openWebSignIn(String tempPassword) throws Exception {
		host = AppHost.start();
		host.signIn("alex@oakridge.edu", "correct-horse");
		final MainViewController mainView = host.activity().getController().getMainView();
		RequestCycleA cycle = new RequestCycleA(new JSONObject().put("url", LOGIN).put("match_field", "response.url")
				.put("match_str", "https://sso.oakridge.example.org/done*").put("temp_password", tempPassword));
		mainView.showPage(new WebIntegrationAuthPage(mainView, cycle) {
			@Override
			public void handleCredentials(@Nullable Credentials credentials) {
				delivered.add(credentials);
			}
		});
		host.idle();
		WebView webView = host.activity().findViewById(R.id.subpage_integration_auth_webview);
		assertEquals(LOGIN, shadowOf(webView).getLastLoadedUrl());
		load(webView, LOGIN);
		assertTrue("the login page does not finish the sign-in", delivered.isEmpty());
		return webView;
	}

	/** The web view's client sees a page start and finish loading, as after the SSO server's redirect. */
	private void load(WebView webView, String url) {
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, url, null);
		client.onPageFinished(webView, url);
		host.idle();
	}

	@Test
	public void theRedirectUrlIsHandedBackAsTheCredential() throws Exception {
		WebView webView = openWebSignIn("response.url");
		load(webView, DONE);

		assertEquals(1, delivered.size());
		assertEquals("alex@oakridge.edu", delivered.get(0).username);
		assertEquals(DONE, delivered.get(0).password);
		assertFalse(host.visibleTexts().toString(), webView.isShown());
	}

	@Test
	public void aNamedCookieOfTheRedirectIsHandedBack() throws Exception {
		WebView webView = openWebSignIn("response.headers.cookies.sso_token");
		// a base64 value, padded with "="
		CookieManager.getInstance().setCookie(DONE, "sso_token=dG9rLTc=");
		load(webView, DONE);

		assertEquals(1, delivered.size());
		assertEquals("dG9rLTc=", delivered.get(0).password);
	}
}
